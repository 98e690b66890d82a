package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest (Google Mobile Ads SDK): the request that a load is made with.
 */
public class AdRequest {
    /** AdMob's error code for a request that no ad filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
