package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's InterstitialAd (Facebook Audience Network SDK). No ad network
 * is reachable here, so every load ends at once in the listener's onError with "no fill", and the
 * ad never becomes loaded.
 */
public class InterstitialAd implements Ad {
    public final Context context;
    public final String placementId;
    public boolean loaded = false;
    public boolean destroyed = false;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public interface InterstitialLoadAdConfig {
        InterstitialAdListener getAdListener();
    }

    public class InterstitialAdLoadConfigBuilder {
        public InterstitialAdListener adListener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            final InterstitialAdListener listener = adListener;
            return new InterstitialLoadAdConfig() {
                @Override
                public InterstitialAdListener getAdListener() {
                    return listener;
                }
            };
        }
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        loaded = false;
        if (config.getAdListener() != null) {
            config.getAdListener().onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill for " + placementId));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Shows the ad when one is loaded; as none ever is, it shows nothing and returns false. */
    public boolean show() {
        return loaded && !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
