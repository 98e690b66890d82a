/*
 * Maps a Facebook Audience Network interstitial unit id to a Firebase analytics event name.
 * InterstitialMediator calls the load method from the Facebook onAdLoaded callback and the close
 * method on dismissal, passing its Facebook unit id each time. Four resources are matched, with no
 * notification-screen branch like the one the AdMob logger has.
 */
package app.ads.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

public class FacebookEventLogger {
    /**
     * Used only to look up the fb_interstitial_* string resources that both methods compare
     * against.
     */
    public Context context;

    public FacebookEventLogger(Context context) {
        this.context = context;
    }

    /**
     * The first matching resource wins and logs one fb_load_ event with an empty Bundle. For
     * example, the whatsapp saver id fails the first test and logs fb_load_whatsapp_saver.
     * Unmatched ids log nothing, and a null id throws at equals.
     */
    public void logFacebookLoad(String unitId) {
        if (unitId.equals(context.getString(R.string.fb_interstitial_fb_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_load_fb_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.fb_interstitial_whatsapp_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_load_whatsapp_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.fb_interstitial_insta_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_load_insta_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.fb_interstitial_set_wallpaper_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_load_set_wallpaper", params_message);
        }
    }

    /**
     * Mirrors logFacebookLoad branch for branch, using fb_close_ event names.
     */
    public void logFacebookClose(String unitId) {
        if (unitId.equals(context.getString(R.string.fb_interstitial_fb_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_close_fb_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.fb_interstitial_whatsapp_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_close_whatsapp_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.fb_interstitial_insta_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_close_insta_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.fb_interstitial_set_wallpaper_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("fb_close_set_wallpaper", params_message);
        }
    }
}
