package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError (Facebook Audience Network SDK).
 */
public class AdError {
    /** Audience Network's code for a request that no ad filled. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    public final int errorCode;
    public final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
