/*
 * Shows one saved Instagram post, a MediaGroup taken from a JSON list in the launch intent, as
 * swipeable pages with caption, owner name and avatar, and buttons that act on it. onCreate
 * decodes the list, stores the chosen group in the static mediaGroup, fills the views and attaches
 * one listener per button. Each listener reads mediaGroup, and most also read the ViewPager's
 * current page to pick the item they act on. Without the "array" extra, mediaGroup keeps whatever
 * value it last held. onPause and onResume save and restore video playback through the adapter's
 * static videoView.
 */
package com.example.mbitwallpaper.insatgram.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.ads.banner.AdBannerLoader;
import app.instagram.adapter.MediaPreviewAdapter;
import app.instagram.database.DatabaseHelper;
import instagram.model.MediaGroup;
import app.util.MediaFileScanner;
import util.MediaPathResolver;
import util.PrefsHelper;
import com.example.mbitwallpaper.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen for a single downloaded post; the inner listener classes reach its fields through
 * InstagramPreviewActivity.this.
 */
public class InstagramPreviewActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public ImageView backButton;
    public TextView captionView;
    public ImageView setWallpaperButton;
    public ImageView deleteButton;
    public ImageView copyButton;
    public DotsIndicator dotsIndicator;
    /**
     * Static, so every listener reads the same group; onCreate sets it from the decoded list, and
     * it outlives this instance.
     */
    public static MediaGroup mediaGroup;
    /**
     * The full list decoded from the "array" extra; only the entry at the "pos" index is shown.
     */
    public ArrayList<MediaGroup> mediaGroups = new ArrayList<>();
    public TextView userNameView;
    public ImageView shareButton;
    public SQLiteDatabase database;
    /**
     * Page to open first, from the "imgpos" extra, 0 when absent.
     */
    public int imagePosition;
    public FrameLayout adContainer;
    /**
     * Starts false, so the first tap on the caption expands it; CaptionClickListener flips it on
     * every tap.
     */
    public boolean captionExpanded = false;
    public ImageView profileImage;
    public ImageView repostButton;

    /**
     * Sends the on-screen back arrow through the same path as the system back key.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View view) {
            InstagramPreviewActivity.this.onBackPressed();
        }
    }
    /**
     * Copies the post's caption to the system clipboard.
     */
    class CopyCaptionClickListener implements View.OnClickListener {
        CopyCaptionClickListener() {
        }

        public void onClick(View view) {
            ClipboardManager clipboardManager = (ClipboardManager) MyApplication.getAppContext().getSystemService(CLIPBOARD_SERVICE);
            // Fails at once with a NullPointerException if the clipboard service is unavailable,
            // instead of at the next line.
            Objects.requireNonNull(clipboardManager);
            // The caption belongs to the whole group, so the page in view does not matter; the
            // clip label is left empty.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", InstagramPreviewActivity.mediaGroup.getTitle()));
            Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks for confirmation, then sets the current page's image as the device wallpaper.
     */
    class SetWallpaperClickListener implements View.OnClickListener {
        SetWallpaperClickListener() {
        }

        public void onClick(View view) {
            // The page index from the ViewPager picks the item; videos stop here with a toast,
            // because setBitmap takes a still image.
            if (mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).isVideo()) {
                Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.set_video_wallpaper), Toast.LENGTH_SHORT).show();
                return;
            }
            // Built on the activity that MyApplication holds as current, which onResume sets to
            // this screen.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
            alertDialogBuilder.setTitle(R.string.set_wallpaper_title);
            alertDialogBuilder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.set_wallpaper));
            alertDialogBuilder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // bigUrl is parsed as a URI and resolved to a file path; nothing is read until
                    // the user taps yes.
                    File file = new File(MediaPathResolver.getImagePath(MyApplication.getAppContext(), Uri.parse(mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl())));
                    // decodeFile returns null when the file is missing or unreadable; the exists()
                    // check below decides what the user is told, and setBitmap's failure on a null
                    // bitmap is told as a failed change.
                    Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(MyApplication.getAppContext());
                    // For a missing file, the decoded bitmap goes unused and the user sees
                    // file_not_exist instead.
                    if (file.exists()) {
                        try {
                            wallpaperManager.setBitmap(decodeFile);
                            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.wallpaper_changed), Toast.LENGTH_SHORT).show();
                        } catch (IOException | NullPointerException e) {
                            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.wallpaper_change_failed), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // A null listener means "no" only dismisses the dialog.
            alertDialogBuilder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Opens the system share sheet for the item on the current page.
     */
    class ShareClickListener implements View.OnClickListener {
        ShareClickListener() {
        }

        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            String bigUrl;
            String videoPath;
            StringBuilder stringBuilder;
            // The two branches differ only in the resolver used and the log tag; the resolved path
            // serves only for the extension test below.
            if (mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).isVideo()) {
                bigUrl = mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl();
                videoPath = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(bigUrl));
                stringBuilder = new StringBuilder();
                stringBuilder.append("|.");
                stringBuilder.append(bigUrl);
                Log.e("INSTATYAPE_V", stringBuilder.toString());
            } else {
                bigUrl = mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl();
                videoPath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(bigUrl));
                stringBuilder = new StringBuilder();
                stringBuilder.append("|.");
                stringBuilder.append(bigUrl);
                Log.e("INSTATYAPE_I", stringBuilder.toString());
            }
            File file = new File(videoPath);
            Uri uri;
            // Both branches build the same ACTION_SEND intent from the item's original bigUrl, so
            // the result does not depend on which one runs.
            if (file.getAbsolutePath().endsWith(".mp4") || file.getAbsolutePath().endsWith("mkv") || file.getAbsolutePath().toLowerCase().endsWith("mov")|| file.getAbsolutePath().toLowerCase().endsWith("gif")|| file.getAbsolutePath().toLowerCase().endsWith("3gp")|| file.getAbsolutePath().toLowerCase().endsWith("avi")|| file.getAbsolutePath().toLowerCase().endsWith("flv")) {
                MyApplication.getAppContext();
                stringBuilder = new StringBuilder();
                stringBuilder.append(MyApplication.getAppContext().getPackageName());
                stringBuilder.append(".provider");
                // The stream is the original URI, not the resolved file path.
                uri = Uri.parse(mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl());
                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(InstagramPreviewActivity.this);
                shareBuilder.setStream(uri);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read a content URI;
                // getType returns null for a plain file path, leaving the type unset.
                InstagramPreviewActivity.this.startActivity(shareBuilder.getIntent().setAction(Intent.ACTION_SEND).setDataAndType(uri, InstagramPreviewActivity.this.getContentResolver().getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                return;
            }
            uri = Uri.parse(mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl());
            ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(InstagramPreviewActivity.this);
            shareBuilder.setStream(uri);
            InstagramPreviewActivity.this.startActivity(shareBuilder.getIntent().setAction(Intent.ACTION_SEND).setDataAndType(uri, InstagramPreviewActivity.this.getContentResolver().getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    /**
     * Opens the post owner's profile, using the group's path as the user name.
     */
    class ProfileClickListener implements View.OnClickListener {
        ProfileClickListener() {
        }

        public void onClick(View view) {
            String path = mediaGroup.getPath();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + path));
            intent.setPackage("com.instagram.android");
            try {
                MyApplication.getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                MyApplication.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + mediaGroup.getPath())));
            }
        }
    }

    /**
     * Hands the current item to Instagram, both through a normal share and as a story.
     */
    class RepostClickListener implements View.OnClickListener {
        RepostClickListener() {
        }

        @SuppressLint("WrongConstant")
        public void onClick(View v)
        {
            Intent intent;
            String bigUrl;
            String filePath;
            String mediaType;
            // Same URI resolution as sharing; here the resolved file feeds both the MIME choice
            // and the content URI below.
            if (mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).isVideo()) {
                bigUrl = mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl();
                filePath = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(bigUrl));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("|.");
                stringBuilder.append(bigUrl);
                Log.e("INSTATYAPE_V", stringBuilder.toString());
            } else {
                bigUrl = mediaGroup.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getBigUrl();
                filePath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(bigUrl));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("|.");
                stringBuilder.append(bigUrl);
                Log.e("INSTATYAPE_I", stringBuilder.toString());
            }
            // The path is logged before use so the resolved location shows in the log.
            File file = new File(filePath);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(" > ");
            stringBuilder2.append(file.getAbsolutePath());
            Log.e("Repost", stringBuilder2.toString());
            MyApplication.getAppContext();
            stringBuilder2 = new StringBuilder();
            stringBuilder2.append(MyApplication.getAppContext().getPackageName());
            stringBuilder2.append(".provider");
            // Only the suffix, in lowercase, picks "video" or "image" for the MIME type, so
            // "CLIP.MP4" is sent as a video too.
            if (file.getAbsolutePath().toLowerCase().endsWith(".mp4") || file.getAbsolutePath().toLowerCase().endsWith("mkv") || file.getAbsolutePath().toLowerCase().endsWith("mov")|| file.getAbsolutePath().toLowerCase().endsWith("gif")|| file.getAbsolutePath().toLowerCase().endsWith("3gp")|| file.getAbsolutePath().toLowerCase().endsWith("avi")|| file.getAbsolutePath().toLowerCase().endsWith("flv")) {
                mediaType = "video";
            } else {
                mediaType = "image";
            }

            // Newer systems first get Instagram's regular share screen, then the story flow below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This intent carries the original bigUrl, not the content URI built below.
                Uri parse = Uri.parse(bigUrl);
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(mediaType + "/*");
                    intent.setPackage("com.instagram.android");
                    intent.putExtra(Intent.EXTRA_STREAM, parse);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // On these systems two activities are started one after the other: this share
                    // and then the story intent.
                    MyApplication.getCurrentActivity().startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                }
            }

            // getUriForFile maps the resolved file to a content URI under the authority given
            // here; it throws IllegalArgumentException for a file outside the provider's
            // configured paths.
            Uri contentUri = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getPackageName(), file);
            try {
                // Story intent with data and type set together, since setType alone would clear
                // the data.
                intent = new Intent("com.instagram.share.ADD_TO_STORY");
                intent.setDataAndType(contentUri, mediaType + "/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.instagram.android");
                // Besides the intent flag, read access to the URI is granted to the package
                // directly.
                MyApplication.getCurrentActivity().grantUriPermission("com.instagram.android", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                MyApplication.getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException unused2) {
                Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

/**
 * Runs after the user confirms deleting the post: removes its database row and every media file it
 * lists.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    DeleteConfirmListener() {
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        InstagramPreviewActivity activity = InstagramPreviewActivity.this;
        // A new writable connection is opened for each confirmation and closed right after the
        // single statement.
        activity.database = new DatabaseHelper(MyApplication.getAppContext()).getWritableDatabase();
        // Deletes the row in posts whose id equals the group's folderId, bound as a string
        // argument.
        activity.database.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{String.valueOf(InstagramPreviewActivity.mediaGroup.getFolderId())});
        activity.database.close();
        // Each item can have two locations, bigUrl and downloadPath; both are deleted when
        // present.
        for (int i2 = 0; i2 < InstagramPreviewActivity.mediaGroup.getItems().size(); i2++) {
            // Null or empty URIs are skipped, since they name no media store entry.
            if (!(InstagramPreviewActivity.mediaGroup.getItems().get(i2).getBigUrl() == null || InstagramPreviewActivity.mediaGroup.getItems().get(i2).getBigUrl().equals(""))) {
                getContentResolver().delete(Uri.parse(InstagramPreviewActivity.mediaGroup.getItems().get(i2).getBigUrl()), null, null);
                // MediaFileScanner is given a File built from the same string that was just
                // deleted.
                new MediaFileScanner(MyApplication.getCurrentActivity(), new File(InstagramPreviewActivity.mediaGroup.getItems().get(i2).getBigUrl()));
            }
            if (!(InstagramPreviewActivity.mediaGroup.getItems().get(i2).getDownloadPath() == null || InstagramPreviewActivity.mediaGroup.getItems().get(i2).getDownloadPath().equals(""))) {
                getContentResolver().delete(Uri.parse(InstagramPreviewActivity.mediaGroup.getItems().get(i2).getDownloadPath()), null, null);
                new MediaFileScanner(MyApplication.getCurrentActivity(), new File(InstagramPreviewActivity.mediaGroup.getItems().get(i2).getDownloadPath()));
            }
        }
        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
        // Leaves the screen so the deleted post is no longer shown.
        InstagramPreviewActivity.this.onBackPressed();
    }
}

/**
 * Shows the yes or no dialog that guards deletion.
 */
class DeleteClickListener implements View.OnClickListener {
    DeleteClickListener() {
    }

    public void onClick(View view) {
        // A dialog needs an activity context, and the application context would not work; this
        // activity is the one the button is on.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InstagramPreviewActivity.this);
        alertDialogBuilder.setTitle(R.string.delete_post_title);
        alertDialogBuilder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
        // Only "yes" runs DeleteConfirmListener; "no" dismisses with no action.
        alertDialogBuilder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DeleteConfirmListener());
        alertDialogBuilder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
        alertDialogBuilder.show();
    }
}

/**
 * Toggles the caption between collapsed and full height.
 */
class CaptionClickListener implements View.OnClickListener {
    CaptionClickListener() {
    }

    public void onClick(View view) {
        if (InstagramPreviewActivity.this.captionExpanded == true) {
            // Collapsed: at most 3 lines, with an ellipsis at the end of the last one.
            InstagramPreviewActivity.this.captionView.setMaxLines(3);
            InstagramPreviewActivity.this.captionView.setEllipsize(TextUtils.TruncateAt.END);
            InstagramPreviewActivity.this.captionExpanded = false;
            return;
        }
        // Expanded: no line limit and no ellipsis, so the whole caption shows.
        InstagramPreviewActivity.this.captionView.setMaxLines(Integer.MAX_VALUE);
        InstagramPreviewActivity.this.captionView.setEllipsize(null);
        InstagramPreviewActivity.this.captionExpanded = true;
    }
}

    /**
     * Static; onCreate stores this activity in it, not the application context.
     */
    public static Context appContext;
/**
 * Fills the banner container from app-wide settings; any exception is only logged, so a failing ad
 * never stops the screen.
 */
public void loadAdBanner() {
    try {
        adContainer = findViewById(R.id.ad_view_container);
        if (MyApplication.bannerDisplay) {
            // Reads the saved banner setting, "0" when unset; "off" in any case hides the
            // container.
            String string = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_insta_saver", "0");
            if (!string.equalsIgnoreCase("off")) {
                View adView;
                FrameLayout container;
                // With the shared setting at "0", a new loader is built here with the two ad unit
                // ids and the saved value; otherwise the banner held by the application instance
                // is reused.
                if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                    adView = new AdBannerLoader(this, getString(R.string.admob_adptive_bnr_id_for_all), getString(R.string.fb_banner_ad_id), string).getAdView();
                    // A null view returns early, leaving the container unchanged and visible.
                    if (adView == null) {
                        return;
                    }
                    // Clears the container first so only one banner is shown.
                    adContainer.removeAllViews();
                    container = adContainer;
                } else if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                    return;
                } else {
                    adView = MyApplication.getInstance().adViewBanner.getAdView();
                    if (adView == null) {
                        return;
                    }
                    adContainer.removeAllViews();
                    container = adContainer;
                }
                container.addView(adView);
                return;
            }
            adContainer.setVisibility(View.GONE);
            return;
        }
        // Reached when the application has banner display turned off.
        adContainer.setVisibility(View.GONE);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * Fills the screen from the intent extras and wires every button; nothing works until this has
     * set mediaGroup.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_instagram_preview);
        appContext = this;
        // The banner is requested before the post content is laid out.
        loadAdBanner();

        // Index of the group within the decoded list, 0 when absent.
        int groupPosition = getIntent().getIntExtra("pos", 0);
        this.imagePosition = getIntent().getIntExtra("imgpos", 0);
        if (getIntent().hasExtra("array")) {
            String json = getIntent().getStringExtra("array");
            Log.e("SSSFFF", ">>>" + json);
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type so Gson builds MediaGroup objects
            // instead of maps.
            this.mediaGroups = gson.fromJson(json, new TypeToken<ArrayList<MediaGroup>>() {
            }.getType());
            // get throws IndexOutOfBoundsException when "pos" lies outside the decoded list.
            mediaGroup = this.mediaGroups.get(groupPosition);
        }

        this.backButton = findViewById(R.id.imgBack);
        this.backButton.bringToFront();
        this.viewPager = findViewById(R.id.vwViewPager);
        this.dotsIndicator = findViewById(R.id.indicator);
        this.profileImage = findViewById(R.id.ivUserProfile);
        this.deleteButton = findViewById(R.id.ivDelete);
        this.copyButton = findViewById(R.id.ivCopy);
        this.setWallpaperButton = findViewById(R.id.ivSetWallpaper);
        this.shareButton = findViewById(R.id.ivShare);
        this.userNameView = findViewById(R.id.tvUserName);
        this.captionView = findViewById(R.id.tvCaption);
        this.repostButton = findViewById(R.id.ivRepostInsta);
        this.copyButton.setOnClickListener(new CopyCaptionClickListener());
        // Pages come straight from the group's item list, so a page index is also an item index
        // for the listeners.
        this.viewPager.setAdapter(new MediaPreviewAdapter(MyApplication.getAppContext(), mediaGroup.getItems()));
        this.viewPager.setCurrentItem(this.imagePosition);
        this.dotsIndicator.setViewPager(this.viewPager);
        // With one item there is nothing to swipe to, so the dots are hidden.
        if (mediaGroup.getItems().size() == 1) {
            this.dotsIndicator.setVisibility(View.GONE);
        } else {
            this.dotsIndicator.setVisibility(View.VISIBLE);
        }
        // This activity's onResume has not run yet, so this is whichever activity last registered
        // as current; requireNonNull fails at once if none has.
        Activity activity = MyApplication.getCurrentActivity();
        Objects.requireNonNull(activity);
        // A corner radius of 1000 pixels is large for a thumbnail, so the avatar is rounded as far
        // as its size allows.
        Glide.with(activity).load(mediaGroup.getThumbnail()).apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).into(this.profileImage);
        // The group's path doubles as the user name shown and used by the profile link.
        this.userNameView.setText(mediaGroup.getPath());
        this.captionView.setText(mediaGroup.getTitle());
        this.captionView.setOnClickListener(new CaptionClickListener());
        this.profileImage.setOnClickListener(new ProfileClickListener());
        this.deleteButton.setOnClickListener(new DeleteClickListener());
        this.setWallpaperButton.setOnClickListener(new SetWallpaperClickListener());
        this.shareButton.setOnClickListener(new ShareClickListener());
        this.repostButton.setOnClickListener(new RepostClickListener());
        this.backButton.setOnClickListener(new BackClickListener());
    }

    /**
     * Holds the playback position saved in onPause so onResume can go back to it, and whether the
     * video was playing then.
     */
    public int savedVideoPosition;
    public boolean videoWasPlaying;

    /**
     * Saves playback state and pauses the current video.
     */
    public final void pauseVideo() {
        // videoView and playIcon are static in the adapter and refer to the page in view.
        savedVideoPosition = MediaPreviewAdapter.videoView.getCurrentPosition();
        videoWasPlaying = MediaPreviewAdapter.videoView.isPlaying();
        MediaPreviewAdapter.videoView.pause();
        // The icon switches to "play" because the video is now stopped.
        MediaPreviewAdapter.playIcon.setImageResource(R.drawable.vdo_play);
    }

    /**
     * Returns the video to the saved position and restarts it only if it was playing.
     */
    public final void resumeVideo() {
        // The seek runs even for a paused video, so the frame shown matches the saved position.
        MediaPreviewAdapter.videoView.seekTo(savedVideoPosition);
        // A video that the user had paused stays paused.
        if (!videoWasPlaying) {
            return;
        }
        // The icon turns to "pause" while the video plays.
        MediaPreviewAdapter.videoView.start();
        MediaPreviewAdapter.playIcon.setImageResource(R.drawable.vdo_pause);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The static videoView is null until the adapter has created a video page, and then there
        // is nothing to pause.
        if (MediaPreviewAdapter.videoView != null) {
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as current; the listeners use it for dialogs, toasts and starting
        // activities.
        MyApplication.setCurrentActivity(this);
        // Playback restarts only for a video that was playing when the screen paused.
        if (MediaPreviewAdapter.videoView != null) {
            resumeVideo();
        }
    }
}
