package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the AdMob request that interstitial loads are made with.
 */
public class AdRequestBuilder {

    public AdRequest build(Context context) {
        return new AdRequest.Builder().build();
    }
}
