package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's LoadAdError (Google Mobile Ads SDK): why a load ended without an ad.
 */
public class LoadAdError {
    public final int code;
    public final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
