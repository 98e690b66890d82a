/*
 * Shows a vertical list of promotional images, and tapping an item opens its link in a view
 * intent. onCreate runs findViews, then initToolbarAndPrefs, which starts loadAds, then
 * setListeners. loadAds uses the JSON kept by AssetCache when its saved load time is recent, and
 * otherwise fetches from the server through Retrofit. A successful fetch is turned back into JSON
 * with Gson and stored with a new timestamp. Both routes fill the shared ads field before
 * bindAdList attaches an adapter that reads that field directly.
 */
package com.example.mbitwallpaper.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import wallpaper.model.WallpaperResponse;

import util.AssetCache;
import util.Logger;
import util.NetworkUtils;
import util.PrefsHelper;

import com.example.mbitwallpaper.MyApplication;
import com.bumptech.glide.Glide;
import com.example.mbitwallpaper.support.APIClient;
import com.google.gson.Gson;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OnlineAdsActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public RecyclerView adsRecyclerView;
    public RelativeLayout loadingLayout;
    public LinearLayout retryLayout;
    public Button retryButton;
    /**
     * Holds the items of the last parsed response. Each cache read or successful fetch replaces
     * it, and AdsAdapter reads it at bind time, so the adapter always sees the list assigned last.
     */
    public ArrayList<WallpaperResponse.ImageLink> ads;
    public PrefsHelper prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_ads);
        findViews();
        initToolbarAndPrefs();
        setListeners();
    }

    /**
     * Initialize toolbar and preference helper
     */
    private void initToolbarAndPrefs() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must be set before loadAds runs, because loadAds reads the stored load time from it. The
        // toolbar must already be found, which is why findViews comes first in onCreate.
        prefs = PrefsHelper.getInstance(this);

        loadAds();
    }

    public final void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the prompt, shows progress and runs the whole cache-or-network
                // decision again from the start.
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                loadAds();
            }
        });
    }


    public final void findViews() {
        toolbar = findViewById(R.id.toolbar);
        adsRecyclerView = findViewById(R.id.rvAds);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    public final void loadAds() {
        // When a stored JSON copy exists, its age decides what happens. Without one, a network
        // fetch is the only possible source.
        if (AssetCache.readAdsJson() != null) {
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            // If no load time has been saved yet, the fixed default string is parsed instead, so
            // the age is measured from that value.
            String loadTimeStamp = prefs.getString("pref_last_load_time_ads", "1570007491990");

            Date currentTimeStampDate = new Date(Long.parseLong(curTimeStamp));
            Date loadTimeStampDate = new Date(Long.parseLong(loadTimeStamp));

            // Example: a time saved 30 minutes ago gives a duration of 1,800,000 ms, so
            // diffInMinutes is 30. toMinutes truncates, so 59,999 ms counts as 0 minutes.
            long duration = currentTimeStampDate.getTime() - loadTimeStampDate.getTime();

            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            Logger.error("curTimeStamp", "Difference=>" + diffInMinutes);

            // Cached ads are reused until the API calling interval has passed
            if (diffInMinutes < MyApplication.apiCallingTime) {
                loadAdsFromCache();
            } else {
                // The copy is stale, so progress is shown and a fetch starts. If that fetch fails,
                // it falls back to the stale copy through loadAdsFromCache.
                loadingLayout.setVisibility(View.VISIBLE);
                fetchAdsFromServer();
            }

        } else {

            // There is no stored copy and no connection, so nothing can be shown and the retry
            // prompt replaces the spinner.
            if (!NetworkUtils.isNetworkConnected(this)) {

                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);

            } else {
                fetchAdsFromServer();
            }
        }
    }


    public final void loadAdsFromCache() {
        String adsJson = AssetCache.readAdsJson();

        if (adsJson != null) {
            // Parses the same shape that fetchAdsFromServer stored, so the image path and item
            // list survive the trip through Gson.
            WallpaperResponse wallpaperResponse = new Gson().fromJson(adsJson, WallpaperResponse.class);
            ads = wallpaperResponse.getItems();

            // A missing or empty list leaves the loading and retry views as they were, and no
            // adapter is attached.
            if (ads != null && ads.size() > 0) {
                bindAdList(wallpaperResponse.getImagePath());
            }

        } else {
            // Reached after a server error or network failure when nothing is stored, so the
            // spinner turns into the retry prompt.
            retryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public final void fetchAdsFromServer() {
        Retrofit retrofit = APIClient.buildRetrofitV1(this);
        APIClient.ApiInterface apiService = retrofit.create(APIClient.ApiInterface.class);
        Call<WallpaperResponse> call = apiService.getMoreApps(String.valueOf(45));
        // enqueue runs the request in the background. On Android, Retrofit delivers these
        // callbacks on the main thread, so the views can be changed inside them.
        call.enqueue(new Callback<WallpaperResponse>() {
            @Override
            public void onResponse(Call<WallpaperResponse> call, Response<WallpaperResponse> response) {
                if (response.isSuccessful()) {

                    WallpaperResponse wallpaperResponse = response.body();
                    String savedDataString = new Gson().toJson(wallpaperResponse);

                    // The timestamp is saved together with the JSON, so the next loadAds measures
                    // age from this fetch.
                    prefs.saveString("pref_last_load_time_ads", String.valueOf(System.currentTimeMillis()));
                    AssetCache.saveAdsJson(savedDataString);

                    ads = wallpaperResponse.getItems();

                    if (ads != null && ads.size() > 0) {
                        bindAdList(wallpaperResponse.getImagePath());
                    }

                } else {
                    // A non-successful HTTP status falls back to whatever JSON is stored, or to
                    // the retry prompt if there is none.
                    loadAdsFromCache();
                }
            }

            @Override
            public void onFailure(Call<WallpaperResponse> call, Throwable t) {
                loadAdsFromCache();
            }
        });
    }


    /**
     * Receives the response's image path, which is prefixed to each item's image URL. Each call
     * hides both status layouts and installs a new layout manager and adapter.
     */
    public final void bindAdList(String imagePath) {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);

        AdsAdapter adsAdapter = new AdsAdapter(imagePath);
        adsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adsRecyclerView.setAdapter(adsAdapter);
    }

    public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsViewHolder> {

        public String path;

        public AdsAdapter(String imagePath) {
            path = imagePath;
        }

        @Override
        public AdsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_ads_items, parent, false);

            return new AdsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AdsViewHolder holder, int position) {

            // Reads the activity's ads field at bind time; the adapter holds no copy of the list.
            final WallpaperResponse.ImageLink imageLink = ads.get(position);

            // The URL is plain string concatenation, so path must supply any separator needed
            // before the item's image URL.
            Glide.with(OnlineAdsActivity.this)
                    .load(path + imageLink.getImageUrl())
                    .centerCrop()
                    .into(holder.adImageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(imageLink.getLink());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK together with CLEAR_TASK starts the target in a fresh task of its
                    // own.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can handle the link's URI.
                        Toast.makeText(OnlineAdsActivity.this, getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while ads is still null, before any load has finished.
            return ads != null ? ads.size() : 0;
        }

        public class AdsViewHolder extends RecyclerView.ViewHolder {

            public ImageView adImageView;

            public AdsViewHolder(View itemView) {
                super(itemView);

                adImageView = itemView.findViewById(R.id.ivAds);
            }
        }
    }
}
