/*
 * Tests MyApplication's start-up logic: how onCreate and applyRemoteConfig turn remote-config
 * values stored in PrefsHelper into per-ad session counters and the static display flags. Helpers
 * store ads-free counts, then read the three flags and three counters back as one string each, so
 * a single assert checks banner, interstitial and native in that order. Each test resets the
 * static flags first, because they outlive an application instance. Later tests use Host.setUp for
 * a full fresh start against the replacement server.
 */
package com.example.mbitwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Typeface;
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
        // As in a new process, whatever an earlier test left.
        MyApplication.bannerDisplay = MyApplication.intAdDisplay = MyApplication.nativeAdDisplay = false;
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    void adsFreeSessions(String banner, String interstitial, String nativeAd) {
        // Stored with the counts; with no such stored config, the second test shows onCreate
        // leaves counters unset.
        prefs.saveString("tag_is_first_time_social_downloader", "1");
        prefs.saveString("tag_mbit_social_downloader_banner_ads_free_session", banner);
        prefs.saveString("tag_mbit_social_downloader_int_ads_free_session", interstitial);
        prefs.saveString("tag_mbit_social_downloader_native_ads_free_session", nativeAd);
    }

    String flags() {
        // Booleans concatenated in banner, interstitial, native order, e.g. "falsetruefalse".
        return "" + MyApplication.bannerDisplay + MyApplication.intAdDisplay + MyApplication.nativeAdDisplay;
    }

    String sessions() {
        // "-" stands for an unset counter, so "---" means none of the three was written.
        return prefs.getString("tag_session_banner_ads", "-") + prefs.getString("tag_session_int_ads", "-")
                + prefs.getString("tag_session_native_ads", "-");
    }

    @Test
    public void threeLaunchesWithAnAdsFreeCountOfTwoShowTheFlagOffOffOn() {
        adsFreeSessions("2", "2", "2");
        // With an ads-free count of 2, launches 1 and 2 keep ads off, launch 3 turns them on, and
        // each counter stops at 2, hence "222".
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

        // Banner "off" leaves its stored 4 and flag false; interstitial 5 is above the count 2, so
        // it comes back to 2 and shows ads; native 1 rises to 2, still below 3, so it stays off:
        // "422".
        adsFreeSessions("off", "2", "3");
        prefs.saveString("tag_session_banner_ads", "4");
        prefs.saveString("tag_session_int_ads", "5");
        prefs.saveString("tag_session_native_ads", "1");
        app.onCreate();
        assertEquals("falsetruefalse", flags());
        assertEquals("422", sessions());
    }

    @Test
    public void aFreshStartAppliesTheRemoteConfigAndTheNextStartCountsASessionKeepingTheStoredSettings() throws Exception {
        Host.setUp(app);
        assertEquals("1", prefs.getString("tag_is_first_time_social_downloader", null));
        assertEquals("2000", prefs.getString("tag_mbit_social_downloader_splash_waiting_time", null));
        assertTrue(prefs.getString("pref_fb_link_json", "").contains(Host.server.url()));
        assertEquals("truetruetrue", flags());
        assertEquals("1", prefs.getString("pref_app_open_ad_session", null));

        // A changed link list must survive the next start, which the test expects not to overwrite
        // it.
        prefs.saveString("pref_fb_link_json", "[\"https://fb.watch/\"]");
        // The test expects onCreate to put a different Typeface object into Typeface.SERIF.
        Typeface serif = Typeface.SERIF;
        app.onCreate();
        Host.awaitBackground();
        assertNotSame(serif, Typeface.SERIF);
        assertEquals("2", prefs.getString("pref_app_open_ad_session", null));
        assertEquals("[\"https://fb.watch/\"]", prefs.getString("pref_fb_link_json", null));
    }

    @Test
    public void aConfigWithoutAdsFreeCountsAndWithAppOpenOnCountsThemAsZeroAtItsFirstFetchAndTheNextStart() throws Exception {
        Host.setUp(app);
        prefs.saveString("tag_is_first_time_social_downloader", "0");
        for (String ad : new String[]{"banner", "int", "native"}) {
            // With the ads-free counts removed, they act as zero, so all three flags turn on at
            // once and the app-open session counter starts at "0".
            app.remoteConfig.active.remove("tag_mbit_social_downloader_" + ad + "_ads_free_session");
        }
        app.remoteConfig.active.put("pref_app_open_ad_on_off", "on");
        // Cleared so the assert proves applyRemoteConfig set the flags, not an earlier start.
        MyApplication.bannerDisplay = MyApplication.intAdDisplay = MyApplication.nativeAdDisplay = false;
        app.applyRemoteConfig();
        assertEquals("truetruetrue", flags());
        assertEquals("0", prefs.getString("pref_app_open_ad_session", null));

        // Cleared again so the next assert proves onCreate itself sets them.
        MyApplication.bannerDisplay = MyApplication.intAdDisplay = MyApplication.nativeAdDisplay = false;
        app.onCreate();
        assertEquals("truetruetrue", flags());
    }

    @Test
    public void sharedBannerOfModeOneIsBuiltAndAnEmptyBannerKeepsHomesContainerOrOffHidesIt() throws Exception {
        Host.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mode "1" makes the application build one shared banner; Home's container stays visible
        // but gets no child of its own.
        prefs.saveString("tag_mbit_social_downloader_admob_banner_single_or_screen_wise_load", "1");
        app.onCreate();
        Host.awaitBackground();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(app.adViewBanner);
        assertEquals("2", app.adViewBanner.mediation);
        assertEquals(View.VISIBLE, home.adContainer.getVisibility());
        assertEquals(0, home.adContainer.getChildCount());

        app.adViewBanner = null;
        // An empty mode is turned into "0" by loadBannerAd, and no shared banner is built.
        MyApplication.bannerSingleOrScreenLoad = "";
        app.loadBannerAd(app);
        assertEquals("0", MyApplication.bannerSingleOrScreenLoad);
        assertNull(app.adViewBanner);

        // With the home-screen banner "off", Home hides its container entirely.
        prefs.saveString("tag_mbit_social_downloader_banner_home_screen", "off");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.adContainer.getVisibility());
    }
}
