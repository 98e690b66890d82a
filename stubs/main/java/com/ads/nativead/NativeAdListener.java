package com.ads.nativead;

/**
 * Stand-in for the ad SDK's NativeAdListener: each callback names the event that happened.
 */
public interface NativeAdListener {
    void onAdClicked(String string);

    void onAdLoaded(String string);

    void onAdFailed(String string);
}
