/*
 * Stand-in for Google Mobile Ads' AdListener (ads are not rebuilt here): callbacks that the stand-in
 * ad views never call, since they never load an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
