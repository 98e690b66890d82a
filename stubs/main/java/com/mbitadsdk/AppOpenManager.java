package com.mbitadsdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the ad SDK's AppOpenManager (app-open ads). It is made for the application and
 * asks for an app-open ad at once; no ad network fills here, so none is ever shown and showCount
 * (the shows of this session) stays as the app sets it.
 */
public class AppOpenManager {
    public static int showCount;
    public final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
        Log.d("AppOpenManager", "app-open ad failed to load: no fill");
    }
}
