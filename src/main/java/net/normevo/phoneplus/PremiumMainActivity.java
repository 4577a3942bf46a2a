/*
 * Shows the same AppChooserFragment in its own layout and reuses the main menu so its search view
 * can filter the fragment's app list by label as the user types. The fragment is added only when
 * the manager has none in the container, so a restored instance is reused after recreation. Each
 * keystroke fetches the fragment again by id, builds a fresh filtered list and passes it to both
 * SetAdapter and SetPartialAppList.
 */
package net.normevo.phoneplus;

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

public class PremiumMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_main);
        FragmentManager fm = getSupportFragmentManager();
        Fragment appChooserFragment = fm.findFragmentById(R.id.appChooserFrameLayout);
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
        inflater.inflate(R.menu.main_menu, menu); //the same menu will be used
        // Only the search item is wired up here; the app-count and notification titles keep their
        // inflated text in this activity.
        MenuItem item = menu.findItem(R.id.main_menu_search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since results update on each change; true marks the
                // event handled.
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
                for (int i = 0; i < fullAppList.size(); i++) {
                    // Case-insensitive substring match on each label; an empty query matches every
                    // app, so the full list comes back in its original order.
                    if(fullAppList.get(i).loadLabel(pm).toString().toLowerCase().contains(newText)) //found match
                    {
                        appList.add(fullAppList.get(i));
                    }
                }
                appChooserFragment.SetAdapter(appList);
                appChooserFragment.SetPartialAppList(appList);
                return true;
            }
        });


        // Returning true makes the inflated menu visible.
        return true;
    }
}
