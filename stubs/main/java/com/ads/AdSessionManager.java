package com.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's AdSessionManager: starts the ad session of this launch.
 */
public class AdSessionManager {
    public final Context context;
    public final boolean sessionStarted;

    public AdSessionManager(Context context, boolean start) {
        this.context = context;
        this.sessionStarted = start;
        Log.d("AdSessionManager", "ad session started: " + start);
    }
}
