/*
 * Launch screen that either goes straight to HomeActivity or loads an interstitial first, based on
 * string settings in preferences, with a delayed fallback that goes to HomeActivity when nothing
 * else has. Three routes share the static flags redirected and interstitialShown: the direct path,
 * the ad listener and the delayed runnable. onCreate clears both flags. The first route to set
 * redirected starts HomeActivity and the others skip. A "details" extra on the launch intent is
 * passed on to HomeActivity on every route that can see it. While resumed, the screen also listens
 * for local broadcasts and subscribes to a messaging topic once registration completes.
 */
package com.example.mbitwallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdRequestBuilder;
import app.notification.NotificationHelper;
import util.Logger;
import util.PrefsHelper;

import com.example.mbitwallpaper.MyApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

public class SplashActivity extends AppCompatActivity {

    public BroadcastReceiver fcmReceiver;
    /**
     * These flags are static, so they outlive a single instance; onCreate resets them so each
     * launch starts clear.
     */
    public static boolean interstitialShown;
    public static boolean redirected;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setRedirected(false);
        setInterstitialShown(false);

        // Created here but registered only between onResume and onPause.
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // When registration completes, the app subscribes to the "global" topic; a
                    // push message is only logged.
                    if (intent.getAction().equals("registrationComplete")) {
                        Logger.debug("FCM", "Subscribe Call");
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                    } else if (intent.getAction().equals("pushNotification")) {
                        Logger.debug("FCM", " " + intent.getStringExtra("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        startSplashFlow();

    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().showThemeInterstitial();

        try {
            // Both actions share one receiver, which onPause unregisters, so broadcasts arrive
            // only while this screen is in front. Pending notifications are cancelled here too.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(fcmReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(fcmReceiver, new IntentFilter("pushNotification"));
            NotificationHelper.cancelNotifications(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("UnityError", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmReceiver);
    }

    public final void startSplashFlow() {
        try{
            // When intAdDisplay is false, nothing in this block starts anything, so the delayed
            // runnable below is the only way out.
            if (MyApplication.intAdDisplay){
                // Opened from a notification: the notification interstitial setting decides, and
                // "off" in any letter case skips the ad.
                if (getIntent().hasExtra("details")){
                    String notification_data=getIntent().getStringExtra("details");
                    String notificationAdValue=PrefsHelper.getInstance(SplashActivity.this).getString("tag_mbit_social_downloader_int_notification","off");
                    if (notificationAdValue.equalsIgnoreCase("off")){
                        // Both flags are set before HomeActivity starts, so the delayed runnable
                        // does nothing later.
                        setRedirected(true);
                        setInterstitialShown(true);
                        startActivity(new Intent(SplashActivity.this,HomeActivity.class).putExtra("details",notification_data));
                    }else {
                        loadInterstitial(getString(R.string.admob_interstitial_notification_id));
                    }

                }else{
                    // Here the setting acts as a repeat count rather than a switch. With the
                    // default "0", a counter of 0 is not below 0, so the ad loads on every launch.
                    String splashAdValue=PrefsHelper.getInstance(SplashActivity.this).getString("tag_mbit_social_downloader_int_splash","0");
                    if (splashAdValue.equalsIgnoreCase("off")){
                        setRedirected(true);
                        setInterstitialShown(true);
                        startActivity(new Intent(SplashActivity.this,HomeActivity.class));

                    }else {
                        // The splash interstitial is only shown once every configured number of sessions
                        int repeatCounter=Integer.parseInt(PrefsHelper.getInstance(SplashActivity.this).getString("tag_session_splash_int_ads","0"));
                        // With a stored value of 3, the first three launches raise the counter
                        // 0→1→2→3 and skip the ad. The fourth finds it reached (or passed, after
                        // the value was lowered), resets it to 0 and loads the ad. A non-numeric
                        // value other than "off" throws, so only the timeout redirects.
                        int total_count=Integer.parseInt(splashAdValue);
                        if (repeatCounter<total_count){
                            repeatCounter+=1;
                            PrefsHelper.getInstance(SplashActivity.this).saveString("tag_session_splash_int_ads",String.valueOf(repeatCounter));

                            setRedirected(true);
                            setInterstitialShown(true);
                            startActivity(new Intent(SplashActivity.this,HomeActivity.class));
                        }else {
                            PrefsHelper.getInstance(SplashActivity.this).saveString("tag_session_splash_int_ads","0");
                            loadInterstitial(getString(R.string.admob_interstitial_splash_id));
                        }

                    }
                }

            }
        }catch(Exception e){
            Logger.debug("Splash","Error : "+e.getMessage());
            e.printStackTrace();
        }

        // Fallback delay in milliseconds. A non-numeric stored value leaves it at 10000.
        int waitingTime = 10000;
        try{
            waitingTime = Integer.parseInt(PrefsHelper.getInstance(SplashActivity.this).getString("tag_mbit_social_downloader_splash_waiting_time","10000"));
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        Logger.debug("AdsSplash","Waiting Time : "+waitingTime);
        // new Handler() posts to the looper of the current thread, here the main thread. The
        // runnable redirects only if no ad has been shown and no route has launched yet. Once an
        // ad loads, interstitialShown stays true, and leaving the screen depends on the ad's close
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInterstitialShown() && !isRedirected()){
                    setRedirected(true);
                    Logger.debug("AdsSplash","postDelayed call and redirect");
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    if (getIntent().hasExtra("details")){
                        intent.putExtra("details",getIntent().getStringExtra("details"));
                    }
                    startActivity(intent);
                }else{
                    Logger.debug("AdsSplash","postDelayed call but not redirect");
                }
            }
        },waitingTime);

    }

    /**
     * Builds a new InterstitialAd for the given unit id. Its listener decides the exit: a loaded
     * ad is shown, and a close or a load failure starts HomeActivity if no route has yet.
     */
    public void loadInterstitial(String id){
        try{
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // redirected stops HomeActivity from starting a second time when the timeout
                    // or another callback has already started it.
                    if (!isRedirected()){
                        setRedirected(true);
                        Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                        if (getIntent().hasExtra("details")){
                            Logger.debug("AdsSplash","onAdClosed Notification");
                            intent.putExtra("details",getIntent().getStringExtra("details"));
                            // Separate analytics event names tell notification launches apart from
                            // normal ones; the same split applies to failures and loads.
                            MyApplication.getInstance().logFirebaseEvent("int_close_notification_screen",new Bundle());
                        }else{
                            Logger.debug("AdsSplash","onAdClosed Splash");
                            MyApplication.getInstance().logFirebaseEvent("int_splash_close",new Bundle());
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    // A load failure before the timeout redirects at once instead of waiting out
                    // the delay.
                    if (!isRedirected()){
                        setRedirected(true);
                        Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                        if (getIntent().hasExtra("details")){
                            Logger.debug("AdsSplash","int_failed_notification_screen");
                            intent.putExtra("details",getIntent().getStringExtra("details"));
                            MyApplication.getInstance().logFirebaseEvent("int_failed_notification_screen",new Bundle());
                        }else{
                            Logger.debug("AdsSplash","int_failed_splash");
                            MyApplication.getInstance().logFirebaseEvent("int_failed_splash",new Bundle());
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // After a redirect the ad is not shown. Otherwise interstitialShown is set
                    // before show(), so the delayed runnable no longer competes for the exit.
                    if (!isRedirected()) {
                        setInterstitialShown(true);
                        if (getIntent().hasExtra("details")) {
                            MyApplication.getInstance().logFirebaseEvent("int_load_notification_screen", new Bundle());
                            Logger.debug("AdsSplash", "OnAdLoaded Notification");
                        } else {
                            MyApplication.getInstance().logFirebaseEvent("int_splash_load", new Bundle());
                            Logger.debug("AdsSplash", "OnAdLoaded Splash");
                        }
                        interstitialAd.show();
                    }
                }
            });
            try{
                // If loadAd throws, neither flag changes, so the delayed runnable becomes the
                // exit.
                interstitialAd.loadAd(new AdRequestBuilder().build(this));
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isInterstitialShown(){
        return interstitialShown;
    }

    /**
     * Static accessors over the shared flags; each setter returns the value it just stored.
     */
    public static boolean setInterstitialShown(boolean interstitialShown){
        SplashActivity.interstitialShown = interstitialShown;
        return interstitialShown;
    }

    public static boolean isRedirected(){
        return redirected;
    }

    public static boolean setRedirected(boolean redirected){
        SplashActivity.redirected = redirected;
        return redirected;
    }
}
