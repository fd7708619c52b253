/*
 * Stand-in for Google Mobile Ads' InterstitialAd (ads are not rebuilt here): it never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Always false, unlike the real one.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
