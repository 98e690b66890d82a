/*
 * Turns an AdMob interstitial unit id into a named Firebase analytics event. InterstitialMediator
 * creates one of these from its context each time its AdMob ad loads or closes, and passes in its
 * AdMob unit id. That id is compared against string resources to choose the event name. Each call
 * logs at most one event, always with an empty Bundle.
 */
package app.ads.interstitial;

import android.content.Context;
import android.os.Bundle;

import util.Logger;
import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

public class AdmobEventLogger {
    /**
     * Used only to read the unit-id string resources. Each branch calls getString again instead of
     * caching the values.
     */
    public Context context;

    public AdmobEventLogger(Context context) {
        this.context = context;
    }

    /**
     * Checks the id against five resources in order and logs the first match. For example, an id
     * equal to admob_interstitial_insta_saver_id fails the first two tests and logs
     * int_load_insta_saver. An id matching none of them gets only the debug line, and a null id
     * throws NullPointerException at the first equals call.
     */
    public void logAdmobLoad(String unitId) {
        Logger.debug("FirebaseEvent", "ID : " + unitId);
        if (unitId.equals(context.getString(R.string.admob_interstitial_fb_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_load_fb_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_whatsapp_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_load_whatsapp_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_insta_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_load_insta_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_notification_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_load_notification_screen", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_set_wallpaper_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_load_set_wallpaper", params_message);
        }
    }

    /**
     * Does the same five-way match as logAdmobLoad, but with the int_close_ prefix and without the
     * debug line. Unmatched ids log nothing.
     */
    public void logAdmobClose(String unitId) {
        if (unitId.equals(context.getString(R.string.admob_interstitial_fb_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_close_fb_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_whatsapp_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_close_whatsapp_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_insta_saver_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_close_insta_saver", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_notification_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_close_notification_screen", params_message);
        } else if (unitId.equals(context.getString(R.string.admob_interstitial_set_wallpaper_id))) {
            Bundle params_message = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("int_close_set_wallpaper", params_message);
        }
    }
}
