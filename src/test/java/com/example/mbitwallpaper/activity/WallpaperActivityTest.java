/*
 * Robolectric tests of WallpaperActivity: a row of category tabs above a grid that loads 5
 * wallpapers per page and shows a footer row while more remain. start sets the static
 * MyApplication.selectedCategoryIndex before building the screen, then waits for its adapter.
 * cacheNature writes a one-tab offline list, Nature's first page and a load time, so a test can
 * start from the cache. The tests follow the per-tab maps loadingFlags, errorFlags and
 * fullyLoaded, keyed by tab name, through appending pages, a failed page and its retry, and the
 * cache age limit.
 */
package com.example.mbitwallpaper.activity;

import static com.example.mbitwallpaper.activity.HomeActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;


import app.wallpaper.adapter.WallpaperAdapter;

import com.example.mbitwallpaper.MyApplication;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import stub.Host;
import stub.server.ReplacementServer;
import util.AssetCache;
import util.PrefsHelper;

/** The server's categories: Abstract (4 images), City (3), Nature (8); a page is 5. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    Application app;
    ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Host.setUp returns the server whose fileUrl builds the image URLs the tests compare
        // against.
        server = Host.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    WallpaperActivity start(int categoryIndex) throws InterruptedException {
        MyApplication.selectedCategoryIndex = categoryIndex;
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // The adapter is set only after the categories and first page have loaded, so its presence
        // marks the screen as ready.
        await(() -> screen.wallpaperAdapter != null);
        return screen;
    }

    /** A fresh cache of one tab "Nature" of `count` wallpapers, holding the server's first page. */
    void cacheNature(int count, long minutesAgo) {
        // Builds a JSON array of nature_01 to nature_05, each as
        // {"big_thumb":url,"small_thumb":url}, the same 5 items as the server's first Nature page.
        StringBuilder page = new StringBuilder("[");
        for (int i = 1; i <= 5; i++) {
            String url = server.fileUrl("wallpapers/Nature/nature_0" + i + ".png");
            page.append(i > 1 ? "," : "").append("{\"big_thumb\":\"").append(url)
                    .append("\",\"small_thumb\":\"").append(url).append("\"}");
        }
        AssetCache.saveWallpaperJson(app, page.append("]").toString(), "Nature");
        // The tab's wallpaper_count may differ from the server's 8 Nature images; the tests use
        // this to control whether a footer is expected.
        AssetCache.saveOfflineJson(app, "[{\"id\":3,\"name\":\"Nature\",\"wallpaper_count\":" + count + "}]");
        PrefsHelper.getInstance(app).saveString("pref_last_load_wallpaper",
                String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo)));
    }

    @Test
    public void opensOnTheCounterCategoryAndATabTapShowsThatCategory() throws Exception {
        WallpaperActivity screen = start(0);
        // Tab 0 is Abstract with 4 images, fewer than a page, so the adapter holds exactly 4 rows
        // and no footer.
        assertEquals(3, screen.tabs.size());
        assertEquals(0, screen.selectedTab);
        assertEquals(4, screen.wallpaperAdapter.getItemCount());
        assertEquals(View.GONE, screen.progressLayout.getVisibility());

        // Category holders exist only after the tab row is laid out, so the test waits for
        // position 1 before tapping it.
        await(() -> screen.categoryRecycler.findViewHolderForAdapterPosition(1) != null);
        screen.categoryRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, screen.selectedTab);
        assertEquals(3, screen.wallpapers.size());
        assertTrue(screen.wallpapers.get(0).getSmallThumb().startsWith(server.fileUrl("wallpapers/City/")));
        await(() -> screen.wallpaperRecycler.getChildCount() == 3);
    }

    /** A screen short enough to show only the first row of the grid. */
    @Test
    @Config(qualifiers = "h250dp")
    public void scrollingToTheEndOfACategoryWithASecondPageAppendsIt() throws Exception {
        WallpaperActivity screen = start(2);
        // Nature has 8 images, so the first page gives 6 rows: 5 wallpapers plus the footer.
        assertEquals(6, screen.wallpaperAdapter.getItemCount());
        // The sleep and idle give pending work a chance to run; still 5 items shows the first
        // layout alone did not fetch page two.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, screen.wallpapers.size());

        // Scrolling the footer into view loads the next page: 5 + 3 = 8 items, the last being
        // nature_08, and the cached Nature JSON is rewritten to hold all 8.
        screen.wallpaperRecycler.scrollToPosition(5);
        await(() -> screen.wallpapers.size() == 8);
        assertTrue(screen.wallpapers.get(7).getSmallThumb().endsWith("Nature/nature_08.png"));
        assertEquals(8, screen.wallpaperAdapter.getItemCount());
        assertEquals(8, new JSONArray(AssetCache.readWallpaperJson(app, "Nature")).length());
    }

    @Test
    @Config(qualifiers = "h250dp")
    public void onePageAppendedMarksTheTabCompleteAndReopeningItPagesAgain() throws Exception {
        // The count of 20 exceeds the server's 8, yet after one appended page of 3 the tab is
        // marked fullyLoaded and the footer goes (8 rows); tapping the tab again shows 9 rows, the
        // 8 wallpapers plus the footer again.
        cacheNature(20, 0);
        WallpaperActivity screen = start(0);
        assertEquals(6, screen.wallpaperAdapter.getItemCount());
        screen.wallpaperRecycler.scrollToPosition(5);
        // Both conditions are awaited because the loading flag clears only after the append.
        await(() -> screen.wallpapers.size() == 8 && !screen.loadingFlags.get("Nature"));
        assertTrue(screen.fullyLoaded.get("Nature"));
        assertEquals(8, screen.wallpaperAdapter.getItemCount());

        await(() -> screen.categoryRecycler.findViewHolderForAdapterPosition(0) != null);
        screen.categoryRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(9, screen.wallpaperAdapter.getItemCount());
    }

    @Test
    public void aFailedPageShowsRetryInTheFooterAndRetryLoadsIt() throws Exception {
        cacheNature(8, 0);
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the v4 base URL stored below makes the page request fail to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PrefsHelper.getInstance(app).saveString("pref_key_base_v4", "http://127.0.0.1:" + closedPort + "/v4/");
        WallpaperActivity screen = start(0);
        screen.wallpaperRecycler.scrollToPosition(5);
        await(() -> screen.errorFlags.get("Nature"));
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());

        // Once the error is rendered, the row at position 5 is the footer's LoadingViewHolder with
        // its retry button visible.
        await(() -> screen.wallpaperRecycler.findViewHolderForAdapterPosition(5) instanceof WallpaperAdapter.LoadingViewHolder
                && ((WallpaperAdapter.LoadingViewHolder) screen.wallpaperRecycler.findViewHolderForAdapterPosition(5))
                .retryButton.getVisibility() == View.VISIBLE);
        // Host.setUp is run again before tapping retry; the retry is then expected to reach the
        // server and append the 3 remaining wallpapers.
        Host.setUp(app);
        ((WallpaperAdapter.LoadingViewHolder) screen.wallpaperRecycler.findViewHolderForAdapterPosition(5)).retryButton.performClick();
        await(() -> screen.wallpapers.size() == 8);
        assertEquals(8, screen.wallpaperAdapter.getItemCount());
    }

    @Test
    public void aPageAnsweredWithAnErrorStatusLeavesTheTabFreeToPageAgain() throws Exception {
        cacheNature(8, 0);
        // The server has no category 9: it answers 404.
        AssetCache.saveOfflineJson(app, "[{\"id\":9,\"name\":\"Nature\",\"wallpaper_count\":8}]");
        WallpaperActivity screen = start(0);
        // loadMoreWallpapers is called directly instead of scrolling; the test passes only if the
        // loading flag for the tab clears after the error reply.
        screen.loadMoreWallpapers();
        await(() -> !screen.loadingFlags.get("Nature"));
    }

    @Test
    public void cacheYoungerThanApiCallingTimeIsShownAsIsAnOlderOneIsFetchedAgain() throws Exception {
        // A 59-minute-old cache is shown as is, giving its single tab; at 60 minutes the server
        // list is fetched, giving 3 tabs and Abstract's 4 wallpapers.
        cacheNature(8, 59);
        assertEquals(1, start(0).tabs.size());

        cacheNature(8, 60);
        WallpaperActivity stale = start(0);
        assertEquals(3, stale.tabs.size());
        assertEquals(4, stale.wallpapers.size());
    }
}
