/*
 * Shows the Facebook save screen as a two-tab pager behind a storage permission request, with a
 * banner ad and an exit interstitial. onCreate loads both ads and binds the views. It then either
 * asks for storage permissions (API 23+) or builds the tabs at once, and
 * onRequestPermissionsResult either builds them or leaves through the back path. Leaving goes
 * through showInterstitialOrFinish, where the interstitial's dismissal listener or a direct
 * finish() ends the activity. checkClipboard runs on setup and on every resume. Delete requests go
 * through MediaDeleter and permissionLauncher, and a confirmed result refreshes
 * FacebookLinkFragment's list.
 */
package com.example.mbitwallpaper.facebook.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ads.banner.AdBannerLoader;
import app.ads.interstitial.AdDismissListener;
import app.ads.interstitial.InterstitialMediator;
import app.core.base.ui.download.FacebookFragment;
import app.facebook.download.FacebookLinkFragment;
import app.core.base.ui.pager.MainPagerAdapter;
import util.MediaDeleter;
import util.PrefsHelper;

import com.example.mbitwallpaper.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.Objects;

/**
 * Primary activity for the Facebook save feature.
 * Hosts two tabs: Paste link and Facebook.
 */
public class FacebookMainActivity extends AppCompatActivity {

    /**
     * Bound in bindViews; their click handlers are set only in setupContent, which runs after the
     * permission step.
     */
    public ImageView ivBack, ivfacebook;
    /**
     * Static, so FacebookLinkFragment can switch tabs; overwritten by whichever instance ran
     * bindViews() last, and let go when that instance is destroyed.
     */
    public static ViewPager viewPager;
    public TabLayout tabLayout;
    public Context context;

    /**
     * Requested together with request code 200 in onCreate; onRequestPermissionsResult checks the
     * results at indexes 0 and 1 in this same order.
     */
    public String permissions[] = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Built in setupContent; setupTabNames reads the page titles from it, so it must exist before
     * the tab names are set.
     */
    public MainPagerAdapter pagerAdapter;


    /**
     * Stays null when ads are off, the pref is "off" or its value is not a number;
     * showInterstitialOrFinish then finishes directly.
     */
    public InterstitialMediator interstitialAd;

    // banner ad
    public FrameLayout adContainer;
    /**
     * Set in loadBannerAd when banners come from the app-wide shared loader; onResume then
     * attaches that shared banner.
     */
    public boolean bannerShown;


    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED.
     */
    public ActivityResultLauncher<IntentSenderRequest> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    this::onDeleteResult
            );

    // Callback for deletion
    private void onDeleteResult(ActivityResult result) {
        // A cancelled or refused deletion shows nothing and leaves the list as it is.
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, getString(R.string.deleteMessage_sucess), Toast.LENGTH_SHORT).show();
            FacebookLinkFragment.refreshVideos();
        }
    }

    // Asks to delete the given media file
    public void requestDelete(Uri fileUri) {
        // Results come back through permissionLauncher to onDeleteResult.
        MediaDeleter deleter = MediaDeleter.create();
        deleter.setContext(this);
        deleter.deleteMedia(permissionLauncher, fileUri);

    }

    public void loadInterstitialAd() {
        if (MyApplication.intAdDisplay) {
            // The pref holds either "off" or a number passed as the interstitial's delay; the
            // default "0" is parsed as 0.
            String intBackPref = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_fb_saver_back", "0");
            if (intBackPref.equalsIgnoreCase("off")) {
                return;
            }
            try {
                // A value such as "abc" throws NumberFormatException here, which is caught below
                // and leaves interstitialAd null.
                int delay = Integer.parseInt(intBackPref);
                interstitialAd = new InterstitialMediator(this,
                        getString(R.string.admob_interstitial_fb_saver_id),
                        getString(R.string.fb_interstitial_fb_saver_id),
                        delay, new AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        // Dismissing the ad is what closes the screen, so back press does not call
                        // finish() itself when an ad exists.
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showInterstitialOrFinish() {
        if (MyApplication.intAdDisplay && interstitialAd != null) {
            interstitialAd.showAd();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial's dismissal, or its absence, is what finishes the activity.
        showInterstitialOrFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or requestFeature
        // throws.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.facebook_activity_main);


        getSupportActionBar().hide();

        context = this;
        bannerShown = false;

        loadInterstitialAd();
        loadBannerAd();

        // Must run before setupContent, which sets listeners on these views and fills viewPager.
        bindViews();


        // Below API 23 storage permissions are granted at install time, so the tabs are built
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(permissions, 200);
        } else {
            setupContent();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // From Android 13 (T) both are always denied; the videos go through the media
                // store without them. Reads index 1 while only checking length > 0, relying on
                // both permissions being requested together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setupContent();
                } else {
                    // A denial leaves the screen the same way a back press does, showing the
                    // interstitial first when one was loaded.
                    onBackPressed();
                }
                break;
        }
    }

    private void setupContent() {
        try {
            // Runs before the pager has an adapter; onResume repeats the check later.
            checkClipboard();

        } catch (Exception e) {

            e.printStackTrace();
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 24 the Facebook icon does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    try {
                        PackageManager packageManager = getPackageManager();
                        // Returns null when the Facebook app is not installed, in which case the
                        // website opens instead.
                        Intent i = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                        if (i == null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));

                        } else {
                            startActivity(i);

                        }
                    } catch (ActivityNotFoundException e) {
                        // Reached when neither the app nor any browser can handle the intent.
                        Toast.makeText(getApplicationContext(), "Not Found Facebook", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // A limit of 2 keeps both tabs' fragments alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        // The order fixes the indexes: Paste link is page 0, the page that checkClipboard switches
        // to.
        pagerAdapter.addFragment("Paste link", new FacebookLinkFragment());
        pagerAdapter.addFragment("Facebook", new FacebookFragment());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates the tabs whose text this overwrites with
        // the adapter's titles.
        setupTabNames();
    }

    private void setupTabNames() {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(pagerAdapter.getPageTitle(i));
        }
    }

    /**
     * Overwrites the shared static viewPager with this instance's pager.
     */
    public final void bindViews() {
        ivBack = findViewById(R.id.ivBack);
        ivfacebook = findViewById(R.id.ivfacebook);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
    }

    public final void checkClipboard() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            if (!(clipboard.hasPrimaryClip())) {
                return;

            } else if (!(Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {

                // nothing to do, the clipboard does not contain plain text
            } else {

                ClipData clip = clipboard.getPrimaryClip();
                Objects.requireNonNull(clip);
                String text = clip.getItemAt(0).getText().toString();
                if (text.matches("https://www.facebook.com/(.*)") && !text.trim().equals("")) {


                    Log.e("sssss", ">>>" + text.trim());
                    // Moves the tab indicator and the pager separately so both show the Paste link
                    // page.
                    tabLayout.setScrollPosition(0, 0f, true);
                    viewPager.setCurrentItem(0);
                }
            }

        }


    }

    /**
     * The pref "off" hides the container. Otherwise, a bannerSingleOrScreenLoad of "0" loads a
     * banner just for this screen, and any other value leaves onResume to show the shared banner.
     */
    public void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (MyApplication.bannerDisplay) {
                String bannerPref = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_fb_video_saver", "0");
                if (bannerPref.equalsIgnoreCase("off")) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        //show final screen banner ads
                        AdBannerLoader adBanner = new AdBannerLoader(this, this.getString(R.string.admob_adptive_bnr_id_for_all), this.getString(R.string.fb_banner_ad_id), bannerPref);
                        // A null view leaves the container as laid out.
                        View bannerView = adBanner.getAdView();

                        if (bannerView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(bannerView);
                        }

                    } else {
                        if (!MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                            bannerShown = true;
                        }

                    }
                }

            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // removeAllViews keeps the container to a single banner across repeated resumes.
            if (bannerShown) {
                AdBannerLoader adBanner = MyApplication.getInstance().adViewBanner;
                View bannerView = adBanner.getAdView();
                if (bannerView != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerView);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Repeated on every resume, so a link copied in another app selects the Paste link tab
            // when the user returns.
            checkClipboard();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A newer instance may already have bound its own pager.
        if (viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
        }
        super.onDestroy();
    }
}
