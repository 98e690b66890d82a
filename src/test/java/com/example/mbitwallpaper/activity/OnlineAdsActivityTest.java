/*
 * Robolectric tests of OnlineAdsActivity's more-apps list: where its rows come from (the server,
 * the cached ads_json.json file, or neither), what the loading and retry layouts show in each
 * case, and what tapping a row starts. setUp binds the app to Host and deletes the cached file, so
 * every test begins without a cache and any test that needs one writes it itself. serverList
 * fetches the same list directly as the expected result. deadServer repoints the stored v1 base
 * URL so the app's requests fail. tearDown waits for background work so one test's requests do not
 * run into the next.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mbitwallpaper.support.APIClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.Host;
import util.AssetCache;
import util.PrefsHelper;
import wallpaper.model.WallpaperResponse;

@RunWith(RobolectricTestRunner.class)
public class OnlineAdsActivityTest {

    private Context context;
    private PrefsHelper prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Host.setUp(context);
        prefs = PrefsHelper.getInstance(context);
        // Without this delete a cache left by an earlier test would supply the rows; the boolean
        // result is ignored, so a missing file is fine.
        new File(AssetCache.getThemeFolderPath(), "ads_json.json").delete();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    /**
     * Returns 0 while no adapter is set, so await conditions can poll this before the first load
     * has finished.
     */
    private static int rows(OnlineAdsActivity activity) {
        RecyclerView.Adapter<?> adapter = activity.adsRecyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Calls getMoreApps("45") synchronously through the same Retrofit v1 client the app builds;
     * the size check makes sure row comparisons against this list cannot pass on an empty result.
     */
    private WallpaperResponse serverList() throws Exception {
        WallpaperResponse list = APIClient.buildRetrofitV1(context).create(APIClient.ApiInterface.class)
                .getMoreApps("45").execute().body();
        assertTrue(list.getItems().size() > 0);
        return list;
    }

    private void deadServer() {
        prefs.saveString("pref_key_base_v1", "http://127.0.0.1:1/v1/");
    }

    @Test
    public void listComesFromTheServerIsCachedAndARowOpensItsLink() throws Exception {
        WallpaperResponse server = serverList();
        OnlineAdsActivity activity = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        HomeActivityTest.await(() -> rows(activity) > 0);
        assertEquals(server.getItems().size(), rows(activity));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertNotNull(AssetCache.readAdsJson());
        // The load time is stored as a string of epoch milliseconds; being under 60000 ms old
        // shows it was written by this load and not left over.
        long savedAt = Long.parseLong(prefs.getString("pref_last_load_time_ads", "0"));
        assertTrue(System.currentTimeMillis() - savedAt < 60000);

        // findViewHolderForAdapterPosition only finds laid-out children, so the list is measured
        // exactly at 480x1600 and laid out to create row 0's holder before clicking it.
        RecyclerView list = activity.adsRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.getItems().get(0).getLink(), link.getDataString());
        // The flags must be exactly NEW_TASK together with CLEAR_TASK; any other flag on the
        // intent fails the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, link.getFlags());
    }

    @Test
    public void freshCacheIsUsedWithoutTheServerAndAStaleOneWhenTheServerFails() throws Exception {
        // the cache holds one app, the server more: the rows tell where the list came from
        WallpaperResponse cached = serverList();
        // Clearing the subList removes items 1 to n-1 from the backing list in place, leaving the
        // single first app to be cached.
        cached.items.subList(1, cached.items.size()).clear();
        AssetCache.saveAdsJson(new Gson().toJson(cached));

        // A load time of now marks the cache fresh, and the row count is checked without awaiting,
        // so the cached list must be shown during setup, before any network reply.
        prefs.saveString("pref_last_load_time_ads", String.valueOf(System.currentTimeMillis()));
        OnlineAdsActivity fresh = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertEquals(1, rows(fresh));

        deadServer();
        // A fixed past timestamp, which this test treats as stale, makes the activity try the
        // server; with the server unreachable, the single cached row must still appear and the
        // loading layout must close.
        prefs.saveString("pref_last_load_time_ads", "1570007491990");
        OnlineAdsActivity stale = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        HomeActivityTest.await(() -> rows(stale) > 0);
        assertEquals(1, rows(stale));
        assertEquals(View.GONE, stale.loadingLayout.getVisibility());
    }

    @Test
    public void offlineWithoutCacheShowsRetryAndRetryLoadsTheList() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The real network info is kept to restore it later; a null active network makes the
        // activity consider itself offline from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        OnlineAdsActivity activity = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.retryLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The click swaps retry for loading at once, before any reply arrives; the rows then come
        // from the server because no cache exists.
        activity.retryButton.performClick();
        assertEquals(View.GONE, activity.retryLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        HomeActivityTest.await(() -> rows(activity) > 0);
        assertEquals(serverList().getItems().size(), rows(activity));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void serverFailureWithoutCacheShowsRetry() throws Exception {
        deadServer();
        OnlineAdsActivity activity = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        // The failure arrives in the background, so the test waits for the retry layout; a failed
        // load must leave no cache file behind.
        HomeActivityTest.await(() -> activity.retryLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.retryLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertNull(AssetCache.readAdsJson());
    }
}
