/*
 * Supplies seat-map pages for a view pager, where each page is a SeatMapFragment given one
 * drawable id in its "img" argument. pos decides which pages get a fragment. For pos 4 to 9, 12
 * and 13 only the icf image is used; any other pos gives icf first and then lhb.
 */
package com.fensabex.railways.whereismytrain;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fensabex.railways.whereismytrain.Fragments.SeatMapFragment;

public class SeatMapPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs, pos, lhb, icf;

    /**
     * icf comes before lhb in the parameter order, and getCount returns NumOfTabs unchanged.
     */
    public SeatMapPagerAdapter(FragmentManager fm, int NumOfTabs, int pos, int icf, int lhb) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.pos = pos;
        this.icf = icf;
        this.lhb = lhb;
    }

    @Override
    public Fragment getItem(int position) {
        final Bundle bundle = new Bundle();
        switch (pos) {
            // For these pos values only position 0 gets a fragment, showing the icf image; every
            // other position returns null.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
                switch (position) {
                    case 0:
                        bundle.putInt("img", icf);
                        SeatMapFragment seatMapFragment = new SeatMapFragment();
                        seatMapFragment.setArguments(bundle);
                        return seatMapFragment;

                    default:
                        return null;
                }

            default:
                break;

        }
        // For any other pos, position 0 shows icf and position 1 shows lhb, with higher positions
        // returning null; e.g. pos 2 with NumOfTabs 2 gives two pages.
        switch (position) {
            case 0:
                bundle.putInt("img", icf);

                SeatMapFragment tab1 = new SeatMapFragment();
                tab1.setArguments(bundle);

                return tab1;
            case 1:
                bundle.putInt("img", lhb);

                SeatMapFragment tab2 = new SeatMapFragment();
                tab2.setArguments(bundle);

                return tab2;
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
