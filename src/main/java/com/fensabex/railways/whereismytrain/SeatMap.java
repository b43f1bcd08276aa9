/*
 * Single screen that switches between a coach list and a tabbed seat layout. Picking a coach
 * builds a fresh pager adapter for that position, binds the tabs to it, relabels them and hides
 * the list. Back and the up arrow undo this first, and leave the activity only when the list is
 * already showing. The visibility of coach_ll decides which view is current.
 */
package com.fensabex.railways.whereismytrain;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fensabex.railways.whereismytrain.Adapters.SeatMapCustomAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Seat maps: the list of coach kinds; picking one shows its seat layout pages (ICF, and LHB where
 * SeatMapPagerAdapter has one). Back returns to the list.
 */
public class SeatMap extends AppCompatActivity {

    ListView coach_list;
    LinearLayout coach_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seat_map);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_map1));

        // names is indexed by the clicked position to set the title, so it must hold an entry for
        // every list row.
        final String[] names = getResources().getStringArray(R.array.seat_map_coach_names);
        String[] initials = getResources().getStringArray(R.array.seat_map_coach_initials);
        coach_ll = (LinearLayout) findViewById(R.id.coach_ll);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        coach_list = (ListView) findViewById(R.id.coach_list);
        coach_list.setAdapter(new SeatMapCustomAdapter(this, names, initials));
        coach_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SeatMapPagerAdapter has only the ICF page for positions 4-9, 12 and 13.
                int pages = (position < 4 || position == 10 || position == 11) ? 2 : 1;
                // Example: position 2 or 10 gives 2 pages (ICF and LHB), while position 5 gives 1
                // page.
                viewPager.setAdapter(new SeatMapPagerAdapter(getSupportFragmentManager(), pages, position,
                        R.drawable.coach_icf, R.drawable.coach_lhb));
                // Tabs are rebuilt from the new adapter here, so the labels below must be set
                // afterwards.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.getTabAt(0).setText(getResources().getString(R.string.seat_map_icf));
                // Tab 1 exists only in the two-page case; otherwise getTabAt(1) would return null.
                if (pages > 1)
                    tabLayout.getTabAt(1).setText(getResources().getString(R.string.seat_map_lhb));
                getSupportActionBar().setTitle(names[position]);
                coach_list.setVisibility(View.GONE);
                coach_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A visible coach layout means a seat map is open, so back returns to the list and
        // restores the screen title instead of finishing.
        if (coach_ll.getVisibility() == View.VISIBLE) {
            coach_ll.setVisibility(View.GONE);
            coach_list.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getResources().getString(R.string.seat_map1));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same back logic, so it closes an open seat layout before leaving
            // the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
