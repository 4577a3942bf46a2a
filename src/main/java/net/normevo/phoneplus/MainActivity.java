/*
 * Hosts an AppChooserFragment in its frame layout and drives it from the action bar. A search view
 * filters the fragment's full app list by label on every keystroke. Menu items toggle a
 * notification, open help, or flip the fragment's premium flag, which decides whether the item
 * offers 4 or 8 apps. Every handler looks the fragment up again by container id rather than
 * keeping a reference, so it reaches the instance the fragment manager currently holds. Switching
 * the app count calls recreate(), so the layout and menu are rebuilt from the new flag.
 */
package net.normevo.phoneplus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        Fragment appChooserFragment = fm.findFragmentById(R.id.appChooserFrameLayout);
        // The fragment manager restores the fragment after a configuration change, so a new one is
        // added only on first creation; adding it unconditionally would put a second fragment in
        // the same container.
        if(appChooserFragment == null)
        {
            Fragment newFragment = new AppChooserFragment();
            fm.beginTransaction().add(R.id.appChooserFrameLayout,newFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.main_menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit; filtering already happens as the text
                // changes, so submitting has nothing more to do.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AppChooserFragment appChooserFragment = (AppChooserFragment) getSupportFragmentManager().findFragmentById(R.id.appChooserFrameLayout);
                List<ResolveInfo> fullAppList = appChooserFragment.GetFullAppList();
                List<ResolveInfo> appList = new ArrayList<>();
                PackageManager pm = getPackageManager();
                //search for app name
                newText = newText.toLowerCase();
                // Lower-casing both the query and each label makes this a case-insensitive
                // substring match: typing "cam" keeps a label such as "Camera", and empty text
                // keeps every app in its original order because contains("") is true.
                for (int i = 0; i < fullAppList.size(); i++) {
                    if(fullAppList.get(i).loadLabel(pm).toString().toLowerCase().contains(newText)) //found match
                    {
                        appList.add(fullAppList.get(i));
                    }
                }
                // The adapter and the partial list both receive the same newly built list
                // instance.
                appChooserFragment.SetAdapter(appList);
                appChooserFragment.SetPartialAppList(appList);
                return true;
            }
        });
        // The fragment's premium flag picks the title at menu creation, and this runs again after
        // recreate(), so the title always matches the stored flag.
        AppChooserFragment appChooserFragment = (AppChooserFragment) getSupportFragmentManager().findFragmentById(R.id.appChooserFrameLayout);
        //change the displayed number of apps based on premium or not
        MenuItem numberOfAppItem = menu.findItem(R.id.main_menu_8_4_apps);
        if(appChooserFragment.GetPremium())
            numberOfAppItem.setTitle(R.string.change_to_4_apps);
        else
            numberOfAppItem.setTitle(R.string.change_to_8_apps);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        AppChooserFragment appChooserFragment = (AppChooserFragment) getSupportFragmentManager().findFragmentById(R.id.appChooserFrameLayout);

        if(id == R.id.main_menu_add_remove_notification)
        {
            // The notification id is read through a static method, with -1 meaning no notification
            // exists; the item title is then flipped so it names the next action.
            if(AppChooserFragment.GetNotificationID() == -1)//no notification exists so add one
            {
                appChooserFragment.SetNotification();
                item.setTitle(R.string.remove_notification); //updating the behavior based on notification availability
            }
            else
            {
                appChooserFragment.RemoveNotification();
                item.setTitle(R.string.add_notification); //updating the behavior based on notification availability
            }
        }
        else if(id == R.id.main_menu_help)
        {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        }
        else
        {
            if(id == R.id.main_menu_8_4_apps)
            {
                if(appChooserFragment.GetPremium())
                {
                    appChooserFragment.SetPremium(false);
                    item.setTitle(R.string.change_to_8_apps);
                }
                else
                {
                    appChooserFragment.SetPremium(true);
                    item.setTitle(R.string.change_to_4_apps);
                }
                // recreate() rebuilds the activity so the layout and menu reflect the new premium
                // flag; onCreateOptionsMenu then sets the title again from that flag.
                recreate();
            }
            // Every item other than notification and help falls through to the default handling,
            // including the app-count item after recreation is requested, and that result is
            // returned.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
