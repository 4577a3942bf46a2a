/*
 * Lets the user fill four slots, or eight when the premium flag is set, with launcher apps, and
 * keeps an ongoing notification whose slot icons launch those apps. Tapping a slot icon records
 * the slot in mSelected; tapping a row in the app list then calls SetApp, which shows that app's
 * icon in the slot, stores its ResolveInfo and rebuilds the notification. SetNotification saves
 * each filled slot's package name under the key appNPackageName (N = slot index + 1), and the
 * StartAppBroadcastReceiverN that the slot's PendingIntent targets reads that key back when
 * tapped. Slot choices and the notification ID are static, so they outlive any one fragment
 * instance. SetIDsFree or SetIDsPremium must run before SetNotification, because they choose the
 * view ids that must match the notification layout.
 */
package net.normevo.phoneplus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

/**
 * A slot index from 0 to 7 refers to the same slot in mPendingIntents, mAppIconImageViews and
 * sCurrentResolveInfos, and to preference key appNPackageName with N equal to the index plus one.
 */
public class AppChooserFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, as queried in onCreateView.
     */
    private List<ResolveInfo> mAppList;
    /**
     * The list SetApp indexes into; AppHolder passes its adapter position, so this must be the
     * same list the adapter currently shows.
     */
    private List<ResolveInfo> mPartialAppList;
    /**
     * One broadcast PendingIntent per slot; in free mode only the first four are created.
     */
    private PendingIntent[] mPendingIntents = new PendingIntent[8];
    /**
     * Slot icons in the fragment layout; entries 4 to 7 stay null unless premium is set.
     */
    private ImageView[] mAppIconImageViews = new ImageView[8];
    private ActivityInfo mCurrentActivityInfo;
    /**
     * Slot waiting to receive an app, or -1 when none is waiting; a slot icon tap sets it and
     * SetApp clears it.
     */
    private int mSelected = -1;
    private View mView;
    private boolean mPremium = false;

    /**
     * -1 while no notification is posted; static so RemoveNotification in a new fragment instance
     * can cancel one posted by an earlier instance.
     */
    private static int sNotificationID = -1;
    /**
     * Static so chosen apps survive the fragment being recreated; a null entry is an empty slot.
     */
    private static ResolveInfo[] sCurrentResolveInfos = new ResolveInfo[8];

    /**
     * View ids inside the notification's RemoteViews layout, set by SetIDsFree or SetIDsPremium;
     * in free mode slots 5 to 8 hold 0.
     */
    private static int sApp1ImageView;
    private static int sApp2ImageView;
    private static int sApp3ImageView;
    private static int sApp4ImageView;
    private static int sApp5ImageView;
    private static int sApp6ImageView;
    private static int sApp7ImageView;
    private static int sApp8ImageView;
    private static int sApp1IconImageView;
    private static int sApp2IconImageView;
    private static int sApp3IconImageView;
    private static int sApp4IconImageView;
    private static int sApp5IconImageView;
    private static int sApp6IconImageView;
    private static int sApp7IconImageView;
    private static int sApp8IconImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_app_chooser, container, false);

        // Premium flag is stored under the key "premium?" and reads as false when absent.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean premium = sp.getBoolean("premium?", false);
        Log.d("ALLO", "1");

        // The premium rows are inserted as child 2 of the main layout before the icon lookups
        // below, so any views they hold are reachable through mView.
        if (premium) {
            LinearLayout mainLayout = mView.findViewById(R.id.mainLinearLayout);
            LinearLayout premiumLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.premium_linear_layout, null);
            mainLayout.addView(premiumLayout, 2);
            SetIDsPremium();
        } else {
            SetIDsFree();
        }
        Log.d("ALLO", "2");

        // Writes the flag back and sets mPremium, which every later branch in this method and in
        // SetNotification reads, so it has to run before them.
        SetPremium(premium);

        Log.d("ALLO", "3");

        // Slots 0 to 3 exist in both modes.
        mAppIconImageViews[0] = mView.findViewById(R.id.app1IconImageView);
        mAppIconImageViews[1] = mView.findViewById(R.id.app2IconImageView);
        mAppIconImageViews[2] = mView.findViewById(R.id.app3IconImageView);
        mAppIconImageViews[3] = mView.findViewById(R.id.app4IconImageView);

        Log.d("ALLO", "A");

        if (mPremium) {
            mAppIconImageViews[4] = mView.findViewById(R.id.app5IconImageView);
            mAppIconImageViews[5] = mView.findViewById(R.id.app6IconImageView);
            mAppIconImageViews[6] = mView.findViewById(R.id.app7IconImageView);
            mAppIconImageViews[7] = mView.findViewById(R.id.app8IconImageView);
        }

        Log.d("ALLO", "B");

        // Each listener only records its slot index; the next row tap in the list fills that slot.
        mAppIconImageViews[0].setOnClickListener(new AppIconOnClickListener(0, this));
        mAppIconImageViews[1].setOnClickListener(new AppIconOnClickListener(1, this));
        mAppIconImageViews[2].setOnClickListener(new AppIconOnClickListener(2, this));
        mAppIconImageViews[3].setOnClickListener(new AppIconOnClickListener(3, this));

        if (mPremium) {
            mAppIconImageViews[4].setOnClickListener(new AppIconOnClickListener(4, this));
            mAppIconImageViews[5].setOnClickListener(new AppIconOnClickListener(5, this));
            mAppIconImageViews[6].setOnClickListener(new AppIconOnClickListener(6, this));
            mAppIconImageViews[7].setOnClickListener(new AppIconOnClickListener(7, this));
        }

        Log.d("ALLO", "4");

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        mAppList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        // Same object as mAppList, so the restore loop below can pass mAppList indexes to SetApp,
        // which reads mPartialAppList.
        mPartialAppList = mAppList;

        mRecyclerView = mView.findViewById(R.id.appListRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Needs mRecyclerView and its layout manager, set on the two lines above.
        SetAdapter(mAppList);

        Log.d("ALLO", "5");

        // Package names saved by an earlier SetNotification, null when a slot was never filled;
        // equals(null) is false, so empty slots match no entry.
        String app1PackageName = sp.getString("app1PackageName", null);
        String app2PackageName = sp.getString("app2PackageName", null);
        String app3PackageName = sp.getString("app3PackageName", null);
        String app4PackageName = sp.getString("app4PackageName", null);
        String app5PackageName = sp.getString("app5PackageName", null);
        String app6PackageName = sp.getString("app6PackageName", null);
        String app7PackageName = sp.getString("app7PackageName", null);
        String app8PackageName = sp.getString("app8PackageName", null);

        // Restores saved slots: for each launcher entry whose package matches a slot's saved name,
        // the slot is selected and SetApp fills it without posting. For example, if entry 5
        // matches app2PackageName, mSelected becomes 1 and SetApp(5, false) sets slot 1's icon and
        // resets mSelected to -1. A package with several launcher activities matches more than
        // once, and the last match fills the slot.
        for (int i = 0; i < mAppList.size(); i++) {
            ResolveInfo ri = mAppList.get(i);

            if (ri.activityInfo.packageName.equals(app1PackageName)) {
                sCurrentResolveInfos[0] = ri;
                mSelected = 0;
                SetApp(i, false);
            }
            if (ri.activityInfo.packageName.equals(app2PackageName)) {
                sCurrentResolveInfos[1] = ri;
                mSelected = 1;
                Log.d("Allo", "" + mSelected);
                SetApp(i, false);
            }
            if (ri.activityInfo.packageName.equals(app3PackageName)) {
                sCurrentResolveInfos[2] = ri;
                mSelected = 2;
                SetApp(i, false);
            }
            if (ri.activityInfo.packageName.equals(app4PackageName)) {
                sCurrentResolveInfos[3] = ri;
                mSelected = 3;
                SetApp(i, false);
            }

            // Slots 4 to 7 are restored only in premium mode, where their icon views exist.
            if (mPremium) {
                if (ri.activityInfo.packageName.equals(app5PackageName)) {
                    sCurrentResolveInfos[4] = ri;
                    mSelected = 4;
                    SetApp(i, false);
                }
                if (ri.activityInfo.packageName.equals(app6PackageName)) {
                    sCurrentResolveInfos[5] = ri;
                    mSelected = 5;
                    SetApp(i, false);
                }
                if (ri.activityInfo.packageName.equals(app7PackageName)) {
                    sCurrentResolveInfos[6] = ri;
                    mSelected = 6;
                    SetApp(i, false);
                }
                if (ri.activityInfo.packageName.equals(app8PackageName)) {
                    sCurrentResolveInfos[7] = ri;
                    mSelected = 7;
                    SetApp(i, false);
                }
            }
        }

        Log.d("ALLO", "6");

        // Posts the notification once for all restored slots, and saves their package names again.
        SetNotification();

        Log.d("ALLO", "7");

        return mView;
    }

    /**
     * Precondition: mSelected is a valid slot whose icon view is not null, and position indexes
     * mPartialAppList. The slot's view shows the app's icon and the static array keeps its
     * ResolveInfo for the notification.
     */
    public void SetApp(int position, boolean setNotification) {
        ResolveInfo resolveInfo = mPartialAppList.get(position);

        ImageView imageView = mAppIconImageViews[mSelected];
        Log.d("AppChooserFragment", "" + mSelected);
        imageView.setImageDrawable(resolveInfo.activityInfo.loadIcon(
                getActivity().getPackageManager()));

        sCurrentResolveInfos[mSelected] = resolveInfo;

        Log.d("Allo", "mSelected: " + mSelected);

        // Passing false, as the restore loop does, skips rebuilding the notification for each
        // slot.
        if (setNotification) {
            SetNotification();
        }

        // Clearing the selection makes AppHolder ignore further row taps until a slot icon is
        // tapped again.
        mSelected = -1;
    }

    /**
     * Replaces the notification: cancels the old one, rebuilds the PendingIntents and the
     * RemoteViews, saves each filled slot's package name and posts under ID 100.
     */
    public void SetNotification() {
        RemoveNotification();
        // Fixed ID; RemoveNotification above has already cancelled whatever ID was stored before.
        sNotificationID = 100;
        PackageManager pm = getActivity().getPackageManager();

        // Explicit intents to separate receiver classes; they carry no package name, because each
        // receiver reads its slot's name from preferences when it runs.
        Intent i1 = new Intent(getActivity(), StartAppBroadcastReceiver1.class);
        Intent i2 = new Intent(getActivity(), StartAppBroadcastReceiver2.class);
        Intent i3 = new Intent(getActivity(), StartAppBroadcastReceiver3.class);
        Intent i4 = new Intent(getActivity(), StartAppBroadcastReceiver4.class);
        Intent i5 = null;
        Intent i6 = null;
        Intent i7 = null;
        Intent i8 = null;

        if (mPremium) {
            i5 = new Intent(getActivity(), StartAppBroadcastReceiver5.class);
            i6 = new Intent(getActivity(), StartAppBroadcastReceiver6.class);
            i7 = new Intent(getActivity(), StartAppBroadcastReceiver7.class);
            i8 = new Intent(getActivity(), StartAppBroadcastReceiver8.class);
        }

        // Cancelling first makes the getBroadcast calls below create new PendingIntents instead of
        // returning the matching existing ones.
        if (mPendingIntents[0] != null)
            mPendingIntents[0].cancel();
        if (mPendingIntents[1] != null)
            mPendingIntents[1].cancel();
        if (mPendingIntents[2] != null)
            mPendingIntents[2].cancel();
        if (mPendingIntents[3] != null)
            mPendingIntents[3].cancel();

        if (mPremium) {
            if (mPendingIntents[4] != null)
                mPendingIntents[4].cancel();
            if (mPendingIntents[5] != null)
                mPendingIntents[5].cancel();
            if (mPendingIntents[6] != null)
                mPendingIntents[6].cancel();
            if (mPendingIntents[7] != null)
                mPendingIntents[7].cancel();
        }

        // Request codes 1 to 8 give each slot its own PendingIntent.
        mPendingIntents[0] = PendingIntent.getBroadcast(getActivity(), 1, i1, 0);
        mPendingIntents[1] = PendingIntent.getBroadcast(getActivity(), 2, i2, 0);
        mPendingIntents[2] = PendingIntent.getBroadcast(getActivity(), 3, i3, 0);
        mPendingIntents[3] = PendingIntent.getBroadcast(getActivity(), 4, i4, 0);

        if (mPremium) {
            mPendingIntents[4] = PendingIntent.getBroadcast(getActivity(), 5, i5, 0);
            mPendingIntents[5] = PendingIntent.getBroadcast(getActivity(), 6, i6, 0);
            mPendingIntents[6] = PendingIntent.getBroadcast(getActivity(), 7, i7, 0);
            mPendingIntents[7] = PendingIntent.getBroadcast(getActivity(), 8, i8, 0);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The layout picked here must match the ids set by SetIDsFree or SetIDsPremium, both of
        // which follow the same premium flag.
        RemoteViews view = new RemoteViews(getActivity().getPackageName(), mPremium ? R.layout.premium_notification_chooser : R.layout.notification_chooser);

        // The cast works only when the icon is a BitmapDrawable; any other drawable type throws,
        // is caught, and the app's launcher icon is shown instead. An empty slot also shows that
        // icon and leaves its saved key unchanged.
        if (sCurrentResolveInfos[0] != null) {
            try {
                view.setImageViewBitmap(sApp1ImageView, ((BitmapDrawable) sCurrentResolveInfos[0].activityInfo.loadIcon(pm)).getBitmap());
            } catch (Exception e) {
                view.setImageViewResource(sApp1ImageView, R.mipmap.ic_launcher_round);
            }
            // commit writes synchronously, so the receiver reads the new name on the next tap.
            sp.edit().putString("app1PackageName", sCurrentResolveInfos[0].activityInfo.packageName).commit();
        } else {
            view.setImageViewResource(sApp1ImageView, R.mipmap.ic_launcher_round);
        }

        // Slot 2, handled the same way as slot 1.
        if (sCurrentResolveInfos[1] != null) {
            try {
                view.setImageViewBitmap(sApp2ImageView, ((BitmapDrawable) sCurrentResolveInfos[1].activityInfo.loadIcon(pm)).getBitmap());
            } catch (Exception e) {
                view.setImageViewResource(sApp2ImageView, R.mipmap.ic_launcher_round);
            }
            sp.edit().putString("app2PackageName", sCurrentResolveInfos[1].activityInfo.packageName).commit();
        } else {
            view.setImageViewResource(sApp2ImageView, R.mipmap.ic_launcher_round);
        }

        // Slot 3, handled the same way as slot 1.
        if (sCurrentResolveInfos[2] != null) {
            try {
                view.setImageViewBitmap(sApp3ImageView, ((BitmapDrawable) sCurrentResolveInfos[2].activityInfo.loadIcon(pm)).getBitmap());
            } catch (Exception e) {
                view.setImageViewResource(sApp3ImageView, R.mipmap.ic_launcher_round);
            }
            sp.edit().putString("app3PackageName", sCurrentResolveInfos[2].activityInfo.packageName).commit();
        } else {
            view.setImageViewResource(sApp3ImageView, R.mipmap.ic_launcher_round);
        }

        // Slot 4, handled the same way as slot 1.
        if (sCurrentResolveInfos[3] != null) {
            try {
                view.setImageViewBitmap(sApp4ImageView, ((BitmapDrawable) sCurrentResolveInfos[3].activityInfo.loadIcon(pm)).getBitmap());
            } catch (Exception e) {
                view.setImageViewResource(sApp4ImageView, R.mipmap.ic_launcher_round);
            }
            sp.edit().putString("app4PackageName", sCurrentResolveInfos[3].activityInfo.packageName).commit();
        } else {
            view.setImageViewResource(sApp4ImageView, R.mipmap.ic_launcher_round);
        }

        // Slots 5 to 8 exist only in the premium layout; in free mode their ids are 0 and they are
        // skipped.
        if (mPremium) {
            if (sCurrentResolveInfos[4] != null) {
                try {
                    view.setImageViewBitmap(sApp5ImageView, ((BitmapDrawable) sCurrentResolveInfos[4].activityInfo.loadIcon(pm)).getBitmap());
                } catch (Exception e) {
                    view.setImageViewResource(sApp5ImageView, R.mipmap.ic_launcher_round);
                }
                sp.edit().putString("app5PackageName", sCurrentResolveInfos[4].activityInfo.packageName).commit();
            } else {
                view.setImageViewResource(sApp5ImageView, R.mipmap.ic_launcher_round);
            }

            if (sCurrentResolveInfos[5] != null) {
                try {
                    view.setImageViewBitmap(sApp6ImageView, ((BitmapDrawable) sCurrentResolveInfos[5].activityInfo.loadIcon(pm)).getBitmap());
                } catch (Exception e) {
                    view.setImageViewResource(sApp6ImageView, R.mipmap.ic_launcher_round);
                }
                sp.edit().putString("app6PackageName", sCurrentResolveInfos[5].activityInfo.packageName).commit();
            } else {
                view.setImageViewResource(sApp6ImageView, R.mipmap.ic_launcher_round);
            }

            if (sCurrentResolveInfos[6] != null) {
                try {
                    view.setImageViewBitmap(sApp7ImageView, ((BitmapDrawable) sCurrentResolveInfos[6].activityInfo.loadIcon(pm)).getBitmap());
                } catch (Exception e) {
                    view.setImageViewResource(sApp7ImageView, R.mipmap.ic_launcher_round);
                }
                sp.edit().putString("app7PackageName", sCurrentResolveInfos[6].activityInfo.packageName).commit();
            } else {
                view.setImageViewResource(sApp7ImageView, R.mipmap.ic_launcher_round);
            }

            if (sCurrentResolveInfos[7] != null) {
                try {
                    view.setImageViewBitmap(sApp8ImageView, ((BitmapDrawable) sCurrentResolveInfos[7].activityInfo.loadIcon(pm)).getBitmap());
                } catch (Exception e) {
                    view.setImageViewResource(sApp8ImageView, R.mipmap.ic_launcher_round);
                }
                sp.edit().putString("app8PackageName", sCurrentResolveInfos[7].activityInfo.packageName).commit();
            } else {
                view.setImageViewResource(sApp8ImageView, R.mipmap.ic_launcher_round);
            }
        }

        // Each slot view fires its own PendingIntent, which reaches the receiver with the matching
        // number.
        view.setOnClickPendingIntent(sApp1ImageView, mPendingIntents[0]);
        view.setOnClickPendingIntent(sApp2ImageView, mPendingIntents[1]);
        view.setOnClickPendingIntent(sApp3ImageView, mPendingIntents[2]);
        view.setOnClickPendingIntent(sApp4ImageView, mPendingIntents[3]);

        if (mPremium) {
            view.setOnClickPendingIntent(sApp5ImageView, mPendingIntents[4]);
            view.setOnClickPendingIntent(sApp6ImageView, mPendingIntents[5]);
            view.setOnClickPendingIntent(sApp7ImageView, mPendingIntents[6]);
            view.setOnClickPendingIntent(sApp8ImageView, mPendingIntents[7]);
        }

        // Channel id "A" must match the channel created below; ongoing keeps the notification from
        // being swiped away, and the priority applies where channels do not exist.
        Notification notification = new NotificationCompat.Builder(getActivity(), "A")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setCustomContentView(view)
                .setContent(view)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .build();

        // From Android 8 on, a notification whose channel does not exist is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("A", getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Posting with the same ID again replaces the notification already shown under it.
        NotificationManagerCompat.from(getActivity()).notify(sNotificationID, notification);
    }

    /**
     * Cancels only when an ID is stored, then marks the notification as not posted.
     */
    public void RemoveNotification() {
        int notificationID = GetNotificationID();
        if (notificationID != -1) {
            NotificationManagerCompat.from(getActivity()).cancel(notificationID);
        }
        sNotificationID = -1;
    }

    /**
     * The full launcher query result; SetPartialAppList does not change it.
     */
    public List<ResolveInfo> GetFullAppList() {
        return mAppList;
    }

    /**
     * Pair this with SetAdapter on the same list, so the positions rows report index the list
     * SetApp reads.
     */
    public void SetPartialAppList(List<ResolveInfo> partialAppList) {
        mPartialAppList = partialAppList;
    }

    /**
     * Builds a new adapter on every call; its rows report positions within appList.
     */
    public void SetAdapter(List<ResolveInfo> appList) {
        mRecyclerView.setAdapter(new AppAdapter(appList, this));
    }

    /**
     * mCurrentActivityInfo is only stored and returned by this pair of methods.
     */
    public ActivityInfo GetCurrentActivityInfo() {
        return mCurrentActivityInfo;
    }

    public void SetCurrentActivityInfo(ActivityInfo currentActivityInfo) {
        mCurrentActivityInfo = currentActivityInfo;
    }

    public int GetSelected() {
        return mSelected;
    }

    public void SetSelected(int selected) {
        mSelected = selected;
    }

    /**
     * Ids for the four-slot notification layout; slots 5 to 8 get 0 because that layout has no
     * such views.
     */
    public void SetIDsFree() {
        sApp1ImageView = R.id.app1ImageView;
        sApp2ImageView = R.id.app2ImageView;
        sApp3ImageView = R.id.app3ImageView;
        sApp4ImageView = R.id.app4ImageView;
        sApp5ImageView = 0;
        sApp6ImageView = 0;
        sApp7ImageView = 0;
        sApp8ImageView = 0;
    }

    /**
     * Ids for the eight-slot premium notification layout.
     */
    public void SetIDsPremium() {
        sApp1ImageView = R.id.app1ImageViewPremium;
        sApp2ImageView = R.id.app2ImageViewPremium;
        sApp3ImageView = R.id.app3ImageViewPremium;
        sApp4ImageView = R.id.app4ImageViewPremium;
        sApp5ImageView = R.id.app5ImageViewPremium;
        sApp6ImageView = R.id.app6ImageViewPremium;
        sApp7ImageView = R.id.app7ImageViewPremium;
        sApp8ImageView = R.id.app8ImageViewPremium;
    }

    public boolean GetPremium() {
        return mPremium;
    }

    /**
     * Saves the flag under "premium?" before setting the field, so the next onCreateView reads the
     * same value.
     */
    public void SetPremium(boolean premium) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putBoolean("premium?", premium).commit();
        mPremium = premium;
    }

    /**
     * One row of the app list; a tap fills the selected slot with the app at this row's position.
     */
    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ResolveInfo mResolveInfo;
        private int mPosition;
        private AppChooserFragment mFragment;

        public AppHolder(LayoutInflater inflater, ViewGroup parent, AppChooserFragment fragment) {
            super(inflater.inflate(R.layout.list_item_app, parent, false));
            mFragment = fragment;
            itemView.setOnClickListener(this);
        }

        public void SetResolveInfo(ResolveInfo resolveInfo) {
            mResolveInfo = resolveInfo;
        }

        public void SetPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            int selected = mFragment.GetSelected();
            // With no slot selected, a row tap does nothing.
            if (selected != -1) {
                mFragment.SetApp(mPosition, true);
            }
        }
    }

    /**
     * Shows the given list of launcher entries, one AppHolder per entry.
     */
    private class AppAdapter extends RecyclerView.Adapter<AppHolder> {
        private List<ResolveInfo> mAppList;
        private AppChooserFragment mFragment;

        public AppAdapter(List<ResolveInfo> appList, AppChooserFragment fragment) {
            mAppList = appList;
            mFragment = fragment;
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(getActivity().getLayoutInflater(), parent, mFragment);
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            ResolveInfo resolveInfo = mAppList.get(position);
            holder.SetResolveInfo(resolveInfo);
            holder.SetPosition(position);

            ImageView imageView = holder.itemView.findViewById(R.id.appIconImageView);
            imageView.setImageDrawable(resolveInfo.activityInfo.loadIcon(getActivity().getPackageManager()));
            imageView.setMaxHeight(80);

            TextView textView = holder.itemView.findViewById(R.id.appNameTextView);
            textView.setText(resolveInfo.loadLabel(getActivity().getPackageManager()));
        }

        @Override
        public int getItemCount() {
            return mAppList.size();
        }
    }

    /**
     * Attached to a slot icon; a tap only records that slot index as selected.
     */
    private class AppIconOnClickListener implements View.OnClickListener {
        private int mAppNum;
        private AppChooserFragment mFragment;

        public AppIconOnClickListener(int appNum, AppChooserFragment fragment) {
            mAppNum = appNum;
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.SetSelected(mAppNum);
        }
    }

    /**
     * Static, so it reads the ID shared across fragment instances.
     */
    public static int GetNotificationID() {
        return sNotificationID;
    }

    /**
     * Launches the app saved for slot 1, reading its package name at tap time, so the latest
     * commit wins. Nothing starts when no name is saved or when the package has no launch intent,
     * as with an uninstalled app.
     */
    public static class StartAppBroadcastReceiver1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app1PackageName = sp.getString("app1PackageName", null);

            if (app1PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app1PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Same as the slot 1 receiver, reading the key app2PackageName.
     */
    public static class StartAppBroadcastReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app2PackageName = sp.getString("app2PackageName", null);

            if (app2PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app2PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Same as the slot 1 receiver, reading the key app3PackageName.
     */
    public static class StartAppBroadcastReceiver3 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app3PackageName = sp.getString("app3PackageName", null);

            if (app3PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app3PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Same as the slot 1 receiver, reading the key app4PackageName.
     */
    public static class StartAppBroadcastReceiver4 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app4PackageName = sp.getString("app4PackageName", null);

            if (app4PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app4PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Slot 5 receiver; a PendingIntent for it is created only in premium mode.
     */
    public static class StartAppBroadcastReceiver5 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app5PackageName = sp.getString("app5PackageName", null);

            if (app5PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app5PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Slot 6 receiver, reading app6PackageName; reached only from the premium layout.
     */
    public static class StartAppBroadcastReceiver6 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app6PackageName = sp.getString("app6PackageName", null);

            if (app6PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app6PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Slot 7 receiver, reading app7PackageName; reached only from the premium layout.
     */
    public static class StartAppBroadcastReceiver7 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app7PackageName = sp.getString("app7PackageName", null);

            if (app7PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app7PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Slot 8 receiver, reading app8PackageName; reached only from the premium layout.
     */
    public static class StartAppBroadcastReceiver8 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String app8PackageName = sp.getString("app8PackageName", null);

            if (app8PackageName != null) {
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(app8PackageName);
                if (i != null) {
                    context.startActivity(i);
                }
            }
        }
    }
}
