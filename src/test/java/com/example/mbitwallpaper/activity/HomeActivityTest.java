/*
 * Tests Home's wallpaper list and navigation against the replacement server set up by Host. Most
 * tests start Home and wait, through await, until the grid has an adapter and laid-out items. They
 * then check the list, the intents that taps start, and the offline and cache paths. The cache
 * tests seed AssetCache and a last-load time in PrefsHelper. The small thumb "cached.png" then
 * tells cached data apart from fetched data, and an unchanged time stamp shows no fetch happened.
 * await is public and static, so other tests poll with it too.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.facebook.activity.HelpActivity;
import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagram;
import com.example.mbitwallpaper.whtsapp.activity.WhtsappStatusMainActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.Host;
import stub.server.ReplacementServer;
import util.AssetCache;
import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    Application app;
    ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh server for each test; its root and URLs are used to predict what Home lists.
        server = Host.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    /**
     * Polls about every 20 ms: it advances the main looper by 20 ms of fake time, then sleeps 20
     * ms of real time so background threads move on; it fails after 20 seconds of wall-clock time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Done only once the adapter is set and at least one row is laid out, so views can be clicked.
     */
    HomeActivity startLoaded() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> home.rvHdWallpaper.getAdapter() != null && home.rvHdWallpaper.getChildCount() > 0);
        return home;
    }

    /** The server's first page (5 a category) of the category Home picked. */
    int firstPage(String category) {
        // A category folder with 3 files gives 3, one with 8 gives 5.
        return Math.min(5, new File(server.root, "wallpapers/" + category).list().length);
    }

    @Test
    public void listsTheImagesOfOneCategoryFromTheServerInThreeColumns() throws Exception {
        HomeActivity home = startLoaded();
        // The category Home shows is the one at the static selected index.
        String category = home.categories.get(MyApplication.selectedCategoryIndex).getName();
        assertEquals(3, home.categories.size());
        assertEquals(firstPage(category), home.rvHdWallpaper.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) home.rvHdWallpaper.getLayoutManager()).getSpanCount());
        assertTrue(home.wallpapers.get(0).getSmallThumb().startsWith(server.fileUrl("wallpapers/" + category + "/")));
        assertEquals(View.GONE, home.llProgressbar.getVisibility());
        assertEquals(View.GONE, home.llRetry.getVisibility());
    }

    @Test
    public void tapOnAWallpaperOpensTheViewerOnIt() throws Exception {
        HomeActivity home = startLoaded();
        // Position 1 is clicked; the viewer must get pos 1 and the whole list under "arr".
        home.rvHdWallpaper.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewWallpaperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("pos", -1));
        assertEquals(home.wallpapers, viewer.getSerializableExtra("arr"));
    }

    @Test
    public void allWallpapersOpensWallpaperActivityOnTheCategoryHomeShowed() throws Exception {
        HomeActivity home = startLoaded();
        home.findViewById(R.id.tvWallpaperAll).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), next.getComponent().getClassName());

        // The intent Home started is used to build the next screen, which must open on the same
        // tab and first image.
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, next).setup().get();
        await(() -> screen.wallpaperAdapter != null);
        assertEquals(MyApplication.selectedCategoryIndex, screen.selectedTab);
        assertEquals(home.wallpapers.get(0).getSmallThumb(), screen.wallpapers.get(0).getSmallThumb());
    }

    @Test
    public void tilesOpenTheirScreensAfterTheAdFlowAndIconsOpenSettingsAndMoreApps() throws Exception {
        HomeActivity home = startLoaded();
        // The remote config switched interstitials on: each tile goes through the mediation.
        assertNotNull(((MyApplication) app).themeInterstitial);
        // Tiles and screens are paired by index; each click must start the screen at the same
        // position.
        int[] tiles = {R.id.llInsta, R.id.llWhatsapp, R.id.llFacebook, R.id.ivDrawer, R.id.ivMoreApps};
        Class<?>[] screens = {MainActivitySaverInstagram.class, WhtsappStatusMainActivity.class,
                HelpActivity.class, SettingsActivity.class, OnlineAdsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineWithoutCacheShowsRetryAndRetryLoadsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.llRetry.getVisibility());
        assertEquals(View.GONE, home.llProgressbar.getVisibility());
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());

        // A retry while still offline keeps the retry view.
        home.btnRetry.performClick();
        assertEquals(View.VISIBLE, home.llRetry.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        home.btnRetry.performClick();
        await(() -> home.rvHdWallpaper.getAdapter() != null && home.rvHdWallpaper.getChildCount() > 0);
        assertEquals(View.GONE, home.llRetry.getVisibility());
    }

    /** A cache of one category "Cached", loaded the given minutes ago. */
    void cache(long minutesAgo) {
        // "cached.png" is not a server file, so seeing it proves the cache was shown; the big
        // thumb points to a real server file.
        AssetCache.saveOfflineJson(app, "[{\"id\":7,\"name\":\"Cached\",\"wallpaper_count\":1}]");
        AssetCache.saveWallpaperJson(app, "[{\"big_thumb\":\"" + server.fileUrl("wallpapers/City/city_01.png")
                + "\",\"small_thumb\":\"cached.png\"}]", "Cached");
        PrefsHelper.getInstance(app).saveString("pref_last_load_wallpaper",
                String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo)));
    }

    String lastLoad() {
        return PrefsHelper.getInstance(app).getString("pref_last_load_wallpaper", null);
    }

    @Test
    public void cacheYoungerThanApiCallingTimeIsShownAsIsAnOlderOneIsFetchedAgain() throws Exception {
        cache(59);
        String stamp = lastLoad();
        HomeActivity fresh = startLoaded();
        // Gives any fetch time to land, so an unchanged stamp shows none was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cached.png", fresh.wallpapers.get(0).getSmallThumb());
        assertEquals(stamp, lastLoad());

        // At 60 minutes the cache is too old: Home fetches, the stamp changes and the server's
        // three categories replace "Cached". The cutoff thus lies between 59 and 60 minutes.
        cache(60);
        stamp = lastLoad();
        HomeActivity stale = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final String before = stamp;
        await(() -> !before.equals(lastLoad()) && stale.rvHdWallpaper.getAdapter() != null);
        assertEquals(3, stale.categories.size());
        assertNotEquals("cached.png", stale.wallpapers.get(0).getSmallThumb());
    }

    @Test
    public void staleCacheIsShownWhenTheFetchFails() throws Exception {
        int closedPort;
        // Binds a free port, then closes it, so a fetch to that port is expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PrefsHelper.getInstance(app).saveString("pref_key_base_v4", "http://127.0.0.1:" + closedPort + "/v4/");
        // The cache is stale, so a fetch is tried; it fails and the cache is shown without the
        // retry view.
        cache(120);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> home.rvHdWallpaper.getAdapter() != null);
        assertEquals("cached.png", home.wallpapers.get(0).getSmallThumb());
        assertEquals(View.GONE, home.llRetry.getVisibility());
    }
}
