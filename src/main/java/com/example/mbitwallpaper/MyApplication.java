/*
 * Sets up the whole app process at launch: it points the save folder at the app's real external
 * files directory, decrypts a bundled URL config into preferences, and decides from stored launch
 * counters whether banner, interstitial, native and app-open ads may show in this session. It then
 * initialises Firebase, the Mobile Ads SDK, Remote Config and Audience Network on a background
 * thread. Remote Config values are copied into preferences by applyRemoteConfig, and onCreate
 * reads them on the next launch; the first successful fetch is applied at once. Activities read
 * the static flags and call the ad helpers, which share the mediator fields and homeClickListener.
 */
package com.example.mbitwallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.ads.interstitial.AdDismissListener;
import app.ads.interstitial.InterstitialMediator;

import com.ads.AdSessionManager;
import com.ads.banner.AdBannerLoader;
import com.ads.nativead.NativeAdListener;
import com.ads.nativead.NativeAdLoader;
import util.FontUtils;
import util.Logger;
import util.PrefsHelper;
import com.example.mbitwallpaper.activity.ExitDialog;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.internal.settings.AdInternalSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;
import com.mbitadsdk.AppOpenManager;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate only after loadUrlConfig has run, so getInstance and getAppContext
     * return null or fail until then.
     */
    public static MyApplication instance;
    public static String bannerType;
    public static String bannerAdId;
    public static String bannerSingleOrScreenLoad;
    public static String singleBannerMediation;
    /**
     * These three flags stay false until the session gate in onCreate or applyRemoteConfig sets
     * them, so on a launch before the first config copy no ads of these types are enabled.
     */
    public static boolean bannerDisplay;
    public static boolean intAdDisplay;
    public static boolean nativeAdDisplay;

    public static File externalFilesDir = new File("/storage/emulated/0/Android/data/", "com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader/files");
    public static String folderName = "Acme All in one downloader";
    public static File saveDirectory = new File(externalFilesDir, folderName);
    /**
     * Holds the same location as saveDirectory as a string; onCreate recomputes both together so
     * they stay in step.
     */
    public static String saveDirectoryPath = String.valueOf(externalFilesDir) + File.separator + folderName;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Reset to "0" on every launch in onCreate.
     */
    public static String sessionState;
    /**
     * Raw ads-free thresholds as read from preferences: "off" disables that ad type, and a digit
     * string gives the number of launches to wait before it shows.
     */
    public static String bannerAdsFreeSession, intAdsFreeSession, nativeAdsFreeSession;
    public static String updateAction = "com.master.pkmaster.custom_action_app_update";
    /**
     * A weak reference, so the application object does not keep a finished activity from being
     * garbage collected.
     */
    public static WeakReference<Activity> currentActivityRef;
    public static String versionCode = "45";
    /**
     * Both defaults apply until the first-time flag is "1". After that they are parsed from
     * preferences, and a value that is not a number leaves the default in place.
     */
    public static int apiCallingTime = 60;
    public static int rateDialogShowCount = 5;
    /**
     * Parsed from the per-session display preference; a value that is not a number is stored as 0.
     */
    public static int appOpenDisplayCount;
    /**
     * Serves as both the on/off switch and the launch threshold for app-open ads, as the gate in
     * the background task shows.
     */
    public static String appOpenAdOnOff;


    public AdBannerLoader adViewBanner;
    public NativeAdLoader nativeAd;
    public InterstitialMediator exitInterstitial;
    public InterstitialMediator themeInterstitial;
    /**
     * Callers set this before calling showInterstitialAd or building the theme mediator. Its
     * onDismissed is read at the moment the ad closes, so the listener assigned last receives the
     * callback.
     */
    public AdDismissListener homeClickListener;
    public boolean initialized = true;
    public FirebaseRemoteConfig remoteConfig;

    public static int selectedCategoryIndex = 0;
    public static String currentScreen;
    public Dialog exitAdDialog;
    public int clickCount = 0;

    public void increaseClickCount() {
        clickCount++;
    }

    /**
     * Valid only after onCreate has assigned instance; earlier calls dereference null and throw.
     */
    public static Context getAppContext() {
        return MyApplication.instance.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static String instasaverName = "Instasaver";
    public static String facebookSaverName = "Facebooksaver";
    public static String whatsappSaverName = "Whatsapp Saver";

    /**
     * Adds the event name to the caller's bundle under a fixed key, so the passed bundle is
     * modified. Analytics is fetched lazily because the background task may not have stored it
     * yet. Any exception, including a null bundle, is printed and the event is dropped.
     */
    public void logFirebaseEvent(String eventName, Bundle bundle) {
        try {
            bundle.putString("beely_video_status_event_name", eventName);
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                this.firebaseAnalytics = firebaseAnalytics;
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded when the application starts.
        MultiDex.install(this);
    }

    /**
     * A null or empty mode is normalised to "0" and written back to the static field. Only mode
     * "1" builds one shared AdBannerLoader from the adaptive banner id, the fallback banner id and
     * the mediation setting; any other value leaves adViewBanner unchanged.
     */
    public void loadBannerAd(Context context) {
        try {
            if (bannerSingleOrScreenLoad == null || bannerSingleOrScreenLoad.equalsIgnoreCase("")) {
                bannerSingleOrScreenLoad = "0";
            }
            if (bannerSingleOrScreenLoad.equalsIgnoreCase("1")) {

                adViewBanner = new AdBannerLoader(context,
                        getString(R.string.admob_adptive_bnr_id_for_all),
                        getString(R.string.fb_banner_ad_id),
                        singleBannerMediation);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showExitInterstitial() {
        // Nothing happens unless interstitials passed the session gate. The exit preference
        // defaults to "off", so a missing value also disables this ad.
        if (intAdDisplay) {

            if (PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_exit", "off").equalsIgnoreCase("off")) {
                return;
            }
            // The mediator is built at most once per process; later calls find it non-null and do
            // nothing. The method itself never calls showAd.
            if (getInstance().exitInterstitial == null) {
                exitInterstitial = new InterstitialMediator(this,
                        getString(R.string.admob_interstitial_exit_id),
                        "", 0, new AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        // On dismissal, the close event is logged and the exit dialog is opened
                        // from the application context.
                        MyApplication.getInstance().logFirebaseEvent("close_exit_int_ad", new Bundle());
                        Logger.debug("AdTest", "Exit adIntClose : ");
                        try {
                            Intent intent = new Intent(MyApplication.this, ExitDialog.class);
                            // Starting an activity from a non-activity context requires
                            // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.this.startActivity(intent);
                        } catch (Exception ex) {
                            Logger.debug("AdTest", "Exit Ads : " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps an existing mediator whose ad is already available and returns early. Otherwise it
     * builds a new one, unless the home-click preference is "off".
     */
    public void showThemeInterstitial() {
        if (intAdDisplay) {
            if (themeInterstitial != null) {
                if (themeInterstitial.isAdsAvailable()) {
                    Logger.debug("IntMediation", "Ad Available For Theme Click");
                    return;
                } else {
                    Logger.debug("IntMediation", "Ad Not Available For Theme Click");
                }
            } else {
                Logger.debug("IntMediation", "Ads Object Null For Theme Click");
            }
            // The preference value is parsed as an int and passed to the mediator. For example,
            // "3" gives a mediator built with 3, and the default is "0". A value that is neither
            // "off" nor a number throws NumberFormatException, which is caught, so
            // themeInterstitial keeps its previous value.
            String mOnOffHomeClick = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_home_click_item", "0");
            Logger.debug("IntMediation", "tag_on_off_home_theme_click : " + mOnOffHomeClick);

            if (!mOnOffHomeClick.equalsIgnoreCase("off")) {
                try {
                    int mShowClickHome = Integer.parseInt(mOnOffHomeClick);
                    themeInterstitial = new InterstitialMediator(this,
                            getString(R.string.admob_interstitial_whatsapp_saver_id),
                            getString(R.string.fb_interstitial_whatsapp_saver_id),
                            mShowClickHome, new AdDismissListener() {
                        @Override
                        public void onDismissed() {
                            // Forwards the close to whatever homeClickListener holds at that time;
                            // a null listener throws here.
                            MyApplication.this.homeClickListener.onDismissed();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns its argument so the background task can store and pass the instance in one
     * expression.
     */
    public static FirebaseAnalytics setFirebaseAnalytics(MyApplication myApplication, FirebaseAnalytics firebaseAnalytics) {
        myApplication.firebaseAnalytics = firebaseAnalytics;
        return firebaseAnalytics;
    }

    public static AppOpenManager setAppOpenManager(AppOpenManager appOpenManager) {
        return appOpenManager;
    }

    /** A session count from the remote config; a value that is no number (e.g. "" or "on") counts as 0. */
    public static int sessionCount(String value) {
        // Only unsigned digit strings match, so "-1" or " 3" also give 0. A digit run beyond int
        // range still reaches parseInt and throws NumberFormatException.
        return value.matches("\\d+") ? Integer.parseInt(value) : 0;
    }

    public static String getFileName(String path) {
        // lastIndexOf returns -1 when there is no slash, so the whole string is returned. For
        // example, "/a/b/c.mp4" gives "c.mp4", and a trailing slash gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Returns null when no activity was ever set or when the referenced activity has been garbage
     * collected.
     */
    public static Activity getCurrentActivity() {
        WeakReference<Activity> weakReference = currentActivityRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return currentActivityRef.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    /**
     * Static accessors let the anonymous listeners in onCreate read and write the instance's
     * remoteConfig field.
     */
    public static FirebaseRemoteConfig getRemoteConfig(MyApplication myApplication) {

        return myApplication.remoteConfig;
    }

    public static FirebaseRemoteConfig setRemoteConfig(MyApplication myApplication, FirebaseRemoteConfig firebaseRemoteConfig) {

        myApplication.remoteConfig = firebaseRemoteConfig;
        return firebaseRemoteConfig;
    }

    /**
     * Requires nativeAdDisplay, a preference other than "off", and no existing loader, so the
     * loader is created at most once. The preference defaults to "2" and is parsed as an int; a
     * value that is not a number throws and is caught, leaving nativeAd null.
     */
    public void loadExitNativeAd() {
        try {

            if (nativeAdDisplay) {

                Logger.debug("RemoteConfige", "ExitNative : " + PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_native_exit", "2"));
                if (nativeAd == null) {
                    if (PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_native_exit", "2")
                            .equalsIgnoreCase("off")) {
                        return;
                    }

                    int mShowNative = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_native_exit", "2"));
                    nativeAd = new NativeAdLoader(this, mShowNative,
                            getString(R.string.admob_native_ad_id_for_exit),
                            getString(R.string.fb_native_ad_id_for_exit), new NativeAdListener() {
                        @Override
                        public void onAdClicked(String string) {
                            // All three callbacks log an event named from the loader's string plus
                            // "exit_screen", so they differ only by the prefix the loader passes.
                            MyApplication.getInstance().logFirebaseEvent(string + "exit_screen", new Bundle());
                        }

                        @Override
                        public void onAdLoaded(String string) {
                            MyApplication.getInstance().logFirebaseEvent(string + "exit_screen", new Bundle());
                        }

                        @Override
                        public void onAdFailed(String string) {
                            MyApplication.getInstance().logFirebaseEvent(string + "exit_screen", new Bundle());
                        }
                    });

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes a SHA digest of each signing certificate and Base64-encodes it with DEFAULT flags,
     * which end the output with a newline. With several signatures, each loop pass overwrites key,
     * so the last certificate wins. An empty signature array yields "", and any exception yields
     * null.
     */
    public static String getAppSignatureHash(Context context) {
        try {
            String key = "";
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is created on each pass, so earlier certificates do not feed into
                // the hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
            Logger.debug("HasKey", "key is : " + key);
            return key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every path ends with homeClickListener.onDismissed(), either directly or after the ad closes.
     * Callers put their continuation there, and the listener must not be null.
     */
    public void showInterstitialAd() {
        if (intAdDisplay) {
            if (themeInterstitial != null) {
                // The continuation then comes from the mediator's dismiss callback set in
                // showThemeInterstitial.
                themeInterstitial.showAd();
            } else {
                homeClickListener.onDismissed();
            }
        } else {
            homeClickListener.onDismissed();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This replaces the hard-coded path from the static initialisers with the real
        // app-specific directory.
        MyApplication.externalFilesDir = getExternalFilesDir(null);
        MyApplication.saveDirectory = new File(MyApplication.externalFilesDir, MyApplication.folderName);
        // The string path is rebuilt from the same directory, so both forms point to the same
        // folder.
        MyApplication.saveDirectoryPath = String.valueOf(MyApplication.externalFilesDir) + File.separator + MyApplication.folderName;

        /* --------- Load Urls From Json Start --------- */

        loadUrlConfig();

        /* --------- Load Urls From Json End --------- */


        instance = this;
        // loadUrlConfig above has already run, so it can only use this and not getInstance.
        sessionState = "0";
        // The first-time flag becomes "1" only in applyRemoteConfig after the first successful
        // fetch. On launches before that, this whole block is skipped, the defaults stay, and all
        // three ad flags remain false.
        if (PrefsHelper.getInstance(this).getString("tag_is_first_time_social_downloader", "0").equalsIgnoreCase("1")) {
            try {
                // Both parses share one try block, so if the first fails, the second is skipped
                // and both keep their current values.
                apiCallingTime = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_mbit_hd_wallpaper_api_calling_time", "60"));
                rateDialogShowCount = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_show_rate_dailog", "5"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Each value falls back to a fixed default or to the adaptive banner id resource when
            // the preference is missing.
            bannerType = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_admob_banner_type", "0");
            bannerAdId = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_admob_banner_id", getString(R.string.admob_adptive_bnr_id_for_all));
            bannerSingleOrScreenLoad = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_admob_banner_single_or_screen_wise_load", "0");
            singleBannerMediation = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_single_banner_mediation", "2");

            // Each ad type is shown only once the stored session count reaches its configured ads-free session count

//        ---------------------------- Banner --------------------------
            bannerAdsFreeSession = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_ads_free_session", "0");
            Logger.debug("BannerAds", "Banner Session : " + bannerAdsFreeSession);
            if (bannerAdsFreeSession.equalsIgnoreCase("off")) {
                bannerDisplay = false;
            } else {

                // A stored value that is neither "off" nor a number (e.g. "" for a key missing
                // from the remote config) counts as 0.
                int mBannerSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_session_banner_ads", "0"));
                int mBannerSessionPref2 = sessionCount(bannerAdsFreeSession);

                // Launch counting example: with threshold "3" and counter "0", launches one to
                // three show no banner and store 1, 2 and 3. The fourth launch sees 3 >= 3 and
                // enables banners.
                if (mBannerSessionPref >= mBannerSessionPref2) {
                    bannerDisplay = true;
                    if (mBannerSessionPref > mBannerSessionPref2) {
                        // Clamps a counter above the threshold down to it. For example, with
                        // counter 5 and threshold 2, it stores 2, so a later higher threshold
                        // counts on from 2.
                        PrefsHelper.getInstance(this).saveStringCommit("tag_session_banner_ads", String.valueOf(mBannerSessionPref2));
                    }
                } else {
                    bannerDisplay = false;
                    // The counter advances only while ads are still withheld, so it stops growing
                    // once the threshold is reached.
                    PrefsHelper.getInstance(this).saveStringCommit("tag_session_banner_ads", String.valueOf(mBannerSessionPref + 1));
                }

            }


//            ---------------------------- End Banner --------------------------

//            ---------------------------- Inter --------------------------
            intAdsFreeSession = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_ads_free_session", "0");
            Logger.debug("BannerAds", "Int Session : " + intAdsFreeSession);
            if (intAdsFreeSession.equalsIgnoreCase("off")) {
                intAdDisplay = false;
            } else {
                // Same gate as the banner with its own counter key, so each ad type counts
                // launches independently.
                int mIntSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_session_int_ads", "0"));
                int mIntSessionPref2 = sessionCount(intAdsFreeSession);
                if (mIntSessionPref >= mIntSessionPref2) {
                    intAdDisplay = true;
                    if (mIntSessionPref > mIntSessionPref2) {
                        PrefsHelper.getInstance(this).saveStringCommit("tag_session_int_ads", String.valueOf(mIntSessionPref2));
                    }
                } else {
                    intAdDisplay = false;
                    PrefsHelper.getInstance(this).saveStringCommit("tag_session_int_ads", String.valueOf(mIntSessionPref + 1));
                }

            }

//            ---------------------------- End Interstitial --------------------------
//            ---------------------------- Native Ad --------------------------
            nativeAdsFreeSession = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_native_ads_free_session", "0");
            Logger.debug("BannerAds", "Native Video Session : " + nativeAdsFreeSession);
            if (nativeAdsFreeSession.equalsIgnoreCase("off")) {
                nativeAdDisplay = false;
            } else {
                // The native counter follows the same rules: it increments while below the
                // threshold and is clamped when above it.
                int mNativeSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_session_native_ads", "0"));
                int mNativeSessionPref2 = sessionCount(nativeAdsFreeSession);
                if (mNativeSessionPref >= mNativeSessionPref2) {
                    nativeAdDisplay = true;
                    if (mNativeSessionPref > mNativeSessionPref2) {
                        PrefsHelper.getInstance(this).saveStringCommit("tag_session_native_ads", String.valueOf(mNativeSessionPref2));
                    }
                } else {
                    nativeAdDisplay = false;
                    PrefsHelper.getInstance(this).saveStringCommit("tag_session_native_ads", String.valueOf(mNativeSessionPref + 1));
                }

            }

//            ---------------------------- End Native Ad --------------------------
            try {
                // The manager is not kept in a field; an exception from its constructor is printed
                // and startup continues.
                AdSessionManager adSessionManager = new AdSessionManager(this, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Logger.debug("BannerAds", "isBannerDisplay : " + bannerDisplay);
        Logger.debug("BannerAds", "isIntDisplay : " + intAdDisplay);
        Logger.debug("BannerAds", "isNativeDisplay : " + nativeAdDisplay);

        // AsyncTask.execute runs this on a background executor, so onCreate returns and initFonts
        // runs before the SDKs are ready. This is why logFirebaseEvent fetches analytics lazily.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // FirebaseApp is initialised first, before the analytics and Remote Config
                    // instances are requested later in this task.
                    FirebaseApp.initializeApp(MyApplication.this);
                    setFirebaseAnalytics(MyApplication.this, FirebaseAnalytics.getInstance(MyApplication.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    MobileAds.initialize(MyApplication.this,
                            new OnInitializationCompleteListener() {

                                @Override
                                public void onInitializationComplete(InitializationStatus status) {
                                    Logger.debug("AdmobInitialise", "onInitializationComplete : " + MobileAds.getInitializationStatus().toString());
                                    // Test device ids are applied only after the Mobile Ads SDK
                                    // reports that initialisation is complete.
                                    MyApplication.this.setupAdmobTestDevices();
                                }
                            });

                    // The app-open gate runs only after a config copy exists. It uses the same
                    // counting pattern as the other ad types, with its own counter preference.
                    if (PrefsHelper.getInstance(MyApplication.this).getString("tag_is_first_time_social_downloader", "0").equalsIgnoreCase("1")) {
                        try {
                            // Resets the shared app-open show counter at every launch that passes
                            // the first-time check.
                            AppOpenManager.showCount = 0;
                            appOpenDisplayCount = Integer.parseInt(PrefsHelper.getInstance(MyApplication.this).getString("pref_how_many_time_display_during_app_seesion", "1"));
                        } catch (NumberFormatException nfe) {
                            appOpenDisplayCount = 0;
                            nfe.printStackTrace();
                        }

                        Logger.debug("AppOpenManager", "mHowManyTimeAppOpenDisplayDuringSession : " + appOpenDisplayCount);

                        appOpenAdOnOff = PrefsHelper.getInstance(MyApplication.this).getString("pref_app_open_ad_on_off", "0");
                        Logger.debug("AppOpenManager", "isAppOpenAdOn : " + appOpenAdOnOff);
                        if (appOpenAdOnOff.equalsIgnoreCase("off")) {
                            Logger.debug("AppOpenManager", "AppOpenAd Off");
                        } else {
                            Logger.debug("AppOpenManager", "AppOpenAd on");
                            // Example: with threshold "2" and counter "0", the first two launches
                            // store 1 and 2 without creating a manager. The third launch sees 2 >=
                            // 2 and creates the AppOpenManager.
                            int mAppOpenSessionPref = Integer.parseInt(PrefsHelper.getInstance(MyApplication.this).getString("pref_app_open_ad_session", "0"));
                            // The on/off preference doubles as the session threshold. Any value
                            // other than "off" is parsed as the number of launches to skip before
                            // app-open ads start; one that is not a number (e.g. "on") counts as 0.
                            int mAppOpenSessionPref2 = sessionCount(appOpenAdOnOff);

                            if (mAppOpenSessionPref >= mAppOpenSessionPref2) {
                                Logger.debug("AppOpenManager", "AppOpenAd Initilize");
                                if (mAppOpenSessionPref > mAppOpenSessionPref2) {
                                    PrefsHelper.getInstance(MyApplication.this).saveStringCommit("pref_app_open_ad_session", String.valueOf(mAppOpenSessionPref2));
                                }
                                // The manager is created only when the threshold is reached.
                                // setAppOpenManager just returns it, and this class keeps no
                                // reference.
                                setAppOpenManager(new AppOpenManager(MyApplication.this));
                            } else {
                                PrefsHelper.getInstance(MyApplication.this).saveStringCommit("pref_app_open_ad_session", String.valueOf(mAppOpenSessionPref + 1));
                                Logger.debug("AppOpenManager", "AppOpenAd Sesstion : " + mAppOpenSessionPref);
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

//                        ---------------------------- Check Remote Config --------------------------
                try {
                    // The singleton is stored on the instance because applyRemoteConfig reads
                    // values through the remoteConfig field.
                    setRemoteConfig(MyApplication.this, FirebaseRemoteConfig.getInstance());

                    getRemoteConfig(MyApplication.this).fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // A failed fetch is ignored, so preferences keep their previous
                            // values.
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Logger.debug("RemoteConfige",
                                        "Config params updated: " + updated);

                                // fetchAndActivate yields true only when newly fetched values were
                                // activated; otherwise nothing is copied, and preferences change
                                // only when the config did.
                                if (updated) {
                                    applyRemoteConfig();
                                }

                            }
                        }
                    });

                    try {

                        AudienceNetworkAds.initialize(MyApplication.this);
                        // Test mode is configured after Audience Network initialisation and only
                        // has an effect when logging is enabled.
                        configureAdTestMode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
//                        ---------------------------- Check Remote Config --------------------------

            }
        });

        initFonts();
    }

    public final String decryptAssetStream(InputStream in, Context context) throws Exception {
        // The Blowfish key is the Base64 SHA hash of the app's signing certificate
        String decryptionKey = getAppSignatureHash(context);
        // The key bytes include the trailing newline from the Base64 encoding. If the hash lookup
        // returned null, getBytes throws a NullPointerException, which reaches the caller.
        SecretKeySpec skeySpec = new SecretKeySpec(decryptionKey.getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        // The whole stream is read into one buffer sized by available(), and doFinal then decrypts
        // it in a single step, decoding the result as UTF-8.
        int size = in.available();
        byte[] buffer = new byte[size];
        in.read(buffer);

        byte[] decrypted = cipher.doFinal(buffer);
        return new String(decrypted, "UTF-8");
    }

    public final void loadUrlConfig() {
        try {
            // Expects a JSON object holding "v4" with baseUrl and AppId, and "v1" with baseUrl.
            // These are stored with saveString rather than the commit variant used elsewhere.
            String json = decryptAssetStream(getAssets().open("urls.mbit"), this);
            JSONObject obj = new JSONObject(json);

            JSONObject v4 = obj.getJSONObject("v4");
            String v4BaseUrl = v4.getString("baseUrl");
            String v4AppId = v4.getString("AppId");
            PrefsHelper.getInstance(MyApplication.this).saveString("pref_key_base_v4", v4BaseUrl);
            PrefsHelper.getInstance(MyApplication.this).saveString("wallpaper_id", v4AppId);


            // The v4 values are saved before v1 is read, so a missing v1 object throws after the
            // v4 preferences have already been stored. Every failure is logged and swallowed.
            JSONObject v1 = obj.getJSONObject("v1");
            String v1BaseUrl = v1.getString("baseUrl");
            PrefsHelper.getInstance(MyApplication.this).saveString("pref_key_base_v1", v1BaseUrl);
            Logger.error("urls", json);
        } catch (Exception e) {
            Logger.error("urls", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * This copies every remote-config value into PrefsHelper with synchronous commits. On the
     * very first copy it also recomputes the ad flags immediately, so the first session does not
     * have to wait for the next launch.
     */
    public void applyRemoteConfig() {
        // Called from the fetch listener, so it runs on the thread where the Task delivers its
        // result, after remoteConfig has been set.
        PrefsHelper appPref = PrefsHelper.getInstance(this);
        appPref.saveStringCommit("pref_fb_link_json", remoteConfig.getString("tag_mbit_fb_downloader_url"));
        Logger.error("sdsadsadsad", " tt> :" + remoteConfig.getString("tag_mbit_fb_downloader_url").toString());
        // The API calling time is stored under the preference key that onCreate parses, which
        // differs from the remote key name; a renamed key on either side breaks that link.
        appPref.saveStringCommit("tag_mbit_hd_wallpaper_api_calling_time", remoteConfig.getString("tag_mbit_social_downloader_api_calling_time"));
        appPref.saveStringCommit("tag_mbit_social_downloader_splash_waiting_time", remoteConfig.getString("tag_mbit_social_downloader_splash_waiting_time"));
        appPref.saveStringCommit("tag_mbit_social_downloader_show_rate_dailog", remoteConfig.getString("tag_mbit_social_downloader_show_rate_dailog"));

//                // new Remote Data
        appPref.saveStringCommit("tag_mbit_social_downloader_int_ads_free_session", remoteConfig.getString("tag_mbit_social_downloader_int_ads_free_session"));
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_ads_free_session", remoteConfig.getString("tag_mbit_social_downloader_banner_ads_free_session"));
        appPref.saveStringCommit("tag_mbit_social_downloader_native_ads_free_session", remoteConfig.getString("tag_mbit_social_downloader_native_ads_free_session"));

//                // Banner Data
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_home_screen", remoteConfig.getString("tag_mbit_social_downloader_banner_home_screen"));
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_set_wallpaper_screen", remoteConfig.getString("tag_mbit_social_downloader_banner_set_wallpaper_screen"));
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_fb_video_saver", remoteConfig.getString("tag_mbit_social_downloader_banner_fb_video_saver"));
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_insta_saver", remoteConfig.getString("tag_mbit_social_downloader_banner_insta_saver"));
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_whatsapp_saver", remoteConfig.getString("tag_mbit_social_downloader_banner_whatsapp_saver"));
        appPref.saveStringCommit("tag_mbit_social_downloader_banner_wallpaper_screen", remoteConfig.getString("tag_mbit_social_downloader_banner_wallpaper_screen"));

        appPref.saveStringCommit("tag_mbit_social_downloader_single_banner_mediation", remoteConfig.getString("tag_mbit_social_downloader_single_banner_mediation"));
        appPref.saveStringCommit("tag_mbit_social_downloader_admob_banner_type", remoteConfig.getString("tag_mbit_social_downloader_admob_banner_type"));
        appPref.saveStringCommit("tag_mbit_social_downloader_admob_banner_id", remoteConfig.getString("tag_mbit_social_downloader_admob_banner_id"));
        appPref.saveStringCommit("tag_mbit_social_downloader_admob_banner_single_or_screen_wise_load", remoteConfig.getString("tag_mbit_social_downloader_admob_banner_single_or_screen_wise_load"));

//                // Interstitial Data
        appPref.saveStringCommit("tag_mbit_social_downloader_int_notification", remoteConfig.getString("tag_mbit_social_downloader_int_notification"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_splash", remoteConfig.getString("tag_mbit_social_downloader_int_splash"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_set_wallpaper", remoteConfig.getString("tag_mbit_social_downloader_int_set_wallpaper"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_exit", remoteConfig.getString("tag_mbit_social_downloader_int_exit"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_whatsapp_saver_back", remoteConfig.getString("tag_mbit_social_downloader_int_whatsapp_saver_back"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_insta_saver_back", remoteConfig.getString("tag_mbit_social_downloader_int_insta_saver_back"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_fb_saver_back", remoteConfig.getString("tag_mbit_social_downloader_int_fb_saver_back"));
        appPref.saveStringCommit("tag_mbit_social_downloader_int_home_click_item", remoteConfig.getString("tag_mbit_social_downloader_int_home_click_item"));
        appPref.saveStringCommit("tag_mbit_social_downloader_native_exit", remoteConfig.getString("tag_mbit_social_downloader_native_exit"));
//                // End Interstitial Data
        appPref.saveStringCommit("pref_app_open_ad_on_off", remoteConfig.getString("pref_app_open_ad_on_off"));
        appPref.saveStringCommit("pref_how_many_time_display_during_app_seesion", remoteConfig.getString("pref_how_many_time_display_during_app_seesion"));
        // The flag is set to "1" before the recompute, so later fetches skip this branch and
        // onCreate handles the gating from the next launch on.
        if (appPref.getString("tag_is_first_time_social_downloader", "0").equalsIgnoreCase("0")) {
            appPref.saveStringCommit("tag_is_first_time_social_downloader", "1");

            try {
                AppOpenManager.showCount = 0;
                // The default here is "0", while the background task in onCreate defaults the same
                // preference to "1".
                appOpenDisplayCount = Integer.parseInt(PrefsHelper.getInstance(this).getString("pref_how_many_time_display_during_app_seesion", "0"));
            } catch (NumberFormatException nfe) {
                appOpenDisplayCount = 0;
                nfe.printStackTrace();
            }

            Logger.debug("AppOpenManager", "mHowManyTimeAppOpenDisplayDuringSession : " + appOpenDisplayCount);

            appOpenAdOnOff = PrefsHelper.getInstance(this).getString("pref_app_open_ad_on_off", "0");
            Logger.debug("AppOpenManager", "isAppOpenAdOn : " + appOpenAdOnOff);
            if (appOpenAdOnOff.equalsIgnoreCase("off")) {
                Logger.debug("AppOpenManager", "AppOpenAd Off");
            } else {
                Logger.debug("AppOpenManager", "AppOpenAd on");
                int mAppOpenSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("pref_app_open_ad_session", "0"));
                int mAppOpenSessionPref2 = sessionCount(appOpenAdOnOff);

                if (mAppOpenSessionPref >= mAppOpenSessionPref2) {
                    Logger.debug("AppOpenManager", "AppOpenAd Initilize");
                    if (mAppOpenSessionPref > mAppOpenSessionPref2) {
                        PrefsHelper.getInstance(this).saveStringCommit("pref_app_open_ad_session", String.valueOf(mAppOpenSessionPref2));
                    }
                    // The manager is constructed directly, and no reference to it is kept.
                    new AppOpenManager(this);
                } else {
                    PrefsHelper.getInstance(this).saveStringCommit("pref_app_open_ad_session", String.valueOf(mAppOpenSessionPref + 1));
                    Logger.debug("AppOpenManager", "AppOpenAd Sesstion : " + mAppOpenSessionPref);
                }

            }
            try {
                // Reparses the freshly copied values; a parse failure keeps the current values of
                // both.
                apiCallingTime = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_mbit_hd_wallpaper_api_calling_time", "60"));
                rateDialogShowCount = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_show_rate_dailog", "5"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            bannerType = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_admob_banner_type", "0");
            bannerAdId = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_admob_banner_id", getString(R.string.admob_adptive_bnr_id_for_all));
            bannerSingleOrScreenLoad = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_admob_banner_single_or_screen_wise_load", "0");
            singleBannerMediation = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_single_banner_mediation", "2");

//        ---------------------------- Banner --------------------------
            bannerAdsFreeSession = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_ads_free_session", "0");
            Logger.debug("BannerAds", "Banner Session : " + bannerAdsFreeSession);
            if (bannerAdsFreeSession.equalsIgnoreCase("off")) {
                bannerDisplay = false;
            } else {

                int mBannerSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_session_banner_ads", "0"));
                int mBannerSessionPref2 = sessionCount(bannerAdsFreeSession);

                // First-run example: with threshold "2" and no counter stored, the counter reads
                // 0, so banners stay off and 1 is stored.
                if (mBannerSessionPref >= mBannerSessionPref2) {
                    bannerDisplay = true;
                } else {
                    bannerDisplay = false;
                    PrefsHelper.getInstance(this).saveStringCommit("tag_session_banner_ads", String.valueOf(mBannerSessionPref + 1));
                }

            }
//            ---------------------------- End Banner --------------------------

//            ---------------------------- Inter --------------------------
            intAdsFreeSession = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_ads_free_session", "0");
            Logger.debug("BannerAds", "Int Session : " + intAdsFreeSession);
            if (intAdsFreeSession.equalsIgnoreCase("off")) {
                intAdDisplay = false;
            } else {
                // Same counter rules as in onCreate: increment while below the threshold, clamp
                // when above it.
                int mIntSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_session_int_ads", "0"));
                int mIntSessionPref2 = sessionCount(intAdsFreeSession);
                if (mIntSessionPref >= mIntSessionPref2) {
                    intAdDisplay = true;
                    if (mIntSessionPref > mIntSessionPref2) {
                        PrefsHelper.getInstance(this).saveStringCommit("tag_session_int_ads", String.valueOf(mIntSessionPref2));
                    }
                } else {
                    intAdDisplay = false;
                    PrefsHelper.getInstance(this).saveStringCommit("tag_session_int_ads", String.valueOf(mIntSessionPref + 1));
                }

            }

//            ---------------------------- End Interstitial --------------------------
//            ---------------------------- Native Ad --------------------------
            nativeAdsFreeSession = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_native_ads_free_session", "0");
            Logger.debug("BannerAds", "Native Video Session : " + nativeAdsFreeSession);
            if (nativeAdsFreeSession.equalsIgnoreCase("off")) {
                nativeAdDisplay = false;
            } else {
                // A native counter that is not a number throws from parseInt here, and this call
                // is not caught.
                int mNativeSessionPref = Integer.parseInt(PrefsHelper.getInstance(this).getString("tag_session_native_ads", "0"));
                int mNativeSessionPref2 = sessionCount(nativeAdsFreeSession);
                if (mNativeSessionPref >= mNativeSessionPref2) {
                    nativeAdDisplay = true;
                    if (mNativeSessionPref > mNativeSessionPref2) {
                        PrefsHelper.getInstance(this).saveStringCommit("tag_session_native_ads", String.valueOf(mNativeSessionPref2));
                    }
                } else {
                    nativeAdDisplay = false;
                    PrefsHelper.getInstance(this).saveStringCommit("tag_session_native_ads", String.valueOf(mNativeSessionPref + 1));

                }

            }

//            ---------------------------- End Native Ad --------------------------
        }

    }

    public static void configureAdTestMode() {
        // Takes effect only when logging is enabled, switching Audience Network to test mode with
        // its default test ad type.
        if (Logger.enabled) {
            AdInternalSettings.setTestMode(Logger.enabled);
            AdSettings.setTestAdType(AdSettings.TestAdType.valueOf(AdSettings.TestAdType.DEFAULT.getAdTypeString()));
        }
    }

    public void setupAdmobTestDevices() {
        // Registers test device ids only when logging is enabled: one literal id plus three from
        // string resources.
        if (Logger.enabled) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add(getString(R.string.test_device_ashush));
            testDeviceIds.add(getString(R.string.test_moto_rola));
            testDeviceIds.add(getString(R.string.test_vivo));
            RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
            builder.setTestDeviceIds(testDeviceIds);
            MobileAds.setRequestConfiguration(builder.build());
        }

    }

    /**
     * Maps four typeface names to Lato files, so MONOSPACE resolves to the bold file and SERIF to
     * the black file rather than to those font families. This runs on the main thread at the end
     * of onCreate.
     */
    public final void initFonts() {
        FontUtils.loadFont(this, "DEFAULT", "fonts/Lato-Regular.ttf");
        FontUtils.loadFont(this, "MONOSPACE", "fonts/Lato-Bold.ttf");
        FontUtils.loadFont(this, "SERIF", "fonts/Lato-Black.ttf");
        FontUtils.loadFont(this, "SANS_SERIF", "fonts/Lato-Regular.ttf");
    }

}
