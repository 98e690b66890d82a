package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (Google Mobile Ads SDK): the callbacks that an interstitial
 * reports through. Each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
