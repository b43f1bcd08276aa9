// Stand-in for Google Mobile Ads: an ad request; no ad ever loads, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code handed to onAdFailedToLoad: no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
