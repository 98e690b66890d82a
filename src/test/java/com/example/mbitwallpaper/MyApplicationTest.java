package com.example.mbitwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;


import com.example.mbitwallpaper.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Host;
import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    MyApplication app;
    PrefsHelper prefs;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        prefs = PrefsHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        MyApplication.bannerDisplay = MyApplication.intAdDisplay = MyApplication.nativeAdDisplay = false;
        MyApplication.bannerSingleOrScreenLoad = null;
    }

    void adsFreeSessions(String banner, String interstitial, String nativeAd) {
        prefs.saveString("tag_is_first_time_social_downloader", "1");
        prefs.saveString("tag_mbit_social_downloader_banner_ads_free_session", banner);
        prefs.saveString("tag_mbit_social_downloader_int_ads_free_session", interstitial);
        prefs.saveString("tag_mbit_social_downloader_native_ads_free_session", nativeAd);
    }

    String flags() {
        return "" + MyApplication.bannerDisplay + MyApplication.intAdDisplay + MyApplication.nativeAdDisplay;
    }

    String sessions() {
        return prefs.getString("tag_session_banner_ads", "-") + prefs.getString("tag_session_int_ads", "-")
                + prefs.getString("tag_session_native_ads", "-");
    }

    @Test
    public void threeLaunchesWithAnAdsFreeCountOfTwoShowTheFlagOffOffOn() {
        adsFreeSessions("2", "2", "2");
        String[] expected = {"falsefalsefalse", "falsefalsefalse", "truetruetrue"};
        for (String flags : expected) {
            app.onCreate();
            assertEquals(flags, flags());
        }
        assertEquals("222", sessions());
    }

    @Test
    public void sessionCountersStopAtTheAdsFreeCountComeBackToALoweredOneAndIgnoreOff() {
        // Before any remote config was stored, nothing moves.
        app.onCreate();
        assertEquals("falsefalsefalse", flags());
        assertEquals("---", sessions());

        adsFreeSessions("off", "2", "3");
        prefs.saveString("tag_session_banner_ads", "4");
        prefs.saveString("tag_session_int_ads", "5");
        prefs.saveString("tag_session_native_ads", "1");
        app.onCreate();
        assertEquals("falsetruefalse", flags());
        assertEquals("422", sessions());
    }

    /** Waits for onCreate's background start-up to reach the remote config, then runs what it posted. */
    void awaitRemoteConfig() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (app.remoteConfig == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpSetsTheLatoFontsAndRemoteConfigReportsNothingNewSoTheStoredSettingsStay() throws Exception {
        awaitRemoteConfig();
        prefs.saveString("pref_fb_link_json", "[\"https://fb.watch/\"]");
        app.remoteConfig = null;
        Typeface serif = Typeface.SERIF;
        app.onCreate();
        assertNotSame(serif, Typeface.SERIF);
        awaitRemoteConfig();
        assertEquals("[\"https://fb.watch/\"]", prefs.getString("pref_fb_link_json", null));
        assertEquals("0", prefs.getString("tag_is_first_time_social_downloader", "0"));
    }

    @Test
    public void sharedBannerOfModeOneIsBuiltAndAnEmptyBannerKeepsHomesContainerOrOffHidesIt() throws Exception {
        Host.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.bannerDisplay = true;
        MyApplication.bannerSingleOrScreenLoad = "1";
        MyApplication.singleBannerMediation = "2";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(app.adViewBanner);
        assertEquals("2", app.adViewBanner.mediation);
        assertEquals(View.VISIBLE, home.adContainer.getVisibility());
        assertEquals(0, home.adContainer.getChildCount());

        app.adViewBanner = null;
        MyApplication.bannerSingleOrScreenLoad = "";
        app.loadBannerAd(app);
        assertEquals("0", MyApplication.bannerSingleOrScreenLoad);
        assertNull(app.adViewBanner);

        prefs.saveString("tag_mbit_social_downloader_banner_home_screen", "off");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.adContainer.getVisibility());
    }
}
