/*
 * Same tabs, count and arguments as the fare pager, with only the fragment type changed through
 * the newFragment hook.
 */
package com.fensabex.railways.whereismytrain;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fensabex.railways.whereismytrain.Fragments.SeatAvailability_Fragment;

import java.util.ArrayList;

/**
 * One seat availability page per class, with the same arguments as the fare pages.
 */
public class PagerAdapter_SeatAvailability extends PagerAdapter_FareEnquiry {

    public PagerAdapter_SeatAvailability(FragmentManager fm, int NumOfTabs, ArrayList<String> classes, String mdy,
                                         String src_code, String dst_code, String train_code, String quota) {
        super(fm, NumOfTabs, classes, mdy, src_code, dst_code, train_code, quota);
    }

    @Override
    protected Fragment newFragment() {
        // Called from the inherited getItem, which then attaches the argument bundle to this new
        // fragment.
        return new SeatAvailability_Fragment();
    }
}
