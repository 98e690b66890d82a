package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's older InterstitialAd (Google Mobile Ads SDK). No ad network is reachable
 * here, so every load ends at once in the listener's onAdFailedToLoad with "no fill", and the ad
 * never becomes loaded.
 */
public class InterstitialAd {
    public Context context;
    public String adUnitId;
    public AdListener adListener;
    public boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = false;
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad when one is loaded; as none ever is, it opens nothing. */
    public void show() {
        if (loaded && adListener != null) {
            adListener.onAdOpened();
        }
    }
}
