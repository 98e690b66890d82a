/*
 * Home screen that shows one random wallpaper category in a three-column grid and opens the
 * Instagram, WhatsApp, Facebook and full wallpaper screens through an interstitial-ad step.
 * loadData chooses between the cached category JSON in AssetCache and a network refresh, based on
 * the minutes since "pref_last_load_wallpaper". A fetch goes through fetchWallpapers and
 * setNewJsonData, which rewrite the cache, and then loadData(false), which ends in loadOfflineData
 * and showWallpapers. onResume registers adDismissListener as MyApplication's homeClickListener,
 * and onClick sets selectedOption, which that listener reads. The flags permissionDenied,
 * openedSettings and returnedFromSettings carry the storage-permission state from one onResume to
 * the next.
 */
package com.example.mbitwallpaper.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.banner.AdBannerLoader;
import app.ads.interstitial.AdDismissListener;
import app.wallpaper.adapter.HomeWallpaperAdapter;
import wallpaper.model.WallpaperCategory;
import wallpaper.model.WallpaperItem;
import util.AssetCache;
import util.Logger;
import util.NetworkUtils;
import util.PrefsHelper;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.facebook.activity.FacebookMainActivity;
import com.example.mbitwallpaper.facebook.activity.HelpActivity;
import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagram;
import com.example.mbitwallpaper.support.APIClient;
import com.example.mbitwallpaper.whtsapp.activity.WhtsappStatusMainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView rvHdWallpaper;
    public ArrayList<WallpaperCategory> categories;
    public LinearLayout llRetry, llProgressbar;
    public Button btnRetry;
    public ArrayList<WallpaperItem> wallpapers;
    /**
     * permissionDenied is set only when the permission is refused without a rationale.
     * openedSettings and returnedFromSettings track a trip to the system settings screen across
     * onResume calls. useAppBanner means the shared banner from MyApplication is attached in
     * onResume instead of a per-screen one.
     */
    public boolean permissionDenied = false, returnedFromSettings = false, openedSettings = false, useAppBanner;
    // Screen to open once the interstitial ad is dismissed
    public int selectedOption;
    public FrameLayout adContainer;

    /**
     * Passes true, so a stale or missing cache may start a network fetch.
     */
    private void loadWallpapers() {
        loadData(true);
    }


    /**
     * Must run after initViews, because btnRetry is only assigned there.
     */
    public final void setClickListeners() {
        btnRetry.setOnClickListener(this);
        findViewById(R.id.tvWallpaperAll).setOnClickListener(this);
        findViewById(R.id.llInsta).setOnClickListener(this);
        findViewById(R.id.llWhatsapp).setOnClickListener(this);
        findViewById(R.id.llFacebook).setOnClickListener(this);
        findViewById(R.id.ivMoreApps).setOnClickListener(this);
        findViewById(R.id.ivDrawer).setOnClickListener(this);
    }

    public final void initViews() {
        rvHdWallpaper = findViewById(R.id.rvHdWallpaper);
        llProgressbar = findViewById(R.id.llProgressbar);
        llRetry = findViewById(R.id.llRetry);
        btnRetry = findViewById(R.id.btnRetry);
    }




    /**
     * Compares the installed versionName, read as a float, with the stored latest version. The
     * default is the current version, so when no version is stored nothing is shown. For example,
     * installed "1.5" and stored "1.6" give 1.6 > 1.5, and the update dialog opens.
     */
    public final void checkForUpdate() {
        Logger.error("checkForUpdate", "checkForUpdate call");
        try {
            float vCode;
            vCode = Float.parseFloat(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            float newCode = Float.parseFloat(PrefsHelper.getInstance(this).getString("pref_key_latest_app_version", vCode + ""));
            if (newCode > vCode) {
                showUpdateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * needToUpdate is true only for calls that may go to the network. The fetch callbacks pass
     * false, so a failed or empty fetch falls back to the cache or to the retry view instead of
     * fetching again in a loop.
     */
    public final void loadData(boolean needToUpdate) {
        String offlineCat = AssetCache.readOfflineJson(this);
        Logger.error("offlineCat", "offlineCat : " + offlineCat);

        if (offlineCat != null) {
            // A new list on each call keeps loadOfflineData's addAll from appending duplicates on
            // reload. loadOfflineData depends on this list, so categories stays null until the
            // offline cache exists.
            categories = new ArrayList<>();

            String currentTime = String.valueOf(System.currentTimeMillis());
            Logger.error("curTimeStamp", currentTime + "");
            String lastLoadTime = PrefsHelper.getInstance(this).getString("pref_last_load_wallpaper", "1570007491990");
            Date d1 = new Date(Long.parseLong(currentTime));
            Date d2 = new Date(Long.parseLong(lastLoadTime));
            long diff = d1.getTime() - d2.getTime();
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            Logger.error("curTimeStamp", "Difference=>" + diffMinutes);

            // Cached data younger than apiCallingTime is used as is. For example, with an
            // interval of 60 and a last load 1,800,000 ms ago, diffMinutes is 30 and no request is
            // made.
            if (diffMinutes < MyApplication.apiCallingTime) {
                loadOfflineData();
            } else {
                // The spinner is shown before the stale-cache branch. With needToUpdate false,
                // loadOfflineData hides it again right away.
                llProgressbar.setVisibility(View.VISIBLE);
                if (!needToUpdate) {
                    loadOfflineData();
                } else {
                    fetchWallpapers();
                }
            }

        } else {
            // With no cache, a false needToUpdate means a fetch has just run and still left no
            // data, so the retry view is shown instead.
            if (NetworkUtils.isNetworkConnected(this)) {
                if (needToUpdate) {
                    fetchWallpapers();
                } else {
                    llProgressbar.setVisibility(View.GONE);
                    llRetry.setVisibility(View.VISIBLE);
                }

            } else {
                llProgressbar.setVisibility(View.GONE);
                llRetry.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Does nothing once the permission is granted. With showSettingsDialog false it makes the
     * system request with code 123, which onRequestPermissionsResult handles. With true it shows a
     * non-cancelable dialog whose only choices are opening app settings or closing every activity
     * of the app.
     */
    public void checkStoragePermission(final boolean showSettingsDialog) {
        String[] PERMISSIONS_WRITE_EXTERNAL_STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (showSettingsDialog) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
                builder.setTitle("Necessary permission");
                builder.setCancelable(false);
                builder.setMessage("Allow Required Permission");
                builder.setPositiveButton("settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings();
                    }
                });
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.finishAffinity(HomeActivity.this);
                    }
                });
                builder.show();

            } else {
                ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS_WRITE_EXTERNAL_STORAGE, 123);
            }


        }
    }
    /**
     * Sets openedSettings so that the first onResume after coming back sets returnedFromSettings.
     * A later onResume then runs the permission check again and clears both flags.
     */
    public final void openAppSettings() {
        openedSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
    }

    /**
     * Hides the container when banners are globally off or the stored home-screen tag is "off".
     * When bannerSingleOrScreenLoad is "0", it builds a per-screen AdBannerLoader with that tag
     * value. Otherwise it only sets useAppBanner. Any exception is printed and swallowed, so ad
     * setup cannot stop onCreate.
     */
    public void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (MyApplication.bannerDisplay) {

                String bannerBanner = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_home_screen", "0");
                if (!bannerBanner.equalsIgnoreCase("off")) {
                    if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        AdBannerLoader adBannerLoader = new AdBannerLoader(HomeActivity.this,
                                getString(R.string.admob_adptive_bnr_id_for_all),
                                getString(R.string.fb_banner_ad_id), bannerBanner);

                        View bannerAdView = adBannerLoader.getAdView();
                        if (bannerAdView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(bannerAdView);
                        }
                    } else if (!MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        useAppBanner = true;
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

    /**
     * Parses the cached category JSON into categories and then picks a grid to show. If parsing
     * returns null, the spinner and retry views are both hidden and the grid is left as it was.
     */
    public final void loadOfflineData() {
        String offlineCat = AssetCache.readOfflineJson(this);
        Logger.error("offlineCat", "offlineCat : " + offlineCat);

        if (offlineCat != null) {
            ArrayList<WallpaperCategory> tabJsonBeans = AssetCache.parseCategories(offlineCat);
            llProgressbar.setVisibility(View.GONE);
            llRetry.setVisibility(View.GONE);
            if (tabJsonBeans != null) {
                categories.addAll(tabJsonBeans);
                showWallpapers();
            } else {
                Logger.error("tabJsonBeans", "tabJsonBeans == null");
            }
        } else {
            llProgressbar.setVisibility(View.GONE);
            llRetry.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On a successful response the load time is saved and the cache rewritten before
     * loadData(false) rebuilds the screen from that cache. A JSONException, an unsuccessful
     * response or a failure all reach loadData(false) as well. That shows the older cache if one
     * exists, or otherwise the retry view.
     */
    public final void fetchWallpapers() {
        APIClient.buildRetrofitV4(this).create(APIClient.ApiInterface.class).getWallPaper(
                "5", "0").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.error("Test", "onResponse");
                Logger.error("RetrofitResponce", response.body() + "");
                if (response.isSuccessful()) {
                    Logger.error("Test", "onResponse Successful");
                    try {

                        JSONObject json = new JSONObject((new Gson()).toJson(response.body()));
                        PrefsHelper.getInstance(HomeActivity.this).saveString("pref_last_load_wallpaper", String.valueOf(System.currentTimeMillis()));

                        setNewJsonData(json);
                        loadData(false);
                        llProgressbar.setVisibility(View.GONE);


                        // Returning here skips the loadData(false) below, so the success path
                        // doesn't load the data twice.
                        return;
                    } catch (JSONException e1) {
                    }
                }
                loadData(false);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadData(false);

            }
        });

    }

    /**
     * Splits the response into a slim category list (id, name, wallpaper_count) and one wallpaper
     * array per category. Each thumb is prefixed with its base path, for example big_image_path
     * "big/" plus big_thumb "a.jpg" gives "big/a.jpg".
     */
    public void setNewJsonData(JSONObject jsonObject) {

        try {
            String categoryImagePath = jsonObject.getString("category_image_path");
            String bigImagePath = jsonObject.getString("big_image_path");
            String smallImagePath = jsonObject.getString("small_image_path");
            JSONArray dataJSONArray = jsonObject.getJSONArray("data");
            Logger.error("setNewJsonData", dataJSONArray + "");

            JSONArray tjs = new JSONArray();

            for (int i = 0; i < dataJSONArray.length(); i++) {
                JSONObject singleJson = dataJSONArray.getJSONObject(i);
                String id = singleJson.getString("id");
                String name = singleJson.getString("name");
                int total = singleJson.getInt("wallpaper_count");
                JSONObject td = new JSONObject();
                td.put("id", id);
                td.put("name", name);
                td.put("wallpaper_count", total);
                tjs.put(td);
                JSONArray wallpaperJsonArray = singleJson.getJSONArray("wallpaper");
                Logger.error("TotalTheme", wallpaperJsonArray.toString());
                for (int j = 0; j < wallpaperJsonArray.length(); j++) {
                    JSONObject w = wallpaperJsonArray.getJSONObject(j);
                    String bigThumb = w.getString("big_thumb");
                    String smallThumb = w.getString("small_thumb");
                    w.put("big_thumb", bigImagePath + bigThumb);
                    w.put("small_thumb", smallImagePath + smallThumb);

                }
                // Each category's wallpapers are cached under its name, and readWallpaperJson looks
                // them up by that same name.
                AssetCache.saveWallpaperJson(this, wallpaperJsonArray.toString(), name);
            }

            // The category list is written last, so a JSONException inside the loop leaves the
            // previous list in place, even if some per-category files were already rewritten.
            AssetCache.saveOfflineJson(this, tjs.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats each item's big thumb as a local file path and marks the item selected exactly when a
     * file exists there. It recomputes every flag, so flags left from an earlier list are
     * overwritten.
     */
    public final void checkDownloadedWallpapers() {

        for (int i = 0; i < wallpapers.size(); i++) {
            File outputFile = new File(wallpapers.get(i).getBigThumb());
            if (outputFile.exists()) {
                wallpapers.get(i).setSelected(true);
            } else {
                wallpapers.get(i).setSelected(false);
            }
        }


    }

    /**
     * Each call shows a different random category, so every reload may change the grid. If no
     * wallpaper JSON is cached for the chosen name, the list and adapter are left untouched.
     */
    public final void showWallpapers() {
        // nextInt throws IllegalArgumentException when categories is empty, so at least one
        // category must have been added first. The chosen index is also kept in
        // MyApplication.selectedCategoryIndex.
        int rand = MyApplication.selectedCategoryIndex = new Random().nextInt(categories.size());
        String wallpaperJson = AssetCache.readWallpaperJson(this, categories.get(rand).getName());
        if (wallpaperJson != null) {
            if (wallpapers == null) {
                wallpapers = new ArrayList<>();
            }
            // Clearing first makes a reload replace the list instead of appending to it.
            if (wallpapers.size() > 0) {
                wallpapers.clear();
            }
            wallpapers.addAll(AssetCache.parseWallpapers(wallpaperJson, categories.get(rand).getName()));
            checkDownloadedWallpapers();
            rvHdWallpaper.setLayoutManager(new GridLayoutManager(HomeActivity.this, 3, LinearLayoutManager.VERTICAL, false));
            rvHdWallpaper.setNestedScrollingEnabled(false);
            HomeWallpaperAdapter adapter = new HomeWallpaperAdapter(HomeActivity.this);
            rvHdWallpaper.setAdapter(adapter);

        }
    }


    /**
     * Does nothing when the stored description is empty, even if checkForUpdate found a newer
     * version. For example, "1?Bug fixes?New UI" gives flag "1" and the notes "- Bug fixes\n- New
     * UI\n", and the dialog is forced.
     */
    public final void showUpdateDialog() {
        String des = PrefsHelper.getInstance(this).getString("pref_key_description", "");
        Logger.error("checkForUpdate", "showUpdateDialog call");
        if (!des.equals("")) {
            // First part is the force-update flag, the rest are the release notes
            String[] splitString = des.split("\\?");
            StringBuilder version = new StringBuilder();
            for (int i = 1; i < splitString.length; i++) {
                version.append("- ").append(splitString[i]).append("\n");
            }

            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HomeActivity.this, R.style.AppAlertDialogExit);
            View view = getLayoutInflater().inflate(R.layout.update_dialog, null);
            alertBuilder.setView(view);
            final AlertDialog dialog = alertBuilder.create();
            Button updateBtn = view.findViewById(R.id.btnUpdate);
            Button cancelBtn = view.findViewById(R.id.btnExit);
            TextView tvNew = view.findViewById(R.id.tvNew);
            tvNew.setText(version);
            dialog.setCancelable(false);

            // "0" makes the update optional. Any other flag turns cancel into Exit, which finishes
            // every activity of the app.
            if (splitString[0].equals("0")) {
                cancelBtn.setText("NO,THANKS");
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openPlayStore(HomeActivity.this);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                cancelBtn.setText("Exit");
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openPlayStore(HomeActivity.this);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityCompat.finishAffinity(HomeActivity.this);
                    }
                });
            }

            dialog.show();
        }
    }

    /**
     * Opens the store page for this package. When no activity can handle the market URI, a toast
     * is shown instead. NEW_TASK lets a non-activity Context start it.
     */
    public static void openPlayStore(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * super is never called, so back never closes the screen directly. It always goes through the
     * exit dialog, which is either the preloaded one from MyApplication or the ExitDialog
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (MyApplication.getInstance().exitAdDialog != null) {
            MyApplication.getInstance().exitAdDialog.show();
        } else {
            Intent i = new Intent(HomeActivity.this, ExitDialog.class);
            startActivity(i);
        }
    }

    public AdDismissListener adDismissListener = new AdDismissListener() {
        @Override
        public void onDismissed() {
            MyApplication.getInstance().showThemeInterstitial();
            // selectedOption must be set before showInterstitialAd, because it is read here once
            // the ad flow ends. Values other than 0 to 3 open nothing.
            if (selectedOption == 0) {
                startActivity(new Intent(HomeActivity.this, MainActivitySaverInstagram.class));
            } else if (selectedOption == 1) {
                startActivity(new Intent(HomeActivity.this, WhtsappStatusMainActivity.class));
            } else if (selectedOption == 2) {
                // The first time, the walkthrough opens instead; it leads on to the saver itself.
                boolean helpSeen = PrefsHelper.getInstance(HomeActivity.this).getString("pref_key_fb_help_shown", "0").equalsIgnoreCase("1");
                PrefsHelper.getInstance(HomeActivity.this).saveString("pref_key_fb_help_shown", "1");
                startActivity(new Intent(HomeActivity.this, helpSeen ? FacebookMainActivity.class : HelpActivity.class));
            } else if (selectedOption == 3) {
                startActivity(new Intent(HomeActivity.this, WallpaperActivity.class));
            }

        }
    };

    /**
     * Instagram and Facebook always go through the ad step. WhatsApp skips it and opens at once
     * while "pref_key_whatsapp_storage_permission" is still empty. Retry does nothing but keep the
     * retry view when there is no network.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.btnRetry:
                if (NetworkUtils.isNetworkConnected(this)) {
                    llProgressbar.setVisibility(View.VISIBLE);
                    llRetry.setVisibility(View.GONE);
                    loadData(true);
                } else {
                    llProgressbar.setVisibility(View.GONE);
                    llRetry.setVisibility(View.VISIBLE);

                }


                break;
            case R.id.ivDrawer:
                intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);

                break;
            case R.id.ivMoreApps:
                intent = new Intent(HomeActivity.this, OnlineAdsActivity.class);
                startActivity(intent);
                break;

            case R.id.llInsta:
                MyApplication.getInstance().increaseClickCount();
                MyApplication.getInstance().showThemeInterstitial();
                selectedOption = 0;
                MyApplication.getInstance().showInterstitialAd();
                break;
            case R.id.llWhatsapp:
                MyApplication.getInstance().increaseClickCount();
                MyApplication.getInstance().showThemeInterstitial();

                if (!TextUtils.isEmpty(PrefsHelper.getInstance(this).getString("pref_key_whatsapp_storage_permission", ""))) {
                    selectedOption = 1;
                    MyApplication.getInstance().showInterstitialAd();
                } else {
                    Logger.debug("IntMediation", ".......WhatsAppSaver Call....");
                    intent = new Intent(HomeActivity.this, WhtsappStatusMainActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.llFacebook:
                MyApplication.getInstance().increaseClickCount();
                MyApplication.getInstance().showThemeInterstitial();
                selectedOption = 2;
                MyApplication.getInstance().showInterstitialAd();
                break;
            // Unlike the other three tiles, this one neither increases the click count nor calls
            // showThemeInterstitial before the ad.
            case R.id.tvWallpaperAll:
                selectedOption = 3;
                MyApplication.getInstance().showInterstitialAd();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MyApplication.currentScreen = "1";
        // initialized is cleared in onResume, so home ads load and the update check runs only
        // while it is still true.
        if (MyApplication.getInstance().initialized) {
            MyApplication.getInstance().loadBannerAd(this);
            checkForUpdate();
        }
        useAppBanner = false;
        loadBannerAd();
        // A "details" extra is forwarded straight to ViewWallpaperActivity at position 0, while
        // the home screen still builds underneath.
        if (getIntent().hasExtra("details")) {
            Intent intent = new Intent(HomeActivity.this, ViewWallpaperActivity.class);
            intent.putExtra("details", getIntent().getStringExtra("details"));
            intent.putExtra("pos", 0);
            startActivity(intent);
        }

        MyApplication.getInstance().showThemeInterstitial();
        // Views must be found before loadWallpapers, because loadData and loadOfflineData use
        // llProgressbar, llRetry and rvHdWallpaper.
        initViews();
        loadWallpapers();
        setClickListeners();

    }

    /**
     * Acts only on request code 123. It only reacts when the permission is refused and no
     * rationale is to be shown, and then it marks permissionDenied and opens the settings dialog.
     * A refusal that still allows a rationale leaves permissionDenied false, so the next onResume
     * asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            boolean showRationaleForWrite = false;
            if (ContextCompat.checkSelfPermission(HomeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    showRationaleForWrite = ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (!showRationaleForWrite) {
                        permissionDenied = true;
                        checkStoragePermission(true);
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so that the ad callback always points at the screen in front.
        MyApplication.getInstance().homeClickListener = adDismissListener;
        if (MyApplication.getInstance().initialized) {
            MyApplication.getInstance().initialized = false;
        }
        try {
            if (useAppBanner) {
                View bannerAdView = MyApplication.getInstance().adViewBanner.getAdView();
                if (bannerAdView != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerAdView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runtime checks exist only from Android M. While permissionDenied is set, the request is
        // not repeated unless the user came back from settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permissionDenied || returnedFromSettings) {
                returnedFromSettings = false;
                openedSettings = false;
                checkStoragePermission(false);
            }
        }

        if (openedSettings) {
            returnedFromSettings = true;
        }

    }
}
