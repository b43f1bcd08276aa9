/*
 * An AdListener whose five callbacks all do nothing. TimeTable and TimeTable_Activity attach it to
 * banner ads, and TimeTable subclasses it for its interstitial.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {

    private Context mContext;

    public ToastAdListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
    }
}
