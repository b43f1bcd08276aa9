/*
 * Pairs one native express ad view, fixed at construction, with the view group that wraps it and a
 * flag for a failed load. The setters are package-private, so only classes in this package can
 * change that state.
 */
package com.fensabex.railways.whereismytrain;

import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Holds a {@link NativeExpressAdView} together with its wrapper view and load state.
 */
public class NativeExpressAdViewHolder{

    private final NativeExpressAdView mAdView;
    /**
     * Starts false and stays so until setFailedToLoad(true) is called.
     */
    private boolean isFailedToLoad =false;
    /**
     * Null until setAdViewWrapper is called.
     */
    private ViewGroup adViewWrapper;
    public NativeExpressAdViewHolder(NativeExpressAdView adView) {
        this.mAdView = adView;
    }


    public NativeExpressAdView getAdView() {
        return mAdView;
    }

    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}
