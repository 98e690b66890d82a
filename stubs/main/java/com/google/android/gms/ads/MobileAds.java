package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for AdMob's MobileAds (Google Mobile Ads SDK). Initialising has no adapters to start,
 * so it completes at once; the request configuration is kept for later requests.
 */
public class MobileAds {
    public static InitializationStatus initializationStatus;
    public static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initializationStatus = new InitializationStatus() {
            @Override
            public String toString() {
                return "InitializationStatus: no adapters";
            }
        };
        if (listener != null) {
            listener.onInitializationComplete(initializationStatus);
        }
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
