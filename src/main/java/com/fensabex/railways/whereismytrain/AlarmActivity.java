/*
 * Shows a ViewPager with two tabs: the first sets a station alarm and the second lists the stored
 * ones. onCreate reads the current fine-location grant into locationPermissionGranted before the
 * pager builds either tab. A tab that finds the flag false can call callpermission(), and
 * onRequestPermissionsResult then rewrites the flag from the user's answer. The Up arrow closes
 * the activity.
 */
package com.fensabex.railways.whereismytrain;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.marcoscg.easypermissions.EasyPermissions;

/**
 * Station arrival alarm: a tab to set an alarm (AlarmSet_Tab1) and a tab listing the stored ones
 * (AlarmHistory_Tab2). The tabs read locationPermissionGranted and call callpermission().
 */
public class AlarmActivity extends AppCompatActivity {

    /** True while ACCESS_FINE_LOCATION is granted. */
    boolean locationPermissionGranted = false;

    /**
     * Only fine location is requested. Request code 0 is passed back to
     * onRequestPermissionsResult, which does not check it and matches each result by permission
     * name instead.
     */
    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.text_set_alarm));

        // Set before the adapter is attached, so both fragments see the grant state from their
        // first load. A grant given earlier shows up here as true without a prompt.
        locationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        ViewPager viewPager = (ViewPager) findViewById(R.id.tabs_pager);
        viewPager.setAdapter(new AlarmPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The answer arrives asynchronously in onRequestPermissionsResult, so a caller cannot read the
     * updated flag right after this returns.
     */
    public void callpermission() {
        EasyPermissions.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by name rather than by position. An empty result array, as after a
        // cancelled prompt, leaves the flag unchanged.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationPermissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so getItem
     * runs only for a page that has not been built yet.
     */
    private class AlarmPagerAdapter extends FragmentPagerAdapter {

        AlarmPagerAdapter(FragmentManager fm) {
            // The old behaviour calls setUserVisibleHint, which AlarmHistory_Tab2 reloads on.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the setter tab and any other position is the history tab; getCount
            // limits positions to 0 and 1.
            if (position == 0)
                return new AlarmSet_Tab1();
            return new AlarmHistory_Tab2();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same 0-versus-other split as getItem, so each tab label matches its page.
            return getResources().getString(position == 0 ? R.string.tab_set_alarm : R.string.tab_alarm_history);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
