package app.ads.interstitial;

import android.view.View;

public interface AdEventListener {
    void onAdLoaded(View view);
    void onAdFailed(String e);
    void onShowFailed(String e);
    void onLinkError(String e);
    void onAdClicked();
    void onAdClosed();
}
