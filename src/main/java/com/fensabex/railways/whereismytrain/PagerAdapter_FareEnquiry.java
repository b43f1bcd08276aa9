/*
 * Pager adapter that gives each tab a fragment whose arguments hold the class for that position
 * plus the shared date, station codes, train code and quota. getItem builds a new fragment each
 * time it is called, and the newFragment hook lets a subclass choose the fragment type.
 * getItemPosition reports every page as gone, so the pager discards and rebuilds existing pages
 * when told the data changed.
 */
package com.fensabex.railways.whereismytrain;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fensabex.railways.whereismytrain.Fragments.FareEnquiry_Fragment;

import java.util.ArrayList;

/**
 * One fare page per class. Every page is rebuilt when the adapter is replaced, so a new quota
 * reloads all pages.
 */
public class PagerAdapter_FareEnquiry extends FragmentStatePagerAdapter {
    /**
     * Tab count is used as given and must not exceed classes.size(), since getItem indexes classes
     * by position.
     */
    int mNumOfTabs;
    ArrayList<String> classes;
    String mdy, src_code, dst_code, train_code, quota;

    public PagerAdapter_FareEnquiry(FragmentManager fm, int NumOfTabs, ArrayList<String> classes, String mdy,
                                    String src_code, String dst_code, String train_code, String quota) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.classes = classes;
        this.mdy = mdy;
        this.src_code = src_code;
        this.dst_code = dst_code;
        this.train_code = train_code;
        this.quota = quota;
    }

    /**
     * Hook for subclasses; it is called once per getItem, so each page gets its own instance.
     */
    protected Fragment newFragment() {
        return new FareEnquiry_Fragment();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("cls", classes.get(position));
        bundle.putString("mdy", mdy);
        bundle.putString("src_code", src_code);
        bundle.putString("dst_code", dst_code);
        bundle.putString("train_code", train_code);
        bundle.putString("quota", quota);
        Fragment fragment = newFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every existing page is stale, so a data change
        // destroys and recreates them instead of keeping old arguments.
        return POSITION_NONE;
    }
}
