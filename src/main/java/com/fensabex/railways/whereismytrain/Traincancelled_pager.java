/*
 * Hosts two tabs of cancelled-train lists in a ViewPager linked to a TabLayout.
 * CancelledPagerAdapter builds the fragment for each position and supplies the tab labels.
 * setupWithViewPager then creates one tab per page from getPageTitle.
 */
package com.fensabex.railways.whereismytrain;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Two tabs of today's cancelled trains: fully (TrainCancelled_Fully) and partially
 * (TrainCancelled_partially). Each tab loads its own list.
 */
public class Traincancelled_pager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_cancelled1));

        ViewPager viewPager = (ViewPager) findViewById(R.id.tabs_pager);
        // The activity's fragment manager keeps the created fragments, so getItem is consulted
        // only for a page that has no fragment yet.
        viewPager.setAdapter(new CancelledPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_layout);
        // From here on, tab selection and page swipes stay in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class CancelledPagerAdapter extends FragmentPagerAdapter {

        CancelledPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the fully cancelled list; every other position, which with a count of
            // 2 means only 1, is the partial list.
            if (position == 0)
                return new TrainCancelled_Fully();
            return new TrainCancelled_partially();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Labels follow the same split as getItem, so each tab's title matches its fragment.
            return getResources().getString(position == 0 ? R.string.tab_fully_cancelled : R.string.tab_partially_cancelled);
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
