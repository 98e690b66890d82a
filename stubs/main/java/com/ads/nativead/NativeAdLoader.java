package com.ads.nativead;

import android.content.Context;

/**
 * Stand-in for the ad SDK's NativeAdLoader (AdMob or Audience Network native ads). No ad network
 * fills here, so the load fails at once through the listener's onAdFailed.
 */
public class NativeAdLoader {
    public final Context context;
    public final int showCount;
    public final String admobId;
    public final String fbId;
    public final NativeAdListener listener;

    public NativeAdLoader(Context context, int showCount, String admobId, String fbId, NativeAdListener listener) {
        this.context = context;
        this.showCount = showCount;
        this.admobId = admobId;
        this.fbId = fbId;
        this.listener = listener;
        listener.onAdFailed("native_failed_");
    }
}
