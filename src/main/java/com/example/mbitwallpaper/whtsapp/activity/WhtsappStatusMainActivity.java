/*
 * Builds the status saver screen: onCreate sets up a three-column grid, loads the back
 * interstitial and the banner, then either lists statuses at once or asks for storage access,
 * whose result lists them or closes the screen. loadStatuses fills the shared statuses list, which
 * StatusAdapter reads by position. A tap on a cell passes that cell's file to saveStatus, which
 * copies it through the content resolver. Back goes through showInterstitialAndFinish, where the
 * interstitial's dismissal, or its absence, finishes the screen. showAdOnResume links loadBannerAd
 * to onResume when the shared app banner is used.
 */
package com.example.mbitwallpaper.whtsapp.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.banner.AdBannerLoader;
import app.ads.interstitial.AdDismissListener;
import app.ads.interstitial.InterstitialMediator;
import com.bumptech.glide.Glide;
import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagram;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import util.PrefsHelper;

/**
 * WhatsApp status saver: lists the images and videos of WhatsApp's status folder in a grid, newest
 * first, and a tap saves a copy of one under DCIM/folderName/whatsappSaverName through the media
 * store. Back and the banner work as on the other saver screens.
 */
public class WhtsappStatusMainActivity extends AppCompatActivity {

    /**
     * Both storage permissions are asked for together with request code 1, and only the first
     * result decides in onRequestPermissionsResult.
     */
    public String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public RecyclerView rvStatus;
    public TextView tvEmpty;
    public FrameLayout adContainer;
    /**
     * Stays null when interstitials are off app-wide, when the tag is "off", or when the tag is
     * not a number; showInterstitialAndFinish then simply finishes.
     */
    public InterstitialMediator interstitialAd;
    /**
     * Set by loadBannerAd when the shared app banner is used, so onResume attaches it each time
     * the screen comes back.
     */
    public boolean showAdOnResume;
    /**
     * Backing list of the grid: loadStatuses clears and refills it, and StatusAdapter reads it by
     * position.
     */
    public ArrayList<File> statuses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whtsapp_status_main);
        rvStatus = findViewById(R.id.rvStatus);
        tvEmpty = findViewById(R.id.tvEmpty);
        // Three cells per row.
        rvStatus.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
        showAdOnResume = false;
        loadInterstitialAd();
        loadBannerAd();
        // The list is read once storage access is there, now or from the permission result.
        if (MainActivitySaverInstagram.hasPermissions(this, permissions)) {
            onStorageGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored and nothing is
        // listed.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStorageGranted();
            } else {
                // Without storage access there is nothing to list, so a denial closes the screen.
                finish();
            }
        }
    }

    /**
     * Stores that access was granted, which HomeActivity reads to send the tile through the
     * interstitial, then lists the statuses.
     */
    public void onStorageGranted() {
        PrefsHelper.getInstance(this).saveString("pref_key_whatsapp_storage_permission", "granted");
        loadStatuses();
    }

    /** Images and videos of the status folder (older and newer WhatsApp locations), newest first. */
    public void loadStatuses() {
        // Cleared first so that a second call does not list the same files twice.
        statuses.clear();
        File root = Environment.getExternalStorageDirectory();
        // Both folders are resolved against the external storage root and read in turn.
        File[] folders = {new File(root, "WhatsApp/Media/.Statuses"),
                new File(root, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses")};
        for (File folder : folders) {
            File[] files = folder.listFiles();
            // listFiles returns null for a folder that does not exist or cannot be read, so a
            // missing location is skipped.
            if (files == null) continue;
            for (File file : files) {
                // Lower-cased so that extensions such as .JPG or .MP4 match too; subfolders and
                // files with any other extension are left out.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".mp4"))) {
                    statuses.add(file);
                }
            }
        }
        // Comparing b to a sorts by modification time, newest first: files modified at 100 and 300
        // end up in the order 300, 100.
        Collections.sort(statuses, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // A new adapter is set rather than notifying the old one, so the grid always shows the
        // list just built.
        rvStatus.setAdapter(new StatusAdapter());
        // Exactly one of the empty message and the grid is shown, depending on whether anything
        // was found.
        tvEmpty.setVisibility(statuses.isEmpty() ? View.VISIBLE : View.GONE);
        rvStatus.setVisibility(statuses.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static boolean isVideo(File file) {
        // Only .mp4 counts as a video; every other listed file is handled as an image for the play
        // icon, the MIME type and the media collection.
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    /**
     * Copies a status into DCIM/folderName/whatsappSaverName as a new media store entry: from
     * Android 10 (Q) by RELATIVE_PATH, before it by the "_data" path.
     */
    public void saveStatus(File status) {
        // The same DCIM-based path serves as RELATIVE_PATH from Q onward and as a folder under the
        // storage root before it.
        String relativePath = Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.whatsappSaverName;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, status.getName());
        // Wildcard MIME types, chosen by the same .mp4 test that picks the collection below.
        values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo(status) ? "video/*" : "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        } else {
            File folder = new File(Environment.getExternalStorageDirectory(), relativePath);
            // Before Q the folder must exist on disk, because the entry names an absolute file
            // path inside it; mkdirs does nothing if the folder is already there.
            folder.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(folder, status.getName()).getAbsolutePath());
        }
        Uri collection = isVideo(status) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            // The insert creates the new entry, and the copy below writes into it through the
            // returned URI.
            Uri uri = getContentResolver().insert(collection, values);
            // Mode "rwt" truncates the target, and try-with-resources closes both streams before
            // the entry is updated.
            try (InputStream in = new FileInputStream(status); OutputStream out = getContentResolver().openOutputStream(uri, "rwt")) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read reports the end of the file.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // The values are cleared so that the update changes only IS_PENDING, setting it to 0
            // to mark the entry finished.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            getContentResolver().update(uri, values, null, null);
            Toast.makeText(this, R.string.whatsapp_status_saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure in the insert, the copy or the update ends here with the failure toast.
            e.printStackTrace();
            Toast.makeText(this, R.string.whatsapp_status_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declared as an inner class, so it reads the activity's statuses list and calls its
     * saveStatus directly.
     */
    public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.Holder> {

        public class Holder extends RecyclerView.ViewHolder {
            public ImageView ivStatus, ivPlay;

            public Holder(View itemView) {
                super(itemView);
                ivStatus = itemView.findViewById(R.id.ivStatus);
                ivPlay = itemView.findViewById(R.id.ivPlay);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_whatsapp_status_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The click listener captures this file, so a recycled holder saves the file it was
            // last bound to.
            File status = statuses.get(position);
            // Glide loads a preview from the file for images and for videos alike.
            Glide.with(WhtsappStatusMainActivity.this).load(status).into(holder.ivStatus);
            // Visibility is set in both directions because holders are reused between image cells
            // and video cells.
            holder.ivPlay.setVisibility(isVideo(status) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> saveStatus(status));
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }
    }

    /**
     * The back interstitial's tag comes from preferences and defaults to "0": "off" disables it,
     * and any other value must be an integer mediation tag.
     */
    public void loadInterstitialAd() {
        if (MyApplication.intAdDisplay) {
            String intBackPref = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_whatsapp_saver_back", "0");
            if (!intBackPref.equalsIgnoreCase("off")) {
                try {
                    // A tag that is not a number throws here, which leaves interstitialAd null.
                    int mediationTag = Integer.parseInt(intBackPref);
                    interstitialAd = new InterstitialMediator(this, getString(R.string.admob_interstitial_whatsapp_saver_id), getString(R.string.fb_interstitial_whatsapp_saver_id), mediationTag, new AdDismissListener() {
                        @Override
                        public void onDismissed() {
                            // When the ad path is taken, the screen finishes only here, once the
                            // ad or the mediator's fallback is dismissed.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showInterstitialAndFinish() {
        // With a mediator present, finishing is left to the dismiss listener set in
        // loadInterstitialAd; otherwise the screen closes at once.
        if (MyApplication.intAdDisplay && interstitialAd != null) {
            interstitialAd.showAd();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialAndFinish();
    }

    public void loadBannerAd() {
        try {
            // The container is looked up before the checks so that every branch can hide it or
            // fill it.
            adContainer = findViewById(R.id.ad_view_container);
            if (MyApplication.bannerDisplay) {
                String bannerPref = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_whatsapp_saver", "0");
                if (!bannerPref.equalsIgnoreCase("off")) {
                    // "0" loads a banner for this screen now; any other value uses the shared app
                    // banner, which onResume attaches.
                    if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        View adView = new AdBannerLoader(this, getString(R.string.admob_adptive_bnr_id_for_all),
                                getString(R.string.fb_banner_ad_id), bannerPref).getAdView();
                        if (adView != null) {
                            // Old views are removed first so the container holds a single banner.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    } else {
                        showAdOnResume = true;
                    }
                } else {
                    // Hidden when this screen's banner tag is "off"; the outer else hides it when
                    // banners are off app-wide.
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure leaves the container as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (showAdOnResume) {
                // The shared banner's view replaces whatever the container held before.
                View adViewBanner = MyApplication.getInstance().adViewBanner.getAdView();
                if (adViewBanner != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adViewBanner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
