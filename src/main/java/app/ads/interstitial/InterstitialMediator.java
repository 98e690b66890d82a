/*
 * Shows an interstitial by mediating between an AdMob ad, a Facebook Audience Network ad and an
 * in-house InterstitialAdDisplay, in an order chosen by mediationTag. The constructor starts
 * loading only the first option, and load-failure callbacks then load the next one in line. showAd
 * and isAdsAvailable inspect only what has loaded so far, so calling them early falls through to
 * later options or to onDismissed. Closes, show errors and empty-handed showAd calls report
 * through callback.onDismissed. The AdMob and Facebook display callbacks set
 * MyApplication.sessionState to "0" while an ad is shown and "1" afterwards.
 */
package app.ads.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.ads.AdRequestBuilder;
import util.Logger;
import com.example.mbitwallpaper.MyApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialMediator {
    public Context context;
    public String admobUnitId;
    public String fbUnitId;
    /**
     * Sets the order: 0 is AdMob then own, 1 is Facebook then own, 2 is AdMob then Facebook then
     * own, 3 is Facebook then AdMob then own, and 4 is own only. Any other value loads nothing,
     * and showAd then does nothing, not even onDismissed.
     */
    public int mediationTag;
    /**
     * Receives onDismissed after a shown ad closes, after an own-ad show or link error, and when
     * showAd finds nothing ready.
     */
    public AdDismissListener callback;
    /**
     * Set only by loadAdmob, which the constructor calls for tags 0 and 2 and the Facebook error
     * callback calls for tag 3.
     */
    public com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Replaced on each loadFacebook call, and destroyed and nulled when a shown Facebook ad is
     * dismissed. Later showAd calls then fall through to the next option until loadFacebook runs
     * again.
     */
    public InterstitialAd fbInterstitial;

    /**
     * Called from the load-failure callbacks to install the last fallback. It returns the same
     * instance it stores.
     */
    public InterstitialAdDisplay setOwnInterstitial(InterstitialAdDisplay ownInterstitial) {
        this.ownInterstitial = ownInterstitial;
        return ownInterstitial;
    }

    /**
     * Created in the constructor for tag 4, or when a failure chain reaches its end. It is always
     * built with adListener, so its events come back to this mediator.
     */
    public InterstitialAdDisplay ownInterstitial;

    /**
     * Receives events from the own interstitial. Because it is a field initializer, it already
     * exists when the constructor body passes it to InterstitialAdDisplay for tag 4. Close, show
     * failure and link error end the show through onDismissed. A load failure only logs and leaves
     * the decision to showAd.
     */
    public AdEventListener adListener=new AdEventListener() {
        @Override
        public void onAdLoaded(View view) {
            Logger.debug("IntMediation", "Our Int OnAdLoaded");
        }

        @Override
        public void onAdFailed(String error) {
            Logger.debug("IntMediation", "ourIntAdFailedToLoad");
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_failed_to_load", params_message);

        }

        @Override
        public void onAdClosed() {
            Logger.debug("IntMediation", "ourIntAdClose");
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_close", params_message);
            getCallback().onDismissed();
        }

        @Override
        public void onAdClicked() {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_click", params_message);
        }
        @Override
        public void onShowFailed(String error){
            Logger.debug("IntMediation", "ourIntAdOpenError");
            Bundle params_message = new Bundle();
            // The error text is attached under int_error so the analytics event carries the
            // reason. onLinkError does the same under its own event name.
            params_message.putString("int_error", error);
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_open_error", params_message);
            getCallback().onDismissed();
        }
        @Override
        public void onLinkError(String error){
            Bundle params_message = new Bundle();
            params_message.putString("int_error", error);
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_click_error", params_message);
            getCallback().onDismissed();
        }

    };

    /**
     * Holds the result of the last isAdsAvailable call and starts out false.
     */
    public boolean adsAvailable =false;

    /**
     * Fields are assigned before the switch because the load methods and their callbacks read
     * them. For example, tag 3 calls loadFacebook here, and loadAdmob runs only if Facebook's
     * onError fires later.
     */
    public InterstitialMediator(Context context, String admobUnitId, String fbUnitId, int mediationTag, AdDismissListener callback) {
        this.context        = context;
        this.admobUnitId    = admobUnitId;
        this.fbUnitId       = fbUnitId;
        this.mediationTag        = mediationTag;
        this.callback       = callback;
        Logger.debug("IntMediation","Mediation Flag : "+mediationTag);
        switch (mediationTag) {
            case 0:
            case 2:
                loadAdmob();
                break;
            case 1:
            case 3:
                loadFacebook();
                break;
            case 4:
                // Tag 4 builds the own interstitial at once because no network load comes before
                // it.
                ownInterstitial = new InterstitialAdDisplay(this.context, adListener);
                break;
        }
    }

    /**
     * Creates a fresh AdMob InterstitialAd, sets the unit id, attaches the listener, then requests. Any exception is
     * printed and swallowed, leaving admobInterstitial as far as setup got.
     */
    public void loadAdmob() {
        try {
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            admobInterstitial.setAdUnitId(admobUnitId);
            // onAdOpened() sets sessionState to "0" and onAdClosed() sets it back to "1", the same pair the Facebook
            // displayed and dismissed callbacks write.
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    MyApplication.sessionState = "0";
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A new logger is built from the mediator's context for each event, mapping
                    // this mediator's AdMob unit id to its load event.
                    new AdmobEventLogger(getContext()).logAdmobLoad(getAdmobUnitId());
                    Logger.debug("IntMediation", "Admob OnAdLoaded");
                }

                // Unlike the other overrides here, onAdClosed() does not call super. It logs the close,
                // restores sessionState and ends the show through onDismissed.
                @Override
                public void onAdClosed() {
                    MyApplication.sessionState = "1";
                    new AdmobEventLogger(getContext()).logAdmobClose(getAdmobUnitId());
                    getCallback().onDismissed();
                    Logger.debug("IntMediation", "Admob onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    super.onAdFailedToLoad(loadError);
                    Logger.debug("IntMediation", "Admob onAdFailedToLoad : "+getMediationTag());
                    // Only tag 2 has Facebook after AdMob. Tags 0 and 3 go straight to the own
                    // interstitial, which is the final option for tag 3 because its Facebook load
                    // had already failed.
                    if (getMediationTag() == 2) {
                        loadFacebook();
                    } else {
                        setOwnInterstitial(new InterstitialAdDisplay(getContext(), adListener));
                    }
                }
            });
            // Must follow setAdListener so that load results reach the listener above. requestAd
            // builds the request with AdRequestBuilder and the context.
            requestAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFacebook() {
        // Destroys any previous Facebook ad before creating the next, so the old instance is not
        // dropped without destroy.
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
        fbInterstitial = new InterstitialAd(context, fbUnitId);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            // Mirrors the onAdFailedToLoad fallback: tag 3 moves on to loadAdmob and every other tag goes to the
            // own interstitial. Tag 2 reaches here only after admobInterstitial failed, so it
            // stops at own.
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug("IntMediation", "FB onError");
                if (getMediationTag() == 3) {
                    loadAdmob();
                } else {
                    setOwnInterstitial(new InterstitialAdDisplay(getContext(), adListener));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                new FacebookEventLogger(getContext()).logFacebookLoad(getFbUnitId());
                Logger.debug("IntMediation", "FB onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                MyApplication.sessionState = "0";
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                MyApplication.sessionState = "1";
                Logger.debug("IntMediation", "FB onInterstitialDismissed");
                new FacebookEventLogger(getContext()).logFacebookClose(getFbUnitId());
                // Destroy runs before the field is cleared, through the getter. Afterwards showAd
                // and isAdsAvailable see null and fall back until loadFacebook runs again.
                getFbInterstitial().destroy();
                setFbInterstitial(null);
                getCallback().onDismissed();
            }
            @Override
            public void onLoggingImpression(Ad ad) { }
        };
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                fbInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        fbInterstitial.loadAd(loadAdConfig);
    }

    /**
     * Picks the first ready ad in the tag's order and shows it, or calls onDismissed directly when
     * none is ready. A Facebook ad counts as ready when isAdLoaded is true and isAdInvalidated is
     * false.
     */
    public void showAd() {
        Logger.debug("IntMediation", "Mediation Tag in Show : " + mediationTag);

        switch (mediationTag) {
            case 0:
                // admob
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else if(ownInterstitial != null && ownInterstitial.isAdLoaded()) {
                    ownInterstitial.showDialog();
                } else {
                    getCallback().onDismissed();
                }
                break;
            case 1:
                // facebook -> own
                try {
                    // The invalidation check runs only if the loaded check passed, and if it
                    // throws, the earlier verdict stands. For example, a loaded but invalidated ad
                    // gives false, so the own ad is tried next.
                    boolean fbReady = false;
                    try {
                        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                            fbReady = true;
                        }
                    } catch (Exception e) {
                        // a failed check still counts as loaded
                        fbReady = true;
                        e.printStackTrace();
                    }
                    try {
                        if (fbReady) {
                            if (fbInterstitial != null && fbInterstitial.isAdInvalidated()) {
                                fbReady = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // fbReady turns true only after fbInterstitial was seen non-null in the checks
                    // above.
                    if (fbReady) {
                        fbInterstitial.show();
                    } else {
                        try {
                            if(ownInterstitial != null && ownInterstitial.isAdLoaded()) {
                                ownInterstitial.showDialog();
                            } else {
                                getCallback().onDismissed();
                            }
                        } catch (Exception e) {
                            getCallback().onDismissed();
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any exception left over, such as one thrown by fbInterstitial.show(), still
                    // ends in onDismissed, so the caller gets a result.
                    getCallback().onDismissed();
                    e.printStackTrace();
                }
                break;
            case 2:
                // admob -> facebook -> own
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else {
                    try {
                        boolean fbReady = false;
                        try {
                            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                                fbReady = true;
                            }
                        } catch (Exception e) {
                            fbReady = true;
                            e.printStackTrace();
                        }
                        try {
                            if (fbReady) {
                                if (fbInterstitial != null && fbInterstitial.isAdInvalidated()) {
                                    fbReady = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fbReady) {
                            fbInterstitial.show();
                        } else {
                            try {
                                if(ownInterstitial != null && ownInterstitial.isAdLoaded()) {
                                    ownInterstitial.showDialog();
                                } else {
                                    getCallback().onDismissed();
                                }
                            } catch (Exception e) {
                                getCallback().onDismissed();
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        getCallback().onDismissed();
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                // facebook -> admob -> own
                try {
                    boolean fbReady = false;
                    try {
                        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                            fbReady = true;
                        }
                    } catch (Exception e) {
                        fbReady = true;
                        e.printStackTrace();
                    }
                    try {
                        if (fbReady) {
                            if (fbInterstitial != null && fbInterstitial.isAdInvalidated()) {
                                fbReady = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fbReady) {
                        fbInterstitial.show();
                    } else {
                        try {
                            // AdMob's show sits inside this inner try, so an exception from it
                            // also leads to onDismissed.
                            if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                                admobInterstitial.show();
                            } else if(ownInterstitial != null && ownInterstitial.isAdLoaded()) {
                                ownInterstitial.showDialog();
                            } else {
                                getCallback().onDismissed();
                            }
                        } catch (Exception e) {
                            getCallback().onDismissed();
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    getCallback().onDismissed();
                    e.printStackTrace();
                }
                break;
            case 4:
                //own
                if(ownInterstitial != null && ownInterstitial.isAdLoaded()) {
                    ownInterstitial.showDialog();
                } else {
                    getCallback().onDismissed();
                }
                break;
        }
    }

    /**
     * Loads a fresh request into the current AdMob instance. It does nothing while
     * admobInterstitial is null, and any exception is printed and swallowed.
     */
    public void requestAd() {
        try {
            if (admobInterstitial != null) {
                admobInterstitial.loadAd(new AdRequestBuilder().build(getContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a network ad is ready for the current tag, using showAd's readiness rules,
     * and stores the answer in adsAvailable. The own interstitial is never counted, so tags 0 to 3
     * can return false even when showAd would show the own ad.
     */
    public boolean isAdsAvailable() {
        Logger.debug("IntMediation", "isAdsAvailable Mediation Tag : " + mediationTag);
        switch (mediationTag) {
            case 0:
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    adsAvailable = true;
                } else {
                    adsAvailable = false;
                }
                Logger.debug("IntMediation", "isAdsAvailable : " + adsAvailable);
                break;
            case 1:
                boolean fbReady = false;
                try {
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                        fbReady = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fbReady = true;
                }
                try {
                    if (fbReady) {
                        if (fbInterstitial != null && fbInterstitial.isAdInvalidated()) {
                            fbReady = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (fbReady) {
                        adsAvailable = true;
                    } else {
                        adsAvailable = false;
                    }
                } catch (Exception e) {
                    adsAvailable = false;
                    e.printStackTrace();
                }
                Logger.debug("IntMediation", "isAdsAvailable : " + adsAvailable);
                break;
            case 2:
                // Tag 2 is true if AdMob is loaded, or else if Facebook passes the
                // loaded-and-not-invalidated check. For example, AdMob not loaded with Facebook
                // loaded and valid gives true.
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    adsAvailable = true;
                } else {
                    boolean fbFallbackReady = false;
                    try {
                        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                            fbFallbackReady = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fbFallbackReady = true;
                    }
                    try {
                        if (fbFallbackReady) {
                            if (fbInterstitial != null && fbInterstitial.isAdInvalidated()) {
                                fbFallbackReady = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fbFallbackReady) {
                            adsAvailable = true;
                        } else {
                            adsAvailable = false;
                        }
                    } catch (Exception e) {
                        adsAvailable = false;
                    }
                }
                Logger.debug("IntMediation", "isAdsAvailable : " + adsAvailable);
                // admob -> facebook
                break;
            case 3:
                // facebook -> admob
                boolean fbFirstReady = false;
                try {
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                        fbFirstReady = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fbFirstReady = true;
                }
                try {
                    if (fbFirstReady) {
                        if (fbInterstitial != null && fbInterstitial.isAdInvalidated()) {
                            fbFirstReady = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // AdMob is consulted only when Facebook is not ready, the same order showAd
                    // uses for tag 3.
                    if (fbFirstReady) {
                        adsAvailable = true;
                    } else {
                        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                            adsAvailable = true;
                        } else {
                            adsAvailable = false;
                        }
                    }
                } catch (Exception e) {
                    adsAvailable = false;
                }
                Logger.debug("IntMediation", "isAdsAvailable : " + adsAvailable);
                break;
            // Nothing is checked, so tag 4 returns whatever an earlier call stored, which is false
            // if none did.
            case 4:
                //own
                break;
        }
        return adsAvailable;
    }

    /**
     * The anonymous listeners read fields through these getters, so they see the values current
     * when a callback fires.
     */
    public Context getContext() {
        return context;
    }

    public String getAdmobUnitId() {
        return admobUnitId;
    }

    public String getFbUnitId() {
        return fbUnitId;
    }

    public int getMediationTag() {
        return mediationTag;
    }

    public AdDismissListener getCallback() {
        return callback;
    }

    public InterstitialAd getFbInterstitial() {
        return fbInterstitial;
    }

    /**
     * Used by the Facebook dismissal callback to clear the field after destroy. It returns the
     * value it stored.
     */
    public InterstitialAd setFbInterstitial(InterstitialAd fbInterstitial) {
        this.fbInterstitial = fbInterstitial;
        return fbInterstitial;
    }

}
