/*
 * Runs a screen that takes a post link from the input box, from the clipboard or from a launch
 * extra, fetches the post's JSON and turns it into a MediaGroup of MediaItem entries.
 * downloadMedia then downloads each entry one file at a time into an app folder, and
 * copyVideoToGallery or copyImageToGallery moves each file into the shared media store. Each item
 * gets the resulting content URI, and savePost finally writes the whole post as one row of the
 * posts table. loadPostsFromDatabase reads the table back, drops items whose gallery file no
 * longer exists, and refills the lists the list and grid adapters hold, so those lists are cleared
 * and refilled in place rather than replaced. findViews must run before setupListeners, and
 * DownloadConfig must be initialised before the first download starts.
 */
package com.example.mbitwallpaper.insatgram.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.banner.AdBannerLoader;
import app.ads.interstitial.AdDismissListener;
import app.ads.interstitial.InterstitialMediator;
import app.instagram.adapter.HelpAdapter;
import app.instagram.adapter.PostGridAdapter;
import app.saver.core.instagram.adapter.PostListAdapter;
import app.instagram.database.DatabaseHelper;
import instagram.dialog.BaseDialog;
import instagram.dialog.DownloadProgressDialog;
import instagram.dialog.LoadingDialog;
import instagram.model.Album;
import instagram.model.MediaGroup;
import instagram.model.MediaItem;
import app.util.MediaFileScanner;
import util.MediaPathResolver;
import util.PrefsHelper;
import app.request.DownloadRequest;
import app.request.RequestBuilder;
import com.download.Callback;
import com.download.FinishListener;
import com.download.RequestError;
import com.download.ResponseHandler;
import com.download.core.DownloadConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.example.mbitwallpaper.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivitySaverInstagram extends AppCompatActivity {

    /**
     * Stays null until the first grid-mode setupPostList call; loadPostsFromDatabase checks for
     * null before notifying it.
     */
    public static PostGridAdapter gridAdapter = null;
    /**
     * Static so it outlives any one instance; setupPostList and the help tab swap its layout
     * manager and adapter on the same view.
     */
    public static RecyclerView postsRecycler;
    public static RecyclerView helpRecycler;

    public static LinearLayout howToUseLayout;
    public static LinearLayout downloadLayout;
    /**
     * Flat list of every stored item from every saved row, before the existence filter; cleared
     * and refilled by each loadPostsFromDatabase call.
     */
    public static ArrayList<MediaItem> allMedia = new ArrayList<>();
    public RelativeLayout helpButton, downloadTabButton;
    /**
     * Stays null until list mode (viewMode 0) is first shown.
     */
    public PostListAdapter postsAdapter = null;
    /**
     * 0 means list mode and 1 means grid mode; it is set at the end of setupPostList, and the
     * download tab reuses it to restore the last mode.
     */
    public int viewMode;
    public LoadingDialog loadingDialog;
    public TextView helpTab, settingsTab, homeTab;
    public ImageView instagramIcon;
    public View downloadTabIndicator, settingsTabIndicator, helpTabIndicator;
    public ImageView downloadIcon;
    /**
     * Subset of allMedia whose gallery file still exists; the grid adapter keeps this same list
     * instance, which is why it is cleared and refilled rather than reassigned.
     */
    public ArrayList<MediaItem> availableMedia = new ArrayList<>();
    public InterstitialMediator interstitialAd;
    public FrameLayout adContainer;
    public boolean showAdOnResume;
    /**
     * Holds the last clipboard link copied into the input box, so onResume does not paste the same
     * link again; the starting text matches none of the link patterns, so the first valid link is
     * always taken.
     */
    public String lastLink = "last item downloaded";
    public ArrayList<Album> helpItems = new ArrayList<>();
    public AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Reused for every fetch: each successful response overwrites its fields and item list before
     * the download chain starts on this same object.
     */
    public MediaGroup currentPost = new MediaGroup();
    /**
     * Every row of the posts table, decoded, newest first, including items whose files are gone.
     */
    public ArrayList<MediaGroup> savedPosts = new ArrayList<>();
    /**
     * Copies of the savedPosts entries that keep only items with an existing file; posts left with
     * no items are omitted. Both adapters keep this list instance.
     */
    public ArrayList<MediaGroup> groupedPosts = new ArrayList<>();
    public ArrayList<MediaItem> validMedia = new ArrayList<>();
    /**
     * Opened through DatabaseHelper for each load or save and closed again at the end of that
     * call.
     */
    public SQLiteDatabase database;
    public BaseDialog pauseDialog;
    public DownloadProgressDialog downloadProgressDialog;
    public EditText linkInput;
    public HelpAdapter helpAdapter;
    public RelativeLayout fetchButton;


    /**
     * Static pass-through to copyVideoToGallery on the given instance; the download callback
     * passes the activity both as the instance and as the context.
     */
    public static void moveVideoFile(MainActivitySaverInstagram mainActivitySaverInstagram, File savedVideoFile, MediaItem mediaItem, boolean isPreview, Context context, String mediaType) throws IOException {
        mainActivitySaverInstagram.copyVideoToGallery(savedVideoFile, mediaItem, isPreview, context, mediaType);
    }

    /**
     * Returns true when context or permissions is null, or when the array is empty; otherwise it
     * returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Static pass-through to copyImageToGallery, used the same way as moveVideoFile.
     */
    public static void moveImageFile(MainActivitySaverInstagram mainActivitySaverInstagram, File savedImageFile, MediaItem mediaItem, boolean isPreview, Context context, String mediaType) throws IOException {
        mainActivitySaverInstagram.copyImageToGallery(savedImageFile, mediaItem, isPreview, context, mediaType);
    }

    /**
     * Builds the two help entries, puts the help list in the help recycler, opens the posts view
     * in grid mode and wires every tab, button and text listener; it reads the view fields, so
     * findViews must run first.
     */
    private void setupListeners() {
        helpRecycler.setLayoutManager(new LinearLayoutManager(this));
        helpItems.clear();
        Album firstHelp = new Album();
        // The drawable resource id of each help image is stored through setCount and read back by
        // HelpAdapter.
        firstHelp.setCount(R.drawable.img_info_one);
        firstHelp.setTitle(getString(R.string.help1));
        helpItems.add(firstHelp);
        Album secondHelp = new Album();
        secondHelp.setCount(R.drawable.img_info_two);
        secondHelp.setTitle(getString(R.string.help2));
        helpItems.add(secondHelp);
        helpAdapter = new HelpAdapter(helpItems);
        helpRecycler.setAdapter(helpAdapter);
        // The screen starts in grid mode, and the download tab is highlighted to match.
        setupPostList(1);
        resetTabColors();
        downloadTabIndicator.setBackgroundColor(getResources().getColor(R.color.tab_txt_enable));
        homeTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_txt_enable));

        // Re-highlights the download tab and rebuilds the posts view in whichever mode was last
        // active, reloading the table in the process.
        downloadTabButton.setOnClickListener(view -> {
            resetTabColors();
            downloadTabIndicator.setBackgroundColor(getResources().getColor(R.color.tab_txt_enable));
            homeTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_txt_enable));
            setupPostList(viewMode);
        });
        // Opens the installed app for the package if the package manager returns a launch intent
        // for it, and otherwise falls back to a browser view of the site.
        instagramIcon.setOnClickListener(view -> {
            Intent webIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (webIntent == null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")));
                return;
            }
            startActivity(webIntent);
        });
        // The help tab reuses the posts recycler rather than a separate view: it refills
        // helpItems, which helpAdapter already holds, and puts helpAdapter on postsRecycler with a
        // linear layout.
        helpButton.setOnClickListener(view -> {
            resetTabColors();
            helpTabIndicator.setBackgroundColor(getResources().getColor(R.color.tab_txt_enable));
            helpTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_txt_enable));
            postsRecycler.setLayoutManager(new LinearLayoutManager(MainActivitySaverInstagram.this));
            helpItems.clear();
            Album firstItem = new Album();
            firstItem.setCount(R.drawable.img_info_one);
            firstItem.setTitle(getString(R.string.help1));
            helpItems.add(firstItem);
            Album secondItem = new Album();
            secondItem.setCount(R.drawable.img_info_two);
            secondItem.setTitle(getString(R.string.help2));
            helpItems.add(secondItem);
            postsRecycler.setAdapter(helpAdapter);
        });
        // An empty box only shows the invalid-link toast. A malformed URI thrown by normalizeUrl
        // shows the same toast, and any other exception from fetchPost is only printed.
        fetchButton.setOnClickListener(view -> {
            try {
                if (linkInput.getText().toString().isEmpty()) {
                    showInvalidLinkToast();
                } else {
                    fetchPost(normalizeUrl(linkInput.getText().toString()));
                }
            } catch (URISyntaxException exception) {
                exception.printStackTrace();
                showInvalidLinkToast();
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        });
        // Only afterTextChanged acts. A non-empty box gives the fetch button its active background
        // with a white icon tint, and an empty box restores the circle background with a black
        // tint; the drawable is the same in both cases.
        linkInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    fetchButton.setBackgroundResource(R.drawable.background_download_btn_active);
                    downloadIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.instagram_download));
                    downloadIcon.setImageTintList(ColorStateList.valueOf(MainActivitySaverInstagram.this.getApplicationContext().getResources().getColor(R.color.white)));

                } else {
                    fetchButton.setBackgroundResource(R.drawable.insata_circle);
                    downloadIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.instagram_download));
                    downloadIcon.setImageTintList(ColorStateList.valueOf(MainActivitySaverInstagram.this.getApplicationContext().getResources().getColor(R.color.black)));
                }
            }
        });
    }

    /**
     * Does nothing unless the global interstitial flag is on. The stored tag is parsed as an int
     * for the mediator; the value off skips loading, and a non-numeric value throws inside the
     * try, so interstitialAd stays null and back closes the screen at once. The dismiss listener
     * finishes the activity, so the screen closes only after a shown ad is dismissed.
     */
    public void loadInterstitialAd() {
        if (MyApplication.intAdDisplay) {
            String tag_num = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_insta_saver_back", "0");
            if (!tag_num.equalsIgnoreCase("off")) {
                try {
                    int tag_num_int = Integer.parseInt(tag_num);
                    interstitialAd = new InterstitialMediator(this, getString(R.string.admob_interstitial_insta_saver_id), getString(R.string.fb_interstitial_insta_saver_id), tag_num_int, new AdDismissListener() {
                        @Override
                        public void onDismissed() {
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * When an ad object exists, finish is left to the ad's dismiss listener; otherwise the
     * activity finishes at once.
     */
    public void showInterstitialAndFinish() {
        if (MyApplication.intAdDisplay && interstitialAd != null) {
            interstitialAd.showAd();
        } else {
            finish();
        }
    }

    /**
     * Fills the view fields, including the two static recyclers and layouts; settingsButton and
     * noMedia are looked up into locals only.
     */
    public final void findViews() {
        downloadIcon = findViewById(R.id.imgDown);
        downloadTabButton = findViewById(R.id.rtdownload);
        RelativeLayout settingsButton = findViewById(R.id.rtSettings);
        helpButton = findViewById(R.id.rthelp);
        fetchButton = findViewById(R.id.rtDownload);
        homeTab = findViewById(R.id.tvHome);
        settingsTab = findViewById(R.id.tvSettings);
        helpTab = findViewById(R.id.tvHelp);
        linkInput = findViewById(R.id.etPostlink);
        postsRecycler = findViewById(R.id.rlvPosts);
        LinearLayout noMedia = findViewById(R.id.noMedia);
        instagramIcon = findViewById(R.id.ivInstagram);
        downloadTabIndicator = findViewById(R.id.vw_download);
        settingsTabIndicator = findViewById(R.id.vw_setting);
        helpTabIndicator = findViewById(R.id.vwHelp);
        helpRecycler = findViewById(R.id.rlhelps);
        howToUseLayout = findViewById(R.id.liner_how_to_us);
        downloadLayout = findViewById(R.id.liner_download);
    }

    /**
     * position 0 builds a one-column list over groupedPosts; any other value builds a three-column
     * grid over groupedPosts and availableMedia. Each call reloads the table and creates a fresh
     * adapter, and the listener handed to each adapter rebuilds the view in the other mode; for
     * example, the grid's listener calls setupPostList(0). The table is loaded before the adapter
     * is built, so the notify step inside loadPostsFromDatabase only reaches an adapter left from
     * an earlier call.
     */
    public void setupPostList(int position) {
        if (position == 0) {
            postsRecycler.setLayoutManager(new LinearLayoutManager(this));
            loadPostsFromDatabase();
            postsAdapter = new PostListAdapter(groupedPosts);
            postsAdapter.setListener(() -> setupPostList(1));
            postsRecycler.setAdapter(postsAdapter);
            viewMode = 0;
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            // The first cell spans the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (i == 0) {
                        return 3;
                    }
                    return 1;
                }
            });
            postsRecycler.setLayoutManager(layoutManager);
            Log.e("POSTSIZE", ">>>>" + savedPosts.size());
            loadPostsFromDatabase();
            gridAdapter = new PostGridAdapter(groupedPosts, availableMedia);
            gridAdapter.setListener(() -> setupPostList(0));
            postsRecycler.setAdapter(gridAdapter);
            viewMode = 1;
        }
        // Scrolls back to the first row after every rebuild, so the newest post is visible.
        postsRecycler.smoothScrollToPosition(0);
    }

    /**
     * Puts every tab indicator and label into its unselected colour; callers then re-colour the
     * chosen tab.
     */
    public void resetTabColors() {
        downloadTabIndicator.setBackgroundColor(getResources().getColor(R.color.tab_txt_disable));
        settingsTabIndicator.setBackgroundColor(getResources().getColor(R.color.Home_color_Unselected));
        helpTabIndicator.setBackgroundColor(getResources().getColor(R.color.tab_txt_disable));
        homeTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.home_color));
        settingsTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.home_color));
        helpTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.home_color));
    }

    /**
     * Null-safe and only acts while the dialog is showing, so the error path, savePost and
     * onDestroy can all call it.
     */
    public void dismissDownloadDialog() {
        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
            downloadProgressDialog.dismiss();
        }
    }

    /**
     * Same guard as dismissDownloadDialog, for the dialog fetchPost shows.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Downloads one file per call and then calls itself from the success callback, so files go one
     * after another. position is the item index, downloadPreview says whether this step fetches a
     * video's thumbnail, and progress counts the steps done. Example for items [image, video]:
     * (0,false,0) gets the image; (1,false,1) gets the .mp4; because item 1 is a video this is
     * followed by (1,true,2) for its -preview.jpg; then (2,false,3) passes the end and calls
     * savePost.
     */
    public void downloadMedia(final MediaGroup post, final int position, final Boolean downloadPreview, final int progress) {
        String itemUrl;
        String fileName;
        // Ending condition: once position passes the last index, every file is done and the post
        // row is written.
        if (position > post.getItems().size() - 1) {
            savePost(post);
            return;
        }
        // Videos count twice: the preview image and the video itself
        int totalItems = 0;
        for (int i = 0; i < post.getItems().size(); i++) {
            if (post.getItems().get(i).isVideo()) {
                totalItems += 2;
            } else {
                totalItems++;
            }
        }
        // The counter is 1-based: with 3 steps, progress 0 shows 1/3 and progress 2 shows 3/3. The
        // bar resets to 0 for each new file.
        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
            downloadProgressDialog.setMessage(getString(R.string.downloading_files) + " " + (progress + 1) + "/" + totalItems);
            downloadProgressDialog.show();
            downloadProgressDialog.setProgress(0);
        }
        // Images use the original URL and save as <fileName>.jpg. For a video, the preview step
        // uses the thumbnail URL and saves as <fileName>-preview.jpg, and the main step uses the
        // media URL and saves as <fileName>.mp4.
        if (!post.getItems().get(position).isVideo()) {
            itemUrl = post.getItems().get(position).getOriginalUrl();
            fileName = post.getItems().get(position).getFileName() + ".jpg";
        } else if (downloadPreview) {
            itemUrl = post.getItems().get(position).getThumbUrl();
            StringBuilder sb = new StringBuilder();
            sb.append(post.getItems().get(position).getFileName());
            sb.append("-preview.jpg");
            fileName = sb.toString();
        } else {
            itemUrl = post.getItems().get(position).getMediaUrl();
            StringBuilder sb2 = new StringBuilder();
            sb2.append(post.getItems().get(position).getFileName());
            sb2.append(".mp4");
            fileName = sb2.toString();
        }
        final String targetFileName = fileName;
        // The file is written into the app-specific folder from getDownloadFolder and only moved
        // to the gallery once the download succeeds.
        DownloadRequest downloadTask = new RequestBuilder(itemUrl, getDownloadFolder(), targetFileName).build();
        downloadTask.setCallback(new Callback() {
            @Override
            public void onStart() {
            }
        });
        // Percent complete: downloaded bytes times 100 divided by the content length; the long
        // literal keeps the product in long arithmetic, so 512000 of 2048000 bytes gives 25.
        downloadTask.setFinishListener(new FinishListener() {
            @Override
            public void onProgress() {
                downloadProgressDialog.setProgress((int) ((downloadTask.getDownloadedBytes() * 100L) / downloadTask.getContentLength()));
            }
        });
        // On success the file is moved to the gallery, and the move records its content URI on the
        // item. A preview step stores it as downloadPath and a main step stores it as bigUrl,
        // which is the field loadPostsFromDatabase later checks. The next step of the chain then
        // starts.
        downloadTask.enqueue(new ResponseHandler() {
            @Override
            public void onSuccess() {
                MediaItem mediapos;
                // Preview files are named -preview.jpg, so in this branch the image move is the
                // one taken.
                if (downloadPreview) {
                    mediapos = post.getItems().get(position);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getDownloadFolder());
                    sb.append("/");
                    sb.append(targetFileName);
                    Log.e("HD","INSTA Name" + targetFileName);
                    if (targetFileName.endsWith(".mp4")) {
                        try {
                            // Move failures are only printed; the chain still goes on to the next
                            // step.
                            moveVideoFile(MainActivitySaverInstagram.this, new File(sb.toString()), mediapos, true, MainActivitySaverInstagram.this, "video");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            moveImageFile(MainActivitySaverInstagram.this, new File(sb.toString()), mediapos, true, MainActivitySaverInstagram.this, "image");
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    // sb2 and sb3 hold the same path: sb3 feeds the move and sb2 feeds the media
                    // scanner below.
                    mediapos = post.getItems().get(position);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(getDownloadFolder());
                    sb2.append("/");
                    sb2.append(targetFileName);

                    MainActivitySaverInstagram mainActivitySaverInstagram = MainActivitySaverInstagram.this;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(getDownloadFolder());
                    sb3.append("/");
                    sb3.append(targetFileName);
                    if (targetFileName.endsWith(".mp4")) {
                        try {
                            moveVideoFile(MainActivitySaverInstagram.this, new File(sb3.toString()), mediapos, false, MainActivitySaverInstagram.this, "video");
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    } else {
                        try {
                            moveImageFile(MainActivitySaverInstagram.this, new File(sb3.toString()), mediapos, false, MainActivitySaverInstagram.this, "image");
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }

                    Log.e("HD", "INSTA PATH : " + sb3.toString() + " NAme :" + targetFileName);
                    MediaFileScanner mediaFileScanner = new MediaFileScanner(mainActivitySaverInstagram, new File(sb2.toString()));
                }
                // A video's main file is followed by its preview at the same position; every other
                // step moves on to the next item. progress rises by one either way, so it ends
                // equal to the step total.
                if (post.getItems().get(position).isVideo() && !downloadPreview) {
                    MainActivitySaverInstagram.this.downloadMedia(post, position, true, progress + 1);
                } else {
                    MainActivitySaverInstagram.this.downloadMedia(post, position + 1, false, progress + 1);
                }
            }

            // A failed file stops the chain: savePost never runs, so nothing of this post reaches
            // the table, though files already moved stay in the gallery.
            @Override
            public void onError(RequestError error) {
                Toast.makeText(MainActivitySaverInstagram.this, getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                MainActivitySaverInstagram.this.dismissDownloadDialog();
            }
        });
    }

    /**
     * Writes the post as one row: folderId to id, thumbnail to profile_pic_url, path to username,
     * the Base64 title to caption, the item list as a JSON array to media, and the current time in
     * milliseconds to time. The URIs written by the gallery moves are stored with the items. It
     * then reloads the lists and scrolls to the top.
     */
    public final void savePost(MediaGroup post) {
        JsonElement mediaArray = new GsonBuilder().create().toJsonTree(post.getItems()).getAsJsonArray();
        // The title is encoded so that any text the caption holds is stored as plain Base64
        // characters.
        byte[] data = post.getTitle().getBytes(StandardCharsets.UTF_8);
        // Base64.DEFAULT adds line breaks. loadPostsFromDatabase decodes with the same flag.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        database = new DatabaseHelper(this).getWritableDatabase();
        // INSERT OR REPLACE replaces a row that would break a uniqueness constraint instead of
        // failing. String.valueOf turns a null field into the text null rather than an SQL NULL.
        database.execSQL("INSERT or replace INTO posts (id, profile_pic_url, username, caption, media, time) VALUES(?,?,?,?,?,?)",
                new Object[]{String.valueOf(post.getFolderId()), String.valueOf(post.getThumbnail()), String.valueOf(post.getPath()), base64, mediaArray.toString(), String.valueOf(System.currentTimeMillis())});
        database.close();
        dismissDownloadDialog();
        // Reloading here makes the just-saved post show up in whichever adapter is active, ordered
        // first by its new time.
        loadPostsFromDatabase();
        postsRecycler.smoothScrollToPosition(0);
    }

    /**
     * Copies a link from the clipboard into the input box when the first clip item is plain text,
     * matches one of the three post, reel or tv link forms, and differs from lastLink once
     * trimmed. A missing clip description makes requireNonNull throw; onResume catches that. The
     * caller then still has to press the fetch button.
     */
    public final void pasteLinkFromClipboard() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip() && Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clipData = clipboard.getPrimaryClip();
            String link = Objects.requireNonNull(clipData).getItemAt(0).getText().toString();
            // String.matches must match the whole string, so the trailing (.*) lets any post code
            // and suffix through.
            if ((link.matches("https://www.instagram.com/p/(.*)") || link.matches("https://www.instagram.com/reel/(.*)") || link.matches("https://www.instagram.com/tv/(.*)")) && !lastLink.equals(link.trim())) {
                lastLink = link.trim();
                linkInput.setText(link.trim());
            }
        }
    }

    /**
     * Rebuilds all lists in three passes: read every row newest first into savedPosts and
     * allMedia, build groupedPosts with only existing files per post, then build the flat
     * availableMedia the same way. Finally it notifies the adapter of the current mode. The lists
     * are cleared in place so adapters that hold them see the new content.
     */
    public final void loadPostsFromDatabase() {
        Cursor cursor;
        availableMedia.clear();
        try {
            savedPosts.clear();
            allMedia.clear();
            validMedia.clear();
            groupedPosts.clear();
            database = new DatabaseHelper(this).getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM posts ORDER BY time DESC", null);
            while (cursor.moveToNext()) {
                MediaGroup mediaGroup = new MediaGroup();
                mediaGroup.setFolderId(cursor.getString(cursor.getColumnIndex("id")));
                mediaGroup.setThumbnail(cursor.getString(cursor.getColumnIndex("profile_pic_url")));
                mediaGroup.setPath(cursor.getString(cursor.getColumnIndex("username")));
                // Decodes with the same flag savePost used, then reads the bytes back as UTF-8 to
                // restore the original caption.
                byte[] data = Base64.decode(cursor.getString(cursor.getColumnIndex("caption")), Base64.DEFAULT);
                mediaGroup.setTitle(new String(data, StandardCharsets.UTF_8));
                // The media column holds the JSON array savePost wrote; Gson needs the TypeToken
                // to rebuild it as a list of MediaItem rather than generic maps.
                mediaGroup.setItems(new GsonBuilder().create().fromJson(cursor.getString(cursor.getColumnIndex("media")), new TypeToken<ArrayList<MediaItem>>() {
                }.getType()));
                savedPosts.add(mediaGroup);
                allMedia.addAll(mediaGroup.getItems());

            }
            cursor.close();
            database.close();

        } catch (JsonSyntaxException e2) {
            e2.printStackTrace();
            return;
        }


        // Keep only the items of each post whose saved file still exists
        for (int i = 0; i < savedPosts.size(); i++) {
            try {
                // A new list per post gives each grouped post its own item list; reusing one
                // instance would leave every grouped post sharing the last post's items.
                validMedia = new ArrayList<>();
                validMedia.clear();
                for (int k = 0; k < savedPosts.get(i).getItems().size(); k++) {
                    boolean exists2 = false;
                    try {
                        // From Android 10 the stored content URI is queried for its file path,
                        // which is then checked on disk; older versions resolve the path through
                        // MediaPathResolver, choosing the video or image lookup by the item's
                        // flag. A URI with no row, or any exception such as a null bigUrl, leaves
                        // the item out.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver contentResolver = getContentResolver();
                            // The Images DATA constant names the shared _data column, so the same
                            // projection also works on video URIs.
                            String[] proj2 = {MediaStore.Images.Media.DATA};
                            Cursor cursor4 = contentResolver.query(Uri.parse(savedPosts.get(i).getItems().get(k).getBigUrl()), proj2, null, null, null);
                            if (cursor4 != null) {
                                File file3 = null;
                                if (cursor4.moveToFirst()) {
                                    String columnIndex2 = cursor4.getString(0);
                                    file3 = new File(columnIndex2);
                                }
                                if (file3 != null) {
                                    exists2 = file3.exists();
                                }
                                cursor4.close();
                            }
                        } else {
                            File file;
                            if (savedPosts.get(i).getItems().get(k).isVideo()) {
                                String downloadedFile = MediaPathResolver.getVideoPath(this, Uri.parse(savedPosts.get(i).getItems().get(k).getBigUrl()));
                                file = new File(downloadedFile);
                            } else {
                                String downloadedFile = MediaPathResolver.getImagePath(this, Uri.parse(savedPosts.get(i).getItems().get(k).getBigUrl()));
                                file = new File(downloadedFile);
                            }
                            exists2 = file.exists();
                        }
                        Log.e("check", " down : " + exists2);
                        if (exists2) {
                            // Items are copied field by field, so the filtered lists never share
                            // MediaItem objects with savedPosts.
                            MediaItem mediaItem2 = new MediaItem();
                            mediaItem2.setExtra(savedPosts.get(i).getItems().get(k).getExtra());
                            mediaItem2.setMediaName(savedPosts.get(i).getItems().get(k).getMediaName());
                            mediaItem2.setThumbUrl(savedPosts.get(i).getItems().get(k).getThumbUrl());
                            mediaItem2.setBigUrl(savedPosts.get(i).getItems().get(k).getBigUrl());
                            mediaItem2.setFileName(savedPosts.get(i).getItems().get(k).getFileName());
                            mediaItem2.setVideo(savedPosts.get(i).getItems().get(k).isVideo());
                            mediaItem2.setOriginalUrl(savedPosts.get(i).getItems().get(k).getOriginalUrl());
                            mediaItem2.setCachedPath(savedPosts.get(i).getItems().get(k).getCachedPath());
                            mediaItem2.setDownloadPath(savedPosts.get(i).getItems().get(k).getDownloadPath());
                            mediaItem2.setDownloaded(savedPosts.get(i).getItems().get(k).isDownloaded());
                            mediaItem2.setMediaUrl(savedPosts.get(i).getItems().get(k).getMediaUrl());
                            mediaItem2.setLocalPath(savedPosts.get(i).getItems().get(k).getLocalPath());
                            validMedia.add(mediaItem2);
                        }
                    } catch (Exception em) {
                        em.printStackTrace();
                    }
                }

                String url = new Gson().toJson(validMedia);
                Log.e("newmodelPostsArrayList", "> " + url);
                Log.e("newmodelPostsArrayList", "ss> " + String.valueOf(validMedia.size()));
                // A post whose files were all deleted drops out of the view but keeps its row in
                // the table.
                if (validMedia.size() != 0) {
                    MediaGroup mediaGroup2 = new MediaGroup();
                    mediaGroup2.setFolderId(savedPosts.get(i).getFolderId());
                    mediaGroup2.setThumbnail(savedPosts.get(i).getThumbnail());
                    mediaGroup2.setPath(savedPosts.get(i).getPath());
                    mediaGroup2.setTitle(savedPosts.get(i).getTitle());
                    mediaGroup2.setItems(validMedia);
                    groupedPosts.add(mediaGroup2);
                } else {
                    Log.e("newmodelPostsArrayList", "ss> " + String.valueOf(validMedia.size()));
                }
            } catch (JsonSyntaxException e22) {
                e22.printStackTrace();
                return;
            }
        }
        // Same existence check as above, over the flat list, producing the grid adapter's second
        // list.
        for (int j = 0; j < allMedia.size(); j++) {
            boolean exists = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver contentResolver = getContentResolver();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor2 = contentResolver.query(Uri.parse(allMedia.get(j).getBigUrl()), proj, null, null, null);
                    if (cursor2 != null) {
                        File file2 = null;
                        if (cursor2.moveToFirst()) {
                            String columnIndex = cursor2.getString(0);
                            file2 = new File(columnIndex);
                        }
                        if (file2 != null) {
                            exists = file2.exists();
                        }
                        cursor2.close();
                    }
                } else {
                    File file;
                    if (allMedia.get(j).isVideo()) {
                        String downloadedFile = MediaPathResolver.getVideoPath(this, Uri.parse(allMedia.get(j).getBigUrl()));
                        file = new File(downloadedFile);
                    } else {
                        String downloadedFile = MediaPathResolver.getImagePath(this, Uri.parse(allMedia.get(j).getBigUrl()));
                        file = new File(downloadedFile);
                    }
                    exists = file.exists();
                }
                if (exists) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setExtra(allMedia.get(j).getExtra());
                    mediaItem.setMediaName(allMedia.get(j).getMediaName());
                    mediaItem.setThumbUrl(allMedia.get(j).getThumbUrl());
                    mediaItem.setBigUrl(allMedia.get(j).getBigUrl());
                    mediaItem.setFileName(allMedia.get(j).getFileName());
                    mediaItem.setVideo(allMedia.get(j).isVideo());
                    mediaItem.setOriginalUrl(allMedia.get(j).getOriginalUrl());
                    mediaItem.setCachedPath(allMedia.get(j).getCachedPath());
                    mediaItem.setDownloadPath(allMedia.get(j).getDownloadPath());
                    mediaItem.setDownloaded(allMedia.get(j).isDownloaded());
                    mediaItem.setMediaUrl(allMedia.get(j).getMediaUrl());
                    mediaItem.setLocalPath(allMedia.get(j).getLocalPath());
                    availableMedia.add(mediaItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Notifies only the adapter of the active mode, and only if it exists; for example,
        // viewMode 1 with gridAdapter still null skips the notify.
        if (viewMode != 0 ? !(gridAdapter == null) : !(postsAdapter == null)) {

            if (viewMode == 0) {
                RecyclerView.Adapter adapter = postsAdapter;
                adapter.notifyDataSetChanged();
                return;
            }
            RecyclerView.Adapter adapter2 = gridAdapter;
            adapter2.notifyDataSetChanged();
        }
    }


    /**
     * Returns the absolute path of the download folder inside the app's external files directory,
     * creating it if needed. If the folder can neither be found nor created, it shows a toast and
     * returns null.
     */
    public String getDownloadFolder() {
        String path = MyApplication.externalFilesDir.getAbsolutePath() + "/Sample Media Vault/" + MyApplication.instasaverName;
        File mediaStorage = new File(path);
        if (mediaStorage.exists()) {
            return mediaStorage.getAbsolutePath();
        }
        if (mediaStorage.mkdirs()) {
            return mediaStorage.getAbsolutePath();
        }
        Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.create_folder_failed), Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Checks connectivity, appends ?__a=1 to the link and requests it asynchronously; the whole
     * post is parsed in the success callback. A link ending in a slash gets only the query, and
     * one without gets a slash first, so a path /p/ABC becomes /p/ABC/?__a=1.
     */
    public void fetchPost(String url) throws Exception {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        String s_ur = url;
        if (url.endsWith("/")) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            sb.append("?__a=1");
            s_ur = sb.toString();
        } else {

            StringBuilder sb2 = new StringBuilder();
            sb2.append(url);
            sb2.append("/?__a=1");
            s_ur = sb2.toString();

        }
        // A new loading dialog is created for each fetch; it is shown only while the activity is
        // not finishing, so no window is added to a closing screen.
        loadingDialog = new LoadingDialog(this);
        if (!isFinishing()) {
            loadingDialog.show();
        }

        httpClient.get(s_ur, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissLoadingDialog();
                if (responseString == null || !responseString.contains(getString(R.string.page_not_found))) {
                    showInvalidLinkToast();
                } else {
                    Toast.makeText(MainActivitySaverInstagram.this, getString(R.string.private_page), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject response;
                JSONArray edges;
                JSONObject media;

                // A body that is not JSON, such as an HTML page, shows the private-page toast and
                // leaves nothing to parse.
                try {
                    response = new JSONObject(responseString);
                } catch (Throwable unused) {
                    Toast.makeText(MainActivitySaverInstagram.this, getString(R.string.private_page), Toast.LENGTH_SHORT).show();
                    response = null;
                }
                if (response != null) {
                    try {
                        // The post data is read from graphql.shortcode_media; if it is missing,
                        // the invalid-link toast is shown and the rest is skipped.
                        media = response.getJSONObject("graphql").getJSONObject("shortcode_media");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        showInvalidLinkToast();
                        media = null;
                    }
                } else {
                    media = null;
                }
                if (media != null) {
                    // Each field is read in its own try block, so one missing key only leaves that
                    // field unset instead of stopping the parse.
                    JSONObject owner = null;
                    try {
                        owner = media.getJSONObject("owner");
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                    try {
                        currentPost.setFolderId(media.getString("id"));
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                    try {
                        currentPost.setThumbnail(owner.getString("profile_pic_url"));
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                    try {
                        currentPost.setPath(owner.getString("username"));
                    } catch (JSONException e6) {
                        e6.printStackTrace();
                    }
                    JSONArray captionEdges = null;
                    try {
                        captionEdges = media.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                    } catch (JSONException e7) {
                        e7.printStackTrace();
                    }
                    // Only the first caption edge is used as the title; a post with no caption
                    // edges gets an empty title.
                    if (captionEdges.length() > 0) {
                        try {
                            captionEdges.getJSONObject(0).getJSONObject("node").getString("text");
                            currentPost.setTitle(captionEdges.getJSONObject(0).getJSONObject("node").getString("text"));
                        } catch (JSONException e8) {
                            e8.printStackTrace();
                        }
                    } else {
                        currentPost.setTitle("");
                    }
                    ArrayList arrayList = new ArrayList();
                    // A post with sidecar children (several media) gives one MediaItem per child;
                    // otherwise the post itself gives a single item.
                    if (media.has("edge_sidecar_to_children")) {
                        try {
                            edges = media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                        } catch (JSONException e9) {
                            e9.printStackTrace();
                            edges = null;
                        }
                        for (int i2 = 0; i2 < edges.length(); i2++) {
                            JSONObject childNode = null;
                            try {
                                childNode = edges.getJSONObject(i2).getJSONObject("node");
                            } catch (JSONException e10) {
                                e10.printStackTrace();
                            }
                            JSONArray childResources = null;
                            try {
                                childResources = childNode.getJSONArray("display_resources");
                            } catch (JSONException e11) {
                                e11.printStackTrace();
                            }
                            MediaItem mediaItem = new MediaItem();
                            try {
                                // Each child's own id becomes the file name, so the children of
                                // one post save to different files; cachedPath keeps the parent
                                // post id.
                                mediaItem.setFileName(childNode.getString("id"));
                            } catch (JSONException e12) {
                                e12.printStackTrace();
                            }
                            try {
                                mediaItem.setMediaName(owner.getString("username"));
                            } catch (JSONException e13) {
                                e13.printStackTrace();
                            }
                            try {
                                mediaItem.setExtra(owner.getString("profile_pic_url"));
                            } catch (JSONException e14) {
                                e14.printStackTrace();
                            }
                            try {
                                mediaItem.setCachedPath(media.getString("id"));
                            } catch (JSONException e15) {
                                e15.printStackTrace();
                            }
                            try {
                                mediaItem.setVideo(childNode.getBoolean("is_video"));
                            } catch (JSONException e16) {
                                e16.printStackTrace();
                            }
                            try {
                                // Of display_resources, the first entry becomes the thumbnail and
                                // the last becomes the image's original URL; videos take video_url
                                // as their media URL instead.
                                mediaItem.setThumbUrl(childResources.getJSONObject(0).getString("src"));
                            } catch (JSONException e17) {
                                e17.printStackTrace();
                            }
                            if (mediaItem.isVideo()) {
                                try {
                                    mediaItem.setMediaUrl(childNode.getString("video_url"));
                                } catch (JSONException e18) {
                                    e18.printStackTrace();
                                }
                            } else {
                                try {
                                    mediaItem.setOriginalUrl(childResources.getJSONObject(childResources.length() - 1).getString("src"));
                                } catch (JSONException e19) {
                                    e19.printStackTrace();
                                }
                            }
                            // Every new item starts as not downloaded before the chain runs.
                            mediaItem.setDownloaded(false);
                            arrayList.add(mediaItem);
                            Log.e("SSS", ">>>>>" + new Gson().toJson(arrayList));
                        }
                    } else {
                        try {
                            edges = media.getJSONArray("display_resources");
                        } catch (JSONException e20) {
                            e20.printStackTrace();
                            edges = null;
                        }
                        MediaItem mediaItem2 = new MediaItem();
                        try {
                            // The single-media branch uses the post id as both file name and
                            // cachedPath.
                            mediaItem2.setFileName(media.getString("id"));
                        } catch (JSONException e21) {
                            e21.printStackTrace();
                        }
                        try {
                            mediaItem2.setCachedPath(media.getString("id"));
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                        try {
                            mediaItem2.setVideo(media.getBoolean("is_video"));
                        } catch (JSONException e23) {
                            e23.printStackTrace();
                        }
                        try {
                            mediaItem2.setThumbUrl(edges.getJSONObject(0).getString("src"));
                        } catch (JSONException e24) {
                            e24.printStackTrace();
                        }
                        if (mediaItem2.isVideo()) {
                            try {
                                mediaItem2.setMediaUrl(media.getString("video_url"));
                            } catch (JSONException e25) {
                                e25.printStackTrace();
                            }
                        } else {
                            try {
                                mediaItem2.setOriginalUrl(edges.getJSONObject(edges.length() - 1).getString("src"));
                            } catch (JSONException e26) {
                                e26.printStackTrace();
                            }
                        }
                        mediaItem2.setDownloaded(false);
                        arrayList.add(mediaItem2);
                    }
                    // The input box and clipboard are emptied before the download starts, so the
                    // next onResume finds only empty text and does not paste or fetch the same
                    // link again.
                    currentPost.setItems(arrayList);
                    linkInput.getText().clear();
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
                    downloadProgressDialog = new DownloadProgressDialog(MainActivitySaverInstagram.this);
                    if (!isFinishing()) {
                        downloadProgressDialog.show();
                    }
                    // Starts the download chain at the first item and step 0; savePost runs when
                    // the chain ends.
                    downloadMedia(currentPost, 0, false, 0);
                } else {
                    showInvalidLinkToast();
                }

                // The loading dialog stays up for the whole parse and is closed only after the
                // download dialog has taken over or an error toast has been shown.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Rebuilds the link from its scheme, authority, path and fragment with the query left out; a
     * path /p/ABC/ with query x=1 comes back with the same path and no query. Malformed input such
     * as a space throws URISyntaxException, which the callers turn into an invalid-link toast or
     * only print.
     */
    public String normalizeUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }

    /**
     * Loads the banner only when the global banner flag is on and the stored tag is not off; in
     * either other case the container is hidden. With bannerSingleOrScreenLoad set to 0, a new
     * banner is built for this screen; any other value sets showAdOnResume so onResume inserts the
     * banner shared through MyApplication.
     */
    public void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (MyApplication.bannerDisplay) {
                String tag_num = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_insta_saver", "0");
                if (!tag_num.equalsIgnoreCase("off")) {
                    if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        AdBannerLoader mAdViewAdMob = new AdBannerLoader(this,
                                getString(R.string.admob_adptive_bnr_id_for_all),
                                getString(R.string.fb_banner_ad_id),tag_num);
                        View adMobAdView = mAdViewAdMob.getAdView();
                        if (adMobAdView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(adMobAdView);
                        }
                    } else {
                        if (!MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                            showAdOnResume = true;
                        }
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
     * Moves a downloaded video into the shared gallery under DCIM/folderName/instasaverName,
     * deletes the source file, and stores the new content URI on the item: as downloadPath for a
     * preview, as bigUrl otherwise. On Android 10 and above this goes through a MediaStore insert
     * and a file descriptor; below that it writes straight to the DCIM path.
     */
    public final void copyVideoToGallery(File sourceFile, MediaItem mediaItem, boolean isPreview, Context context, String mediaType) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                String name = sourceFile.getName();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                // The Video.Media column constants name the same shared columns as their Images
                // counterparts.
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.instasaverName);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                if (uri != null) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(sourceFile);
                        // Mode rwt opens the new entry for reading and writing and truncates it,
                        // so the copy starts from an empty file.
                        ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "rwt");
                        FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
                        FileChannel fileChannel = fileInputStream.getChannel();
                        FileChannel fileChannel2 = fileOutputStream.getChannel();
                        // Copies the whole source file from offset 0 through channels, with no
                        // read and write loop.
                        fileChannel.transferTo(0, fileChannel.size(), fileChannel2);
                        fileInputStream.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        fileDescriptor.close();

                        if (sourceFile.exists()) {

                            boolean deleted = sourceFile.delete();
                            Log.e("isFileExist", "" + sourceFile.exists());

                        }
                    } catch (Exception e) {
                        // A failed copy drops the empty entry and ends in the outer catch, so no
                        // URI is recorded or published.
                        resolver.delete(uri, null, null);
                        throw e;
                    }

                    // On this path the URI is recorded only after the copy has succeeded.
                    if (isPreview) {
                        mediaItem.setDownloadPath(uri.toString());

                    } else {
                        mediaItem.setBigUrl(uri.toString());
                    }
                    // The values are reused to clear IS_PENDING, so the finished entry is visible
                    // to other apps.
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    context.getContentResolver().update(uri, values, null, null);

                    Log.e("HD","Final PATH else" +new Gson().toJson(mediaItem));
                    Log.e("moveFile", "File created successfully");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("moveFile", "Fail to create file");
            }
        }
        else {

            FileChannel inputChannel = null;
            FileChannel outputChannel = null;

            // mkdir creates only one directory level, so DCIM, the app folder and the saver folder
            // are each made in turn before the file path below can be written.
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
            if (!direct.exists()) {
                direct.mkdir();
            }
            Log.e("moveFile", direct.getAbsolutePath() + "  " + direct.exists());

            File directD = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator+ MyApplication.folderName);
            if (!directD.exists()) {
                directD.mkdir();
            }

            File directInstasaver = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.instasaverName);
            if (!directInstasaver.exists()) {
                directInstasaver.mkdir();
            }

            // The number 7 is only an initial capacity hint for the map.
            ContentValues values = new ContentValues(7);
            String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.instasaverName + File.separator + sourceFile.getName();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            // Before Android 10 the entry is registered with an absolute DATA path, and the bytes
            // are then written to that path directly.
            values.put(MediaStore.Video.Media.DATA, path);
            Log.e("URIIIIIIIII_v", "> " + path);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            // On this path the URI is recorded before the bytes are written.
            if (isPreview) {
                mediaItem.setDownloadPath(uri.toString());
            } else {
                mediaItem.setBigUrl(uri.toString());
            }
            try {
                try {
                    outputChannel = new FileOutputStream(path).getChannel();
                    inputChannel = new FileInputStream(sourceFile).getChannel();
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                    inputChannel.close();
                    // The source is deleted right after the transfer; the finally block then
                    // closes both channels.
                    boolean deleted = sourceFile.delete();
                } finally {
                    if (inputChannel != null) {
                        inputChannel.close();
                    }
                    if (outputChannel != null) {
                        outputChannel.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as copyVideoToGallery but for the images collection with an image MIME type;
     * insert and open use the activity's own resolver, while the final IS_PENDING update uses the
     * passed context.
     */
    public final void copyImageToGallery(File sourceFile, MediaItem mediaItem, boolean isPreview, Context context, String mediaType) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                String name = sourceFile.getName();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Video.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.instasaverName);
                ContentResolver resolver = getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                if (uri != null) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(sourceFile);
                        ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(uri, "rwt");
                        FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
                        FileChannel fileChannel = fileInputStream.getChannel();
                        FileChannel fileChannel2 = fileOutputStream.getChannel();
                        fileChannel.transferTo(0, fileChannel.size(), fileChannel2);
                        fileInputStream.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        fileDescriptor.close();

                        if (sourceFile.exists()) {

                            boolean deleted = sourceFile.delete();
                            Log.e("isFileExist", "" + sourceFile.exists());

                        }
                    } catch (Exception e) {
                        resolver.delete(uri, null, null);
                        throw e;
                    }

                    // As with videos, a preview's URI goes to downloadPath and a full image's URI
                    // goes to bigUrl.
                    if (isPreview) {

                        mediaItem.setDownloadPath(uri.toString());

                    } else {
                        mediaItem.setBigUrl(uri.toString());

                    }
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    context.getContentResolver().update(uri, values, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {

            FileChannel inputChannel = null;
            FileChannel outputChannel = null;

            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
            if (!direct.exists()) {
                direct.mkdir();
            }
            Log.e("moveFile", direct.getAbsolutePath() + "  " + direct.exists());

            File directD = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName);
            if (!directD.exists()) {
                directD.mkdir();
            }

            File directInstasaver = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.instasaverName);
            if (!directInstasaver.exists()) {
                directInstasaver.mkdir();
            }
            Log.e("moveFile", directD.getAbsolutePath() + "  " + directD.exists());

            // Pre-Android-10 image path: the same three-level folder set-up, DATA path
            // registration and direct copy as the video method.
            ContentValues values = new ContentValues(7);
            String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.instasaverName + File.separator + sourceFile.getName();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Video.Media.DATA, path);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }

            if (isPreview) {
                mediaItem.setDownloadPath(uri.toString());
            } else {
                mediaItem.setBigUrl(uri.toString());
            }
            try {
                try {
                    outputChannel = new FileOutputStream(path).getChannel();
                    inputChannel = new FileInputStream(sourceFile).getChannel();
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                    inputChannel.close();
                    boolean deleted = sourceFile.delete();
                } finally {
                    if (inputChannel != null) {
                        inputChannel.close();
                    }
                    if (outputChannel != null) {
                        outputChannel.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    public void showInvalidLinkToast() {
        Toast.makeText(this, getString(R.string.invalid_post_link), Toast.LENGTH_SHORT).show();
    }

    /**
     * Back goes through the interstitial helper, which either shows the ad and finishes on
     * dismissal or finishes at once.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAndFinish();
    }

    /**
     * Order matters here: the theme and the forced English locale are applied before the layout is
     * inflated so its resources resolve with them. findViews runs before setupListeners, and
     * DownloadConfig is set up with resume enabled before any download can start. When launched
     * with the from_service extra, a clipboard link of the /p/ form is fetched at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty VM policy builder installs a policy with no VM-level checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ClipboardManager clipboardManager;
        setTheme(R.style.InstaAppTheme);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale("en".toLowerCase()));
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        res.updateConfiguration(conf, dm);
        setContentView(R.layout.activity_main_saver_instagram);
        PreferenceManager.getDefaultSharedPreferences(this);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!hasPermissions(this, permissions)) {
            // The request is asynchronous; its answer arrives in onRequestPermissionsResult, which
            // handles a denial.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        showAdOnResume = false;
        loadInterstitialAd();
        loadBannerAd();
        findViews();
        setupListeners();
        Context applicationContext = this.getApplicationContext();
        DownloadConfig.Builder downloadSetupBuilder = DownloadConfig.newBuilder();
        downloadSetupBuilder.setResumeEnabled(true);
        DownloadConfig.init(applicationContext, downloadSetupBuilder.build());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("from_service", false)) {
            clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasPrimaryClip() && Objects.requireNonNull(clipboardManager.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                String link = Objects.requireNonNull(clipData).getItemAt(0).getText().toString();
                if (link.matches("https://www.instagram.com/p/(.*)")) {
                    String normalizedLink = link.trim();
                    try {
                        // lastLink is set after the request has been sent, so onResume, which also
                        // skips pasting while the loading dialog shows, does not paste this link
                        // again.
                        fetchPost(normalizeUrl(normalizedLink));
                        lastLink = link.trim();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        // The back icon follows the same route as the system back key, including the interstitial.
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Both dialogs are closed before super.onDestroy so none stays attached to a destroyed window.
     */
    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        dismissDownloadDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // A dialog held in pauseDialog is closed when the screen leaves the foreground.
        super.onPause();
        if (pauseDialog != null && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result for the first permission decides the outcome. A denial closes the
        // activity, and finish may be called once per requested permission.
        if (requestCode == 1 && grantResults.length > 0) {
            for (String permission : permissions) {
                // The check reads grantResults[0] on every pass rather than the entry for the
                // current permission.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();
                }
            }
        }
    }

    /**
     * Registers this screen with MyApplication, inserts the shared banner when loading was
     * deferred, and reloads the table, so files deleted outside the app drop out each time the
     * screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
        try {

            if (showAdOnResume) {
                View adViewBanner = MyApplication.getInstance().adViewBanner.getAdView();
                if (adViewBanner != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adViewBanner);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        loadPostsFromDatabase();
        // Auto-paste is skipped while a fetch's loading dialog is up, so a link being fetched is
        // not pasted back into the box.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            try {
                pasteLinkFromClipboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
