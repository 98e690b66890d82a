package com.ads.banner;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner loader (AdMob or Audience Network banners, by mediation). No ad
 * network fills here, so there is never a banner view: getAdView() returns null.
 */
public class AdBannerLoader {
    public final Context context;
    public final String admobId;
    public final String fbId;
    public final String mediation;
    public View adView;

    public AdBannerLoader(Context context, String admobId, String fbId, String mediation) {
        this.context = context;
        this.admobId = admobId;
        this.fbId = fbId;
        this.mediation = mediation;
    }

    public View getAdView() {
        return adView;
    }
}
