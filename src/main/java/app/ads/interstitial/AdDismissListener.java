package app.ads.interstitial;

public interface AdDismissListener {
    void onDismissed();

}
