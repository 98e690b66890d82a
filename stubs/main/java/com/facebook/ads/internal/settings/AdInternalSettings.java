package com.facebook.ads.internal.settings;

/**
 * Stand-in for Audience Network's AdInternalSettings (Facebook Audience Network SDK): test mode.
 */
public class AdInternalSettings {
    public static boolean testMode;

    public static void setTestMode(boolean testMode) {
        AdInternalSettings.testMode = testMode;
    }
}
