/*
 * Checks through Robolectric that the launcher activities fill and keep their app slots. setUp
 * clears the chooser's static slot array and notification id, then registers three launcher apps
 * (Mail, Maps, Clock). Each test starts an activity through the start helper and acts on it
 * through views, the options menu and the search field. It then checks the default shared
 * preferences, the notification posted under id 100, and the activities started. The list and
 * choose helpers lay the RecyclerView out first, because its rows exist as children only after
 * measure and layout.
 */
package net.normevo.phoneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSlotsTest {
    /**
     * The application, its default preferences and its notification manager are fetched anew in
     * every setUp, so each test reads this test's sandbox.
     */
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The chosen apps and the notification id are static and outlive one test in the sandbox.
        Field infos = AppChooserFragment.class.getDeclaredField("sCurrentResolveInfos");
        infos.setAccessible(true);
        // Without this, a slot chosen in an earlier test would still be in the static array and
        // could fill a slot or the notification here.
        Arrays.fill((Object[]) infos.get(null), null);
        Field id = AppChooserFragment.class.getDeclaredField("sNotificationID");
        id.setAccessible(true);
        id.setInt(null, -1);

        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Together with this app's own launcher entry, these three make the four rows the tests
        // count.
        install("Mail", "com.example.mail");
        install("Maps", "com.example.maps");
        install("Clock", "com.example.clock");
    }

    private void install(String label, String packageName) {
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = packageName;
        // The general launcher query is what feeds the list.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher(), ri);
        // A second registration under a launcher intent limited to the package lets
        // package-specific lookups find the app too; the uninstalled package in the launch test
        // gets neither registration.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher().setPackage(packageName), ri);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static <T extends Activity> T start(ActivityController<T> controller) {
        // setup drives the activity through create, start, resume and visible; idling the main
        // looper then runs any work posted during those steps before assertions.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.appListRecyclerView);
        // An exact 1080 by 1920 pass lays out enough rows that all four fit, so getChildCount
        // equals the number of shown apps.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowLabel(RecyclerView list, int row) {
        // The row index counts laid-out children, so call this only on a list just returned by
        // list().
        return ((TextView) list.getChildAt(row).findViewById(R.id.appNameTextView)).getText().toString();
    }

    /** Taps slot (1 to 8), then the list row showing label. */
    private static void choose(Activity activity, int slot, String label) {
        RecyclerView list = list(activity);
        // The index is slot minus one; slots 5 to 8 exist only in eight-app mode, and tapping them
        // in four-app mode fails on a null view.
        int[] slots = {R.id.app1IconImageView, R.id.app2IconImageView, R.id.app3IconImageView,
                R.id.app4IconImageView, R.id.app5IconImageView, R.id.app6IconImageView,
                R.id.app7IconImageView, R.id.app8IconImageView};
        activity.findViewById(slots[slot - 1]).performClick();
        // Only rows currently laid out are searched; if none shows the label, the test fails with
        // the label in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowLabel(list, i).equals(label)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    private static void search(Activity activity, String text) {
        ((SearchView) menu(activity).findItem(R.id.main_menu_search).getActionView()).setQuery(text, false);
    }

    private Notification posted() {
        // Returns null when nothing is posted under id 100, which the notification toggle test
        // relies on.
        return shadowOf(notifications).getNotification(100);
    }

    private static boolean placeholder(Activity activity, int slotId) {
        // A slot still showing the round launcher icon counts as empty; any other drawable means
        // an app icon was loaded.
        return shadowOf(((ImageView) activity.findViewById(slotId)).getDrawable()).getCreatedFromResId()
                == R.mipmap.ic_launcher_round;
    }

    @Test
    public void startShowsFourSlotsAndEveryLauncherApp() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        assertNotNull(activity.findViewById(R.id.app4IconImageView));
        assertNull(activity.findViewById(R.id.app5IconImageView));
        // The three installed apps and this app itself.
        assertEquals(4, list(activity).getChildCount());
        assertEquals("Mail", rowLabel(list(activity), 0));
        // The notification is posted on its channel, which exists.
        assertNotNull(notifications.getNotificationChannel("A"));
        assertEquals("A", posted().getChannelId());
    }

    @Test
    public void slotIsFilledOnlyAfterASlotTap() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        // Tapping a row before tapping any slot must store nothing.
        list(activity).getChildAt(1).performClick();
        assertNull(prefs.getString("app2PackageName", null));

        // Tapping slot 2 and then Maps stores the package under the key app2PackageName and
        // switches the slot off its placeholder icon; the notification keeps the four-app layout.
        choose(activity, 2, "Maps");
        assertEquals("com.example.maps", prefs.getString("app2PackageName", null));
        assertEquals(R.layout.notification_chooser, posted().contentView.getLayoutId());
        assertFalse(placeholder(activity, R.id.app2IconImageView));
        // The choice is used up: the next row tap assigns nothing.
        list(activity).getChildAt(2).performClick();
        assertEquals("com.example.maps", prefs.getString("app2PackageName", null));
    }

    @Test
    public void savedPackageIsRestoredAtStart() {
        // commit writes synchronously, so the saved package is in place before the activity reads
        // it at start.
        prefs.edit().putString("app3PackageName", "com.example.clock").commit();

        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        assertFalse(placeholder(activity, R.id.app3IconImageView));
        assertTrue(placeholder(activity, R.id.app1IconImageView));
        assertNotNull(posted());
    }

    @Test
    public void searchFiltersTheListAndTapsPickTheFilteredApp() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        // Matching ignores case: "mA" leaves Mail and Maps, two rows, and "MAPS" leaves Maps alone
        // in row 0.
        search(activity, "mA");
        assertEquals(2, list(activity).getChildCount());
        search(activity, "MAPS");
        assertEquals("Maps", rowLabel(list(activity), 0));
        choose(activity, 1, "Maps");
        assertEquals("com.example.maps", prefs.getString("app1PackageName", null));

        // Clearing the query brings back all four rows.
        search(activity, "");
        assertEquals(4, list(activity).getChildCount());
    }

    @Test
    public void notificationItemRemovesAndAddsTheNotification() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        Menu menu = menu(activity);

        // Each run of this item flips the notification and the item's title: first it removes the
        // notification and offers to add it, then it adds it back and offers to remove it.
        menu.performIdentifierAction(R.id.main_menu_add_remove_notification, 0);
        assertNull(posted());
        assertEquals(app.getString(R.string.add_notification),
                menu.findItem(R.id.main_menu_add_remove_notification).getTitle().toString());

        menu.performIdentifierAction(R.id.main_menu_add_remove_notification, 0);
        assertNotNull(posted());
        assertEquals(app.getString(R.string.remove_notification),
                menu.findItem(R.id.main_menu_add_remove_notification).getTitle().toString());
    }

    @Test
    public void notificationIconLaunchesTheSavedApp() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        choose(activity, 4, "Clock");
        // Slot 1 is set to a package with no launcher entry, so tapping its icon must start
        // nothing.
        prefs.edit().putString("app1PackageName", "com.example.uninstalled").commit();

        tapNotificationIcon(4);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.clock", launched.getComponent().getPackageName());

        // Slot 2 was never chosen, so its icon starts nothing either.
        tapNotificationIcon(2);
        tapNotificationIcon(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void tapNotificationIcon(int slot) throws Exception {
        // Each slot has its own nested receiver class, named by the slot number.
        Class<?> receiver = Class.forName(AppChooserFragment.class.getName() + "$StartAppBroadcastReceiver" + slot);
        // With FLAG_NO_CREATE the call returns a PendingIntent only if one with this request code
        // and intent was already made, so this also checks that the notification set up that slot;
        // idling lets the receiver run.
        PendingIntent.getBroadcast(app, slot, new Intent(app, receiver), PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eightAppItemSwitchesModesAndTheModeIsKept() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Switching to eight apps should give eight slots, the premium notification layout and a
        // menu title offering four apps.
        menu(start(controller)).performIdentifierAction(R.id.main_menu_8_4_apps, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();

        assertNotNull(activity.findViewById(R.id.app8IconImageView));
        assertEquals(R.layout.premium_notification_chooser, posted().contentView.getLayoutId());
        assertEquals(app.getString(R.string.change_to_4_apps),
                menu(activity).findItem(R.id.main_menu_8_4_apps).getTitle().toString());
        choose(activity, 6, "Mail");
        assertEquals("com.example.mail", prefs.getString("app6PackageName", null));
        tapNotificationIcon(6);
        assertEquals("com.example.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // A second activity started from scratch must come up in eight-app mode, so the mode is
        // kept beyond one activity.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class);
        MainActivity restarted = start(next);
        assertNotNull(restarted.findViewById(R.id.app5IconImageView));

        // Switching back on the new activity removes slots 5 to 8 and restores the four-app
        // notification layout.
        menu(restarted).performIdentifierAction(R.id.main_menu_8_4_apps, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next.get().findViewById(R.id.app5IconImageView));
        assertEquals(R.layout.notification_chooser, posted().contentView.getLayoutId());
        assertEquals(app.getString(R.string.change_to_8_apps),
                menu(next.get()).findItem(R.id.main_menu_8_4_apps).getTitle().toString());
    }

    @Test
    public void helpItemOpensTheHelpText() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        menu(activity).performIdentifierAction(R.id.main_menu_help, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // The help activity is started from the exact intent the menu item sent.
        HelpActivity help = start(Robolectric.buildActivity(HelpActivity.class, intent));
        assertEquals(app.getString(R.string.help_text),
                ((TextView) help.findViewById(R.id.helpTextView)).getText().toString());
    }

    @Test
    public void premiumActivityKeepsOneChooserAndFilters() {
        ActivityController<PremiumMainActivity> controller = Robolectric.buildActivity(PremiumMainActivity.class);
        start(controller);
        // A single fragment after recreate means the chooser is not added again when the activity
        // is rebuilt.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity activity = controller.get();

        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // "clo" matches Clock alone.
        search(activity, "clo");
        assertEquals(1, list(activity).getChildCount());
        assertEquals("Clock", rowLabel(list(activity), 0));
    }
}
