/*
 * Shows wallpaper categories in a horizontal list and the chosen category's wallpapers in a
 * three-column grid, keeping the category list and each category's wallpaper JSON in a local cache
 * through AssetCache. The flow is onCreate, then setupViews, then loadTabs. loadTabs either reads
 * the cache or calls fetchTabsFromServer, which stores the reply and calls loadTabs(false) to
 * rebuild from that cache through loadTabsOffline and setupTabsAndWallpapers. Scrolling near the
 * end of the grid calls loadMoreWallpapers, whose result appendWallpapers adds to the category
 * cache. The tabs, wallpapers, selectedTab fields and three maps keyed by category name are shared
 * by all these steps, and onResume also asks for storage permission.
 */
package com.example.mbitwallpaper.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.banner.AdBannerLoader;

import app.wallpaper.adapter.CategoryAdapter;
import app.wallpaper.adapter.WallpaperAdapter;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.support.APIClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AssetCache;
import util.DimenUtils;
import util.Logger;
import util.NetworkUtils;
import util.PrefsHelper;

import wallpaper.model.WallpaperCategory;
import wallpaper.model.WallpaperItem;

/**
 * Category taps from CategoryAdapter arrive in onItemClick through the implemented listener.
 */
public class WallpaperActivity extends AppCompatActivity implements CategoryAdapter.CategoryClickListener {
    public RecyclerView categoryRecycler, wallpaperRecycler;
    /**
     * Filled by loadTabsOffline after loadTabs has replaced it with a fresh list; indexes into it
     * come from selectedTab and MyApplication.selectedCategoryIndex.
     */
    public ArrayList<WallpaperCategory> tabs;
    /**
     * Items of the tab shown now. The scroll listener and appendWallpapers read this field rather
     * than a captured list, so reassigning it is seen by both.
     */
    public ArrayList<WallpaperItem> wallpapers;
    /**
     * Index into tabs of the shown category. Network callbacks compare their captured position
     * with it, so results for a tab the user has left do not touch the grid.
     */
    public int selectedTab = 0;
    public CategoryAdapter categoryAdapter;
    public WallpaperAdapter wallpaperAdapter;
    public LinearLayout progressLayout;
    public Toolbar toolbar;
    public GridLayoutManager gridLayoutManager;
    /**
     * All three are keyed by category name, so two categories with the same name share flags.
     * fullyLoaded true stops paging, loadingFlags true marks a page request in flight, and
     * errorFlags records the last page failure. They stay null until setupTabsAndWallpapers
     * creates them.
     */
    public HashMap<String, Boolean> fullyLoaded, loadingFlags, errorFlags;
    public PrefsHelper prefs;
    /**
     * permissionDenied is set after a "don't ask again" denial. openedSettings is set when the
     * settings screen is launched. resumedFromSettings is set on the first resume after that
     * launch, so the next resume asks again.
     */
    public boolean permissionDenied = false, resumedFromSettings = false, openedSettings = false;
    public FrameLayout adContainer;
    /**
     * True when the banner comes from the shared MyApplication banner rather than one built for
     * this screen; onResume then attaches that shared view.
     */
    public boolean adPending;
    public LinearLayout retryLayout;
    public Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // Cleared before setupAd because setupAd may set it. setupViews and setupClickListeners
        // must run after bindViews, as they use the views it looks up.
        adPending = false;
        setupAd();
        bindViews();
        setupViews();
        setupClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 123 is the request code passed to requestPermissions in requestStoragePermission.
        if (requestCode == 123) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // user denied permission(s) and checked "don't ask again"
                        permissionDenied = true; // in onResume we need to know this
                        // Shows the non-cancelable dialog that leads to app settings, since the
                        // system prompt will no longer appear.
                        requestStoragePermission(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // removeAllViews runs before addView so repeated resumes do not stack banners. Any
            // exception is caught and printed so a banner problem cannot stop the rest of
            // onResume.
            if (adPending) {
                final View view = MyApplication.getInstance().adViewBanner.getAdView();
                if (view != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runtime permissions start at Marshmallow; on older releases the manifest grant applies
        // and nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionDenied && !resumedFromSettings) {
                // permission was permanently denied and the settings screen has not been visited
            } else {
                resumedFromSettings = false;
                openedSettings = false;
                // Does nothing once the permission is granted, so this call is cheap on later
                // resumes. If the user has blocked the prompt, onRequestPermissionsResult shows
                // the settings dialog again.
                requestStoragePermission(false);
            }
        }
        // Example: the user taps "settings" and comes back. On that resume permissionDenied is
        // true and resumedFromSettings is false, so no request is made and the flag is set here.
        // The resume after that re-checks the permission.
        if (openedSettings) {
            resumedFromSettings = true;
        }
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Three columns; TopSpacingDecoration treats positions 0 to 2 as the top row, so both must
        // change together.
        gridLayoutManager = new GridLayoutManager(this, 3);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        wallpaperRecycler.setLayoutManager(gridLayoutManager);

        wallpaperRecycler.addItemDecoration(new TopSpacingDecoration(DimenUtils.dpToPx(WallpaperActivity.this, 4.0F)));
        // prefs must be ready before loadTabs, which reads the last load time from it.
        prefs = PrefsHelper.getInstance(this);

        tabs = new ArrayList<>();

        // true lets loadTabs go to the server when the cache is stale or missing.
        loadTabs(true);

    }

    public final void setupClickListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps keep the retry screen up instead of starting a load that would
                // fail.
                if (NetworkUtils.isNetworkConnected(WallpaperActivity.this)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    loadTabs(true);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar_main);
        progressLayout = findViewById(R.id.llProgressbar);
        categoryRecycler = findViewById(R.id.rvCatList);
        wallpaperRecycler = findViewById(R.id.rvWallpaper);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
        TextView tvOoops = findViewById(R.id.tvOoops);
    }

    /**
     * isLoadMore true allows a server fetch; false is passed by fetchTabsFromServer after its call
     * ends, so the rebuild only reads the cache and cannot loop. Example: cache present, last load
     * 10 minutes ago, apiCallingTime 30, so 10 < 30 and the cache is used without a request.
     */
    public final void loadTabs(boolean isLoadMore) {

        String offlineJson = AssetCache.readOfflineJson(WallpaperActivity.this);
        Logger.error("offlineCat", "offlineCat : " + offlineJson);
        if (offlineJson != null) {
            // A fresh list, so the addAll in loadTabsOffline does not add to categories from an
            // earlier load.
            tabs = new ArrayList<>();
            tabs.clear();
            String currentTimeStamp = String.valueOf(System.currentTimeMillis());
            Logger.error("curTimeStamp", currentTimeStamp + "");
            // The time is saved by fetchTabsFromServer on a successful reply; a missing pref falls
            // back to the fixed default.
            String prevTimeStamp = prefs.getString("pref_last_load_wallpaper", "1570007491990");
            Date currentDate = new Date(Long.parseLong(currentTimeStamp));
            Date prevDate = new Date(Long.parseLong(prevTimeStamp));
            // If the clock moved back, difference is negative and the cache counts as fresh.
            long difference = currentDate.getTime() - prevDate.getTime();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);

            Logger.error("curTimeStamp", "Difference=>" + minutes);

            if (minutes < MyApplication.apiCallingTime) {
                loadTabsOffline();
                return;
            }
            // Stale cache: show progress; with isLoadMore false the stale cache is shown anyway,
            // so a failed fetch still leaves data on screen.
            progressLayout.setVisibility(View.VISIBLE);

            if (!isLoadMore) {
                loadTabsOffline();
                return;
            }

        } else {
            // With no cache and no network there is nothing to show, so the retry screen appears.
            if (!NetworkUtils.isNetworkConnected(WallpaperActivity.this)) {
                progressLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
                return;
            }

            // No cache even after a fetch, because the fetch failed or its reply could not be
            // saved. Show retry rather than fetching again.
            if (!isLoadMore) {
                progressLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached only with isLoadMore true, either with a stale cache or with no cache while
        // online.
        fetchTabsFromServer();
    }


    /**
     * Does nothing if the permission is already held. isDialogShown chooses between the
     * explanation dialog and the system prompt.
     */
    public void requestStoragePermission(boolean isDialogShown) {
        String [] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (isDialogShown) {
                // user denied flagging NEVER ASK AGAIN:
                // explain the permission again and direct to the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
                builder.setTitle("Necessary permission");
                // Not cancelable, so the user must pick settings or leave the app.
                builder.setCancelable(false);
                builder.setMessage("Allow Required Permission");
                builder.setPositiveButton("settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();

                    }
                });
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and those below it in the task.
                        ActivityCompat.finishAffinity(WallpaperActivity.this);
                    }
                });
                builder.show();
            } else {
                // first time asking the permission
                // or phone doesn't provide the checkbox
                ActivityCompat.requestPermissions(this, permission, 123);
            }
        }
    }

    /**
     * openedSettings is set before launching so the following onResume calls can tell the user
     * went to settings.
     */
    public final void openAppSettings() {
        openedSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
    }

    /**
     * Ends in one of three states: a banner built for this screen is shown, adPending is set for
     * the shared banner, or the container is hidden.
     */
    public void setupAd() {

        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (MyApplication.bannerDisplay) {
                // "off" hides the banner on this screen; any other value is passed to
                // AdBannerLoader as the screen ID.
                String bannerScreenID = PrefsHelper.getInstance(WallpaperActivity.this).getString("tag_mbit_social_downloader_banner_wallpaper_screen", "0");
                if (!bannerScreenID.equalsIgnoreCase("off")) {
                    if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        View view = new AdBannerLoader(WallpaperActivity.this, getString(R.string.admob_adptive_bnr_id_for_all), getString(R.string.fb_banner_ad_id), bannerScreenID).getAdView();
                        if (view != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                    } else if (!MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        // Any value other than "0" defers to the shared banner attached in
                        // onResume.
                        adPending = true;
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMoreWallpapers() {
        // The tab index is captured so callbacks act on the tab that asked, even if the user
        // switches tabs before the reply.
        final int position = selectedTab;
        String category = tabs.get(position).getName();
        int categoryId = tabs.get(position).getId();
        // Set before the request so the scroll listener, which fires on every scroll step, does
        // not send duplicate requests for this tab.
        loadingFlags.put(tabs.get(position).getName(), true);
        Logger.error("RetrofitResponce", "loadMore");
        APIClient.ApiInterface client = APIClient.buildRetrofitV4(this).create(APIClient.ApiInterface.class);
        Logger.error("CategoryId", " " +categoryId);
        Call<JsonObject> call = client.loadMoreWallPaper("5", "1", categoryId + "");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        errorFlags.put(tabs.get(position).getName(), false);
                        // Gson turns the body into text and org.json parses it, so
                        // appendWallpapers can work with JSONObject. A null body becomes the text
                        // null, which JSONObject rejects with a JSONException, and the catch below
                        // then frees the tab.
                        JSONObject responseJson = new JSONObject(new Gson().toJson(response.body()));
                        appendWallpapers(responseJson, category, position);
                        Logger.error("RetrofitResponce", responseJson + "");
                    } catch (JSONException e) {
                        loadingFlags.put(tabs.get(position).getName(), false);
                        e.printStackTrace();
                    }
                } else {
                    // An error status frees the tab, so a later scroll can ask again.
                    loadingFlags.put(tabs.get(position).getName(), false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(WallpaperActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();

                loadingFlags.put(tabs.get(position).getName(), false);
                // The page is not marked as fetched, so a later scroll past the end can ask again
                // once loading is false.
                fullyLoaded.put(tabs.get(position).getName(), false);
                errorFlags.put(tabs.get(position).getName(), true);
                if (position == selectedTab)
                    wallpaperAdapter.refresh();

            }
        });
    }

    public final void loadTabsOffline() {
        String offlineJson = AssetCache.readOfflineJson(WallpaperActivity.this);
        Logger.error("offlineCat", "offlineCat : " + offlineJson);
        if (offlineJson != null) {
            // parseCategories may return null. In that case the progress and retry screens are
            // both hidden and no list is shown.
            ArrayList<WallpaperCategory> tabJsonBeans = AssetCache.parseCategories(offlineJson);
            progressLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            if (tabJsonBeans != null) {
                tabs.addAll(tabJsonBeans);
                setupTabsAndWallpapers();
            } else {
                Logger.error("tabJsonBeans", "tabJsonBeans == null");
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every outcome ends in loadTabs(false), which shows whatever the cache holds or the retry
     * screen.
     */
    public final void fetchTabsFromServer() {
        APIClient.ApiInterface client = APIClient.buildRetrofitV4(this).create(APIClient.ApiInterface.class);

        Call<JsonObject> call = client.getWallPaper("5", "0");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.error("Test", "onResponse");
                Logger.error("RetrofitResponce", response.body() + "");
                if (response.isSuccessful()) {
                    Logger.error("Test", "onResponse Successful");
                    try {
                        JSONObject responseJson = new JSONObject(new Gson().toJson(response.body()));
                        String currentTimeStamp = String.valueOf(System.currentTimeMillis());
                        // The timestamp is written before the reply is cached, so the
                        // loadTabs(false) below sees a fresh cache and reads it. saveTabsJson
                        // handles its own parse errors, so the time is saved even if caching stops
                        // partway.
                        prefs.saveString("pref_last_load_wallpaper", currentTimeStamp);
                        saveTabsJson(responseJson);
                        loadTabs(false);
                        progressLayout.setVisibility(View.GONE);
                        // Returning here keeps the fallback loadTabs(false) below from running a
                        // second time.
                        return;
                    } catch (JSONException e) {

                    }
                }

                loadTabs(false);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadTabs(false);
            }
        });
    }

    /**
     * Expects big_image_path, small_image_path and a data array of categories, each with id, name,
     * wallpaper_count and a wallpaper array. Each category's wallpapers are cached under its name,
     * so same-named categories overwrite each other.
     */
    public void saveTabsJson(JSONObject response) {
        try {
            response.getString("category_image_path");
            String categoryBigImagePath = response.getString("big_image_path");
            String categorySmallImagePath = response.getString("small_image_path");

            JSONArray categoryArray = response.getJSONArray("data");
            Logger.error("setNewJsonData", "" + categoryArray);

            JSONArray categoryList = new JSONArray();

            // A JSONException partway leaves the categories before it already written, while the
            // category list below is not rewritten.
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject jsonObject = categoryArray.getJSONObject(i);
                String categoryId = jsonObject.getString("id");
                String categoryName = jsonObject.getString("name");
                int categoryWallpaperCount = jsonObject.getInt("wallpaper_count");
                JSONObject categoryEntry = new JSONObject();
                categoryEntry.put("id", categoryId);
                categoryEntry.put("name", categoryName);
                categoryEntry.put("wallpaper_count", categoryWallpaperCount);
                categoryList.put(categoryEntry);
                JSONArray wall = jsonObject.getJSONArray("wallpaper");
                Logger.error("TotalTheme", wall.toString());

                for (int j = 0; j < wall.length(); j++) {
                    JSONObject wallpaperJsonObject = wall.getJSONObject(j);
                    String bigThumb = wallpaperJsonObject.getString("big_thumb");
                    String smallThumb = wallpaperJsonObject.getString("small_thumb");
                    // Thumbs are stored as prefix plus name. Example: if big_image_path is P/ and
                    // big_thumb is a.jpg, the cached big_thumb is P/a.jpg.
                    wallpaperJsonObject.put("big_thumb", categoryBigImagePath + bigThumb);
                    wallpaperJsonObject.put("small_thumb", categorySmallImagePath + smallThumb);
                }
                // cache this category's wallpapers
                AssetCache.saveWallpaperJson(WallpaperActivity.this, wall.toString(), categoryName);
            }

            // cache the category list
            AssetCache.saveOfflineJson(WallpaperActivity.this, categoryList.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a cached file for the tapped category, nothing changes, not even selectedTab. The
     * grid gets a new adapter, while the scroll listener added once in setupTabsAndWallpapers
     * keeps working because it reads the fields.
     */
    @Override
    public void onItemClick(View view, int position) {
        String offlineJson;
        offlineJson = AssetCache.readWallpaperJson(WallpaperActivity.this, tabs.get(position).getName());
        if (categoryRecycler != null) categoryRecycler.smoothScrollToPosition(position);

        if (offlineJson != null) {
            if (wallpapers == null) wallpapers = new ArrayList<WallpaperItem>();
            if (wallpapers.size() > 0) wallpapers.clear();

            selectedTab = position;

            wallpapers.addAll(AssetCache.parseWallpapers(offlineJson, tabs.get(position).getName()));

            // Example: wallpaper_count 40 with 20 cached gives false, so scrolling to the end can
            // page; 40 of 40 gives true.
            if (wallpapers.size() != tabs.get(position).getWallpaperCount()) {
                fullyLoaded.put(tabs.get(position).getName(), false);
            } else {
                fullyLoaded.put(tabs.get(position).getName(), true);
            }

            markDownloadedWallpapers();

            wallpaperAdapter = new WallpaperAdapter(this, wallpapers);
            wallpaperRecycler.setAdapter(wallpaperAdapter);
        }
    }

    /**
     * An item is marked selected only when a file exists at the path its getBigThumb returns.
     */
    public final void markDownloadedWallpapers() {
        for (int i = 0; i < wallpapers.size(); i++) {
            if (new File(wallpapers.get(i).getBigThumb()).exists()) {
                wallpapers.get(i).setSelected(true);
            } else {
                wallpapers.get(i).setSelected(false);
            }
        }
    }

    /**
     * Each call rebuilds the three maps, with every tab starting as fully loaded, not loading and
     * without error. Only the initial tab is then checked against its count; other tabs are
     * checked when tapped in onItemClick.
     */
    public void setupTabsAndWallpapers() {
        // Wallpaper Category
        categoryAdapter = new CategoryAdapter(this, tabs, this);
        categoryRecycler.setAdapter(categoryAdapter);
        // MyApplication.selectedCategoryIndex selects the initial tab. It must be a valid index into tabs, and
        // tabs must not be empty, or tabs.get throws below.
        categoryRecycler.smoothScrollToPosition(MyApplication.selectedCategoryIndex);
        fullyLoaded = new HashMap<>();
        loadingFlags = new HashMap<>();
        errorFlags = new HashMap<>();
        for (WallpaperCategory tab : tabs) {
            loadingFlags.put(tab.getName(), false);
            fullyLoaded.put(tab.getName(), true);
            errorFlags.put(tab.getName(), false);
        }

        // First Wallpaper
        String offlineJson = AssetCache.readWallpaperJson(WallpaperActivity.this, tabs.get(MyApplication.selectedCategoryIndex).getName());
        Logger.debug("tag", "First Time Size s=>" + tabs.get(MyApplication.selectedCategoryIndex).getName());
        if (offlineJson != null) {
            if (wallpapers == null) wallpapers = new ArrayList<WallpaperItem>();
            if (wallpapers.size() > 0) wallpapers.clear();

            wallpapers.addAll(AssetCache.parseWallpapers(offlineJson, tabs.get(MyApplication.selectedCategoryIndex).getName()));

            selectedTab = MyApplication.selectedCategoryIndex;

            if (wallpapers.size() != tabs.get(MyApplication.selectedCategoryIndex).getWallpaperCount()) {
                fullyLoaded.put(tabs.get(MyApplication.selectedCategoryIndex).getName(), false);
            } else {
                fullyLoaded.put(tabs.get(MyApplication.selectedCategoryIndex).getName(), true);
            }

            markDownloadedWallpapers();

            Logger.debug("tag", "First Time Size=>" + wallpapers.size());

            wallpaperAdapter = new WallpaperAdapter(this, wallpapers);
            wallpaperRecycler.setAdapter(wallpaperAdapter);
            // Scroll Listener
            wallpaperRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Logger.error("metchList", tabs.get(selectedTab).getWallpaperCount() + "    " + wallpapers.size());
                    // Example: count 40, 20 loaded, last visible position 19. Since 19 >= 20 - 1
                    // and the tab is neither loading nor fully loaded, a page is requested.
                    if (!loadingFlags.get(tabs.get(selectedTab).getName()) && !fullyLoaded.get(tabs.get(selectedTab).getName())
                            && tabs.get(selectedTab).getWallpaperCount() != wallpapers.size()
                            && gridLayoutManager != null && gridLayoutManager.findLastVisibleItemPosition() >= wallpapers.size() - 1) {
                        loadMoreWallpapers();
                    }
                }
            });


        }

        // Hidden even when the initial tab has no cache, which leaves the grid empty.
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Uses only the first entry of data, adds its wallpapers (with thumb prefixes) to the
     * category's cached array, then saves and re-reads the cache. The visible list is rebuilt only
     * if that tab is still selected. That tab is then marked fully loaded, so paging stops until
     * onItemClick checks the count again.
     */
    public final void appendWallpapers(JSONObject response, String category, int position) {
        if (response != null) {
            try {
                String categoryBigImagePath = response.getString("big_image_path");
                String categorySmallImagePath = response.getString("small_image_path");

                JSONArray categoryArray = response.getJSONArray("data");
                // An empty data array throws here, and the catch frees the tab for another try.
                JSONObject firstCategory = categoryArray.getJSONObject(0);
                JSONArray wall = firstCategory.getJSONArray("wallpaper");

                String offlineJson = AssetCache.readWallpaperJson(WallpaperActivity.this, category);
                Logger.error("loadMoreData", wall.length() + "");
                JSONArray newJsonArray = new JSONArray(offlineJson);
                Logger.error("loadMoreData", newJsonArray.length() + "");

                for (int j = 0; j < wall.length(); j++) {
                    JSONObject wallpaperJsonObject = wall.getJSONObject(j);
                    String bigThumb = wallpaperJsonObject.getString("big_thumb");
                    String smallThumb = wallpaperJsonObject.getString("small_thumb");
                    wallpaperJsonObject.put("big_thumb", categoryBigImagePath + bigThumb);
                    wallpaperJsonObject.put("small_thumb", categorySmallImagePath + smallThumb);
                    newJsonArray.put(wallpaperJsonObject);
                }

                Logger.error("loadMoreData", newJsonArray.length() + "");
                // cache the extended wallpaper list of this category
                AssetCache.saveWallpaperJson(WallpaperActivity.this, newJsonArray.toString(), category);
                offlineJson = AssetCache.readWallpaperJson(WallpaperActivity.this, category);
                Logger.error("loadMoreData", offlineJson);
                if (offlineJson != null) {
                    if (position == selectedTab) {
                        if (wallpapers != null) wallpapers.clear();
                        wallpapers = new ArrayList<WallpaperItem>();
                        wallpapers.addAll(AssetCache.parseWallpapers(offlineJson, "data"));
                        wallpaperAdapter.refresh();
                        fullyLoaded.put(tabs.get(position).getName(), true);
                        loadingFlags.put(tabs.get(position).getName(), false);
                    }
                }
                Logger.error("newJsonArray", newJsonArray.toString());
            } catch (JSONException e) {
                // Clearing the flag lets a later scroll send the request again.
                loadingFlags.put(tabs.get(position).getName(), false);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar's navigation button also ends up here, so both just close the screen.
        finish();
    }


    /**
     * Adds topSpacing above the first three positions, the top row of the three-column grid; other
     * items get no offset.
     */
    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        public int topSpacing;

        public TopSpacingDecoration(int topSpacing) {
            this.topSpacing = topSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no layout position gets -1 here and so no spacing.
            int position = parent.getChildLayoutPosition(view);

            // Check if this item is in the top row (first row)
            if (position == 0 || position == 1 || position == 2) {

                outRect.top = topSpacing;

            }
        }


    }
}
