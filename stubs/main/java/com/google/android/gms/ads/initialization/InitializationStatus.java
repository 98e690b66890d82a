package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's InitializationStatus (Google Mobile Ads SDK): what MobileAds.initialize
 * reports when it is done.
 */
public interface InitializationStatus {
}
