/*
 * Plays one saved video, taken from the URI string in the "pos" extra, with a play/pause overlay
 * that hides itself after five seconds. It also offers share, share-to-Facebook and delete
 * actions, plus a banner ad. onCreate loads the banner and binds the views, then setupListeners
 * starts playback and wires every button. Deletion asks for confirmation and then goes through
 * MediaDeleter; a direct delete and an approved system prompt both end in onDeleteResult, which
 * closes the preview and refreshes FacebookLinkFragment's list. onPause records the playback
 * position, and onResume seeks back to it and plays again.
 */
package com.example.mbitwallpaper.facebook.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ads.banner.AdBannerLoader;
import app.facebook.download.FacebookLinkFragment;
import util.MediaDeleter;
import util.PrefsHelper;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

public class FacebookPreviewActivity extends AppCompatActivity {
    public VideoView videoView;
    public ImageView shareButton, backButton, facebookShareButton, playPauseButton, deleteButton;
    public Uri videoUri;
    public Context context;
    /**
     * Playback position in milliseconds, written by pauseVideo and read by resumeVideo; it is 0
     * until the first pause.
     */
    public int savedPosition;
    public FrameLayout adContainer;

    /**
     * Registered at construction, before the activity starts, as AndroidX requires.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    this::onDeleteResult);

    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Closes the preview first, then refreshes the list the user returns to.
            onBackPressed();
            FacebookLinkFragment.refreshVideos();
            Toast.makeText(this, getString(R.string.deleteMessage_sucess), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_preview);
        context = this;
        // Looks up its own container, so it does not depend on bindViews having run.
        loadBannerAd();
        bindViews();
        // Needs bindViews to run first, since it sets listeners on every bound view.
        setupListeners();
    }

    private void setupListeners() {
        backButton.setOnClickListener(view -> onBackPressed());

        // The launching intent must carry extras, with "pos" holding the video URI as a string.
        String videoUriString = getIntent().getExtras().getString("pos");
        int position = getIntent().getExtras().getInt("position");
        videoUri = Uri.parse(videoUriString);
        videoView.setVideoURI(this.videoUri);
        // The pause icon is shown because playback starts at once.
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.vdo_pause);
        videoView.start();
        // When playback ends, the overlay shows the play icon so that a tap plays the video again.
        videoView.setOnCompletionListener(mediaPlayer -> {
            if (playPauseButton != null) {
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.vdo_play);
            }
        });
        // Each touch toggles the overlay and schedules it to hide after 5000 ms; returning false
        // leaves the event unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (playPauseButton.getVisibility() == View.GONE) {
                    playPauseButton.setVisibility(View.VISIBLE);
                } else {
                    playPauseButton.setVisibility(View.GONE);
                }

                // Timers from earlier touches are not cancelled and still run.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // This method will be executed once the timer is over
                        playPauseButton.setVisibility(View.GONE);
                    }
                }, 5000);


                return false;
            }
        });

        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isPlaying decides the action, so the icon shown before the tap names the action
                // taken.
                if (videoView.isPlaying()) {
                    Log.e("WhatIsIt", "Image");
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.vdo_play);
                } else {
                    Log.e("WhatIsIt", "start");

                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.vdo_pause);
                }

                // Hides the overlay 5000 ms after each tap, whatever state playback is in.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // This method will be executed once the timer is over
                        playPauseButton.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        // Hides the overlay 5000 ms after the screen opens.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // This method will be executed once the timer is over

                playPauseButton.setVisibility(View.GONE);

            }
        }, 5000);

        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // Shares the video as a stream along with a promotional text that links to this
                // app's store page.
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_img)));
            }
        });


        //share to facebook
        this.facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                new StringBuilder().append(MyApplication.getAppContext().getPackageName()).append(".provider");

                // From API 24 the read-URI grant is added; below it, the same intent is sent
                // without the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // Restricts the intent to the Facebook app; if that app is missing,
                        // startActivity throws ActivityNotFoundException and a toast is shown.
                        intent.setPackage("com.facebook.katana");
                        intent.putExtra(Intent.EXTRA_STREAM,
                                videoUri);
                        // Lets the Facebook app read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.facebook_not_found_msg, Toast.LENGTH_SHORT).show();
                    }

                } else {


                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        context.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.facebook_not_found_msg, Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FacebookPreviewActivity.this, R.style.AppAlertDialogWa);
                builder.setTitle(R.string.deletetitle);
                builder.setMessage(getResources().getString(R.string.deleteMessage_vdo));
                builder.setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A direct delete ends in onDeleteResult at once; one that needs the
                        // user's consent ends there once the system prompt returns.
                        requestDelete(videoUri);
                        // Sent right after the request, without waiting for the result of the
                        // consent prompt.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));


                    }
                });
                // A null listener just dismisses the dialog.
                builder.setNegativeButton(getString(R.string.cancel_btn), null);
                builder.show();
            }
        });

    }


    /**
     * A true return means the file was deleted without a prompt, so a synthetic RESULT_OK runs the
     * same close, refresh and toast path. Otherwise the result arrives through deleteLauncher.
     */
    public void requestDelete(Uri file) {
        MediaDeleter deleter = MediaDeleter.create();
        deleter.setContext(this);
        if (deleter.deleteMediaWithResult(deleteLauncher, file)) {
            onDeleteResult(new ActivityResult(RESULT_OK, null));
        }

    }

    public final void bindViews() {
        this.videoView = findViewById(R.id.videoview);
        this.shareButton = findViewById(R.id.imgShareStatus);
        this.deleteButton = findViewById(R.id.imgDelete);
        this.facebookShareButton = findViewById(R.id.imgSetStatus);
        this.backButton = findViewById(R.id.imgBack);
        this.playPauseButton = findViewById(R.id.ivVideo);
    }

    /**
     * Uses the same pref and modes as the main screen, but in shared mode the app-wide banner is
     * attached here at creation rather than in onResume.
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
                        View bannerView = adBanner.getAdView();

                        if (bannerView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(bannerView);
                        }

                    } else if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {

                    } else {
                        //show ad from all screen pool
                        AdBannerLoader adBanner = MyApplication.getInstance().adViewBanner;
                        View bannerView = adBanner.getAdView();
                        if (bannerView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(bannerView);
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

    public final void pauseVideo() {
        // Read before pause() so the spot survives the activity leaving the foreground.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        playPauseButton.setImageResource(R.drawable.vdo_play);
    }

    /**
     * Plays again from savedPosition even if the user had paused before leaving. For example,
     * after a pause at 12000 ms, seekTo(12000) and then start() continue from that point.
     */
    public final void resumeVideo() {
        playPauseButton.setImageResource(R.drawable.vdo_pause);
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate also runs this with savedPosition 0, seeking the freshly
        // started video back to its start.
        if (videoView != null) {
            resumeVideo();
        }
    }
}
