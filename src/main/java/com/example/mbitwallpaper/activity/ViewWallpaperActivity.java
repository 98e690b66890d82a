/*
 * Shows a swipeable pager of wallpapers and lets the user save the current one into a DCIM
 * subfolder, share it, or pass it to a "set as" chooser. onCreate builds the list from a JSON
 * "details" extra or from a serialized list and start index, and ImagePagerAdapter loads each page
 * with Glide. Each button reads the bitmap from the page view tagged "View" plus its index. When
 * the DCIM file is missing, the bitmap goes through SaveImageTask and moveFile, and onPostExecute
 * resumes any pending share or set-wallpaper. Banner and interstitial ads are configured from
 * preference values.
 */
package com.example.mbitwallpaper.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import com.ads.banner.AdBannerLoader;
import app.ads.interstitial.InterstitialMediator;
import app.ads.interstitial.AdDismissListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.ratedialog.RateUsDialog;
import wallpaper.model.WallpaperItem;
import util.Logger;
import util.NetworkUtils;
import util.PrefsHelper;
import util.StoragePath;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewWallpaperActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public ImageView backButton, downloadButton, setAsWallpaperButton, shareButton;
    public InterstitialMediator interstitialAd;
    /**
     * Handed to ImagePagerAdapter as the same list object, so an index here is also a pager page
     * index, and every button handler uses viewPager.getCurrentItem() to pick its item.
     */
    public ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    /**
     * The first page to show. It is reset to 0 for JSON input and taken from the "pos" extra
     * (default 0) otherwise; the page listener does not update it.
     */
    public int position = 0;
    public FrameLayout adContainer;
    /**
     * Counts activity results while the rating is not marked done, and restarts from 0 each time
     * it reaches MyApplication.rateDialogShowCount.
     */
    public int resultCount = 0;
    /**
     * Set by the share button before an asynchronous save and cleared in
     * SaveImageTask.onPostExecute. It is checked before pendingSetWallpaper there.
     */
    public boolean pendingShare = false;
    public boolean pendingSetWallpaper = false;

    /**
     * Gates the interstitial in onBackPressed. It is set by any download click and by every
     * onActivityResult, but never cleared.
     */
    public boolean interstitialShown = false;

    /**
     * Creates at most one mediator, because an existing interstitialAd returns early. Creation is
     * skipped when the global ad flag is off or the preference is "off".
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null) {
            return;
        }
        if (!MyApplication.intAdDisplay) {
            return;
        }
        // An absent preference yields "0". Any other value except "off" is parsed with
        // Integer.parseInt below, so a non-numeric value throws, is caught, and leaves
        // interstitialAd null, which makes back presses finish normally.
        String status = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_int_set_wallpaper", "0");
        if (status.equalsIgnoreCase("off")) {
            return;
        }
        try {
            // The parsed preference value is passed to the mediator as its third argument,
            // alongside the two interstitial unit ids from resources.
            interstitialAd = new InterstitialMediator(this,
                    getString(R.string.admob_interstitial_set_wallpaper_id),
                    getString(R.string.fb_interstitial_set_wallpaper_id),
                    Integer.parseInt(status),
                    new AdDismissListener() {
                        // The end of the ad flow ends the activity, because the ad is only shown
                        // on the way out from onBackPressed.
                        @Override
                        public void onDismissed() {
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either hands over to the mediation, whose end (onDismissed) finishes the activity, or finishes
     * right away, so the screen is always left in the end.
     */
    public void showInterstitialAd() {
        if (MyApplication.intAdDisplay && interstitialAd != null) {
            interstitialAd.showAd();
            return;
        } else {
            finish();
        }
    }

    /**
     * Requires the layout to provide ivBack, download, setAsWallpaper, share, viewPager and
     * ad_view_container. The banner is requested before the intent is read, so it loads even when
     * the extras are unusable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_wallpaper);
        backButton = findViewById(R.id.ivBack);
        downloadButton = findViewById(R.id.download);
        setAsWallpaperButton = findViewById(R.id.setAsWallpaper);
        shareButton = findViewById(R.id.share);

        loadBannerAd();
        viewPager = findViewById(R.id.viewPager);
        if (getIntent() != null) {
            if (getIntent().hasExtra("details")) {
                String detailsJson = getIntent().getStringExtra("details");
                // Returning here leaves the pager without an adapter and the buttons without
                // listeners.
                if (detailsJson == null) {
                    return;
                }
                // This directory is only used to build each item's bigThumb. The save and share
                // paths come from getDcimPath instead.
                StoragePath wallpapersPath = new StoragePath();
                File mWallpapersPath = new File(wallpapersPath.getStoragePath());
                String wallpapersDir = mWallpapersPath.getAbsolutePath();

                try {
                    JSONArray jsonArray = new JSONArray(detailsJson);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsObject = jsonArray.getJSONObject(i);
                        WallpaperItem item = new WallpaperItem();
                        item.setSmallThumb(jsObject.getString("small_thumb"));
                        item.setPath(jsObject.getString("big_thumb"));
                        // Keeps the text after the last slash of big_thumb. For example,
                        // "a/b/pic1.jpg" gives "pic1.jpg", and a value without a slash gives
                        // lastIndexOf -1, so the whole string is kept.
                        String fileName = jsObject.getString("big_thumb").substring(jsObject.getString("big_thumb").lastIndexOf("/") + 1);
                        // Continuing the example, bigThumb becomes wallpapersDir + separator +
                        // "pic1.jpg", while path keeps the full big_thumb value that Glide loads.
                        item.setBigThumb(wallpapersDir + File.separator + fileName);
                        wallpapers.add(item);
                    }
                    position = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Unchecked cast of the serialized extra. The list instance is replaced, not
                // filled, so the adapter below receives this new object.
                wallpapers = (ArrayList<WallpaperItem>) getIntent().getSerializableExtra("arr");
                position = getIntent().getIntExtra("pos", 0);
            }
            Logger.error("arrWallpaperByCat", wallpapers.size() + "");

            // The adapter keeps the same list object rather than a copy.
            ImagePagerAdapter adapter = new ImagePagerAdapter(wallpapers);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);

            // Requires position to index an item of wallpapers. The icon shows done when the file
            // that getDcimPath computes for this item already exists.
            File f = new File(getDcimPath(MyApplication.getFileName(wallpapers.get(position).getPath())));
            if (f.exists()) {
                downloadButton.setImageResource(R.drawable.ic_done);
            } else {
                downloadButton.setImageResource(R.drawable.ic_download);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                // Repeats the existence check for the page just selected, so the download icon
                // always reflects the visible item. The parameter shadows the position field and
                // does not change it.
                @Override
                public void onPageSelected(int position) {
                    File f = new File(getDcimPath(MyApplication.getFileName(wallpapers.get(position).getPath())));
                    if (f.exists()) {
                        downloadButton.setImageResource(R.drawable.ic_done);
                    } else {
                        downloadButton.setImageResource(R.drawable.ic_download);
                    }
                }
            });
            // Listeners are attached only after the adapter is set, because every handler looks up
            // the current page view through the pager.
            setClickListeners();
        } else {
            Toast.makeText(this, "Something Is Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public final void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the drawable check, so even a click that returns early makes the next
                // back press try the interstitial.
                interstitialShown = true;
                loadInterstitialAd();
                // Finds the page by the "View" plus index tag that instantiateItem sets. ViewPager
                // keeps the current page attached, so the lookup finds it.
                ImageView showImage = viewPager.findViewWithTag("View" + viewPager.getCurrentItem()).findViewById(R.id.imageView);

                // The drawable is still null while Glide is loading or after a failure. The toast
                // asks the user to check connectivity when offline, and to wait otherwise.
                if (showImage.getDrawable() == null) {
                    Toast.makeText(ViewWallpaperActivity.this, !NetworkUtils.isNetworkConnected(ViewWallpaperActivity.this) ? R.string.please_check_your_internet_connection : R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                String filePath = getDcimPath(MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                File file = new File(filePath);
                if (!file.exists()) {
                    showImage.invalidate();
                    // Requires Glide to have placed a BitmapDrawable in the view; any other
                    // drawable type would throw ClassCastException here.
                    BitmapDrawable drawable = (BitmapDrawable) showImage.getDrawable();
                    Bitmap mBitmap = drawable.getBitmap();
                    saveBitmap(mBitmap, MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                    // The icon and the toast update at once, before the background save has
                    // finished.
                    downloadButton.setImageResource(R.drawable.ic_done);

                    Toast.makeText(ViewWallpaperActivity.this, "Download Complete!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ViewWallpaperActivity.this, "Already Downloaded!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView showImage = viewPager.findViewWithTag("View" + viewPager.getCurrentItem()).findViewById(R.id.imageView);
                if (showImage.getDrawable() == null) {
                    Toast.makeText(ViewWallpaperActivity.this, !NetworkUtils.isNetworkConnected(ViewWallpaperActivity.this) ? R.string.please_check_your_internet_connection : R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                String filePath = getDcimPath(MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                File file = new File(filePath);
                if (!file.exists()) {
                    // Tells onPostExecute to scan the saved file and open the chooser once the
                    // save finishes. The chooser cannot open yet because the file does not exist.
                    pendingSetWallpaper = true;
                    showImage.invalidate();
                    BitmapDrawable drawable = (BitmapDrawable) showImage.getDrawable();
                    Bitmap mBitmap = drawable.getBitmap();
                    saveBitmap(mBitmap, MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                    downloadButton.setImageResource(R.drawable.ic_done);
                } else {
                    // The scan is used to get a content URI for a file that already exists, and
                    // that URI is given to the chooser.
                    MediaScannerConnection.scanFile(
                            ViewWallpaperActivity.this, new String[]{filePath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Logger.info("onScanCompleted", uri.getPath());
                                    showSetWallpaperChooser(uri);
                                }
                            }
                    );
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView showImage = viewPager.findViewWithTag("View" + viewPager.getCurrentItem()).findViewById(R.id.imageView);
                if (showImage.getDrawable() == null) {
                    Toast.makeText(ViewWallpaperActivity.this, !NetworkUtils.isNetworkConnected(ViewWallpaperActivity.this) ? R.string.please_check_your_internet_connection : R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                String filePath = getDcimPath(MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                File file = new File(filePath);
                if (!file.exists()) {
                    // Tells onPostExecute to share the DCIM file once the save completes. An
                    // existing file is shared directly in the else branch.
                    pendingShare = true;
                    showImage.invalidate();
                    BitmapDrawable drawable = (BitmapDrawable) showImage.getDrawable();
                    Bitmap mBitmap = drawable.getBitmap();
                    saveBitmap(mBitmap, MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                    downloadButton.setImageResource(R.drawable.ic_done);
                } else {
                    shareFile(filePath);
                }
            }
        });
    }

    /**
     * Builds the staging path inside MyApplication.saveDirectory and creates that directory with
     * mkdirs if it is missing. For example, a saveDirectory of /x/app and "pic1.jpg" give
     * "/x/app/pic1.jpg". SaveImageTask writes the JPEG here before moveFile copies it into DCIM.
     */
    public final String resolveAppFile(String fileName) {
        String savedLocation = MyApplication.saveDirectory.getAbsolutePath() + File.separator;
        if (!MyApplication.saveDirectory.exists()) {
            MyApplication.saveDirectory.mkdirs();
        }
        return savedLocation + fileName;
    }

    /**
     * For example, "pic1.jpg" gives externalStorage/DCIM/folderName/pic1.jpg. Every existence
     * check and every share uses this path.
     */
    public final String getDcimPath(String fileName) {
        // This matches the path that moveFile() writes to
        return Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + MyApplication.folderName
                + File.separator + fileName;
    }

    /**
     * The banner appears only when MyApplication.bannerDisplay is on and the screen's preference
     * is not "off"; otherwise the container is hidden. A bannerSingleOrScreenLoad of "0" builds a
     * new loader for this screen, and any other value reuses the application's adViewBanner. A
     * null view leaves the container untouched, and all exceptions are only printed.
     */
    public void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.ad_view_container);
            if (MyApplication.bannerDisplay) {
                String status = PrefsHelper.getInstance(this).getString("tag_mbit_social_downloader_banner_set_wallpaper_screen", "0");
                if (!status.equalsIgnoreCase("off")) {
                    if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                        View view = new AdBannerLoader(this,
                                getString(R.string.admob_adptive_bnr_id_for_all),
                                getString(R.string.fb_banner_ad_id), status).getAdView();
                        if (view == null) return;
                        // Clears the container first, so adding the banner view again never stacks
                        // a second copy.
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    } else {
                        if (MyApplication.bannerSingleOrScreenLoad.equalsIgnoreCase("0")) {
                            return;
                        } else {
                            View view = MyApplication.getInstance().adViewBanner.getAdView();
                            if (view == null) return;
                            adContainer.removeAllViews();
                            adContainer.addView(view);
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
     * Copies fromFile into DCIM/folderName and deletes the source. On Android Q and later this
     * goes through MediaStore, where every exception is caught and logged. On older versions it
     * writes the file directly, and IOException reaches the caller.
     */
    public final void moveFile(File fromFile, Context context) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fromFile.getName());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName);
                // Creates the MediaStore row first so that a writable URI exists. RELATIVE_PATH
                // places the file under DCIM/folderName, which matches getDcimPath.
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                FileInputStream fileInputStream;
                FileOutputStream fileOutputStream;
                FileChannel in;
                FileChannel out;
                try {
                    fileInputStream = new FileInputStream(fromFile);
                    // "rwt" opens the new entry for writing and truncates it, so the copy starts
                    // from an empty file.
                    ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "rwt");
                    final FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                    fileOutputStream = new FileOutputStream(fd);
                    in = fileInputStream.getChannel();
                    out = fileOutputStream.getChannel();
                    // Copies the whole source channel, from offset 0 to its size, into the entry's
                    // descriptor in one transferTo call.
                    in.transferTo(0, in.size(), out);
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    parcelFileDescriptor.close();
                    // The staging file is deleted only after every stream and the descriptor are
                    // closed.
                    if (fromFile.exists()) {
                        fromFile.delete();
                        Logger.error("isFileExist", "" + fromFile.exists());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy removes the new entry instead of publishing it empty.
                    context.getContentResolver().delete(uri, null, null);
                    return;
                }
                // Clearing IS_PENDING makes the entry visible to other apps.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
                Logger.error("moveFile", "File created successfully");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("moveFile", "Fail to create file");
            }
        } else {
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            // mkdir creates one level only, so DCIM is created before its folderName subdirectory.
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
            if (!f.exists()) f.mkdir();
            Logger.error("moveFile", f.getAbsolutePath() + "  " + f.exists());
            f = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName);
            if (!f.exists()) f.mkdir();
            Logger.error("moveFile", f.getAbsolutePath() + "  " + f.exists());
            // The 7 is only an initial capacity for the map; three values are put.
            ContentValues values = new ContentValues(7);
            String toFileAbsolutePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + fromFile.getName();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fromFile.getName());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            // The DATA column records the absolute destination path for the row inserted below.
            // The row is inserted before the bytes are copied.
            values.put(MediaStore.Images.ImageColumns.DATA, toFileAbsolutePath);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                outputChannel = new FileOutputStream(toFileAbsolutePath).getChannel();
                inputChannel = new FileInputStream(fromFile).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
                // The source is deleted only after a complete copy. If an exception is thrown, it
                // propagates and the staging file remains.
                fromFile.delete();
            } finally {
                if (inputChannel != null)
                    inputChannel.close();
                if (outputChannel != null)
                    outputChannel.close();
            }
        }
    }

    /**
     * Loads the interstitial first, so it can be ready for a later back press. The chooser is
     * started for a result with request code 123, and its return goes through onActivityResult,
     * which sets interstitialShown.
     */
    @SuppressLint("WrongConstant")
    public void showSetWallpaperChooser(Uri uri) {
        loadInterstitialAd();
        try {
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            final Intent chooserIntent = Intent.createChooser(intent, "Set as:");
            // Only a NullPointerException is caught here; any other failure while starting the
            // chooser propagates.
            startActivityForResult(chooserIntent, 123);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable progress dialog, writes the pending bitmap as a JPEG to the staging
     * path, moves it into DCIM and then resumes the pending action on the main thread. It reads
     * pendingBitmap and pendingFileName from the activity, which saveBitmap sets just before
     * execution.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewWallpaperActivity.this);
            // The dialog can be dismissed neither by back nor by an outside touch, so only
            // onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            File file = new File(resolveAppFile(pendingFileName));
            try {
                FileOutputStream out = new FileOutputStream(file);
                // Always encodes as JPEG at quality 100, whatever the name's extension or the
                // source format.
                pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                moveFile(file, ViewWallpaperActivity.this);
                try {
                    // The scan result here is only logged; the set-wallpaper path runs its own
                    // scan of the DCIM path.
                    MediaScannerConnection.scanFile(ViewWallpaperActivity.this, new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Logger.info("ExternalStorage", "Scanned " + path + ":");
                                    Logger.info("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                // Failures are only logged. onPostExecute still runs and continues a pending share
                // or set-wallpaper with the DCIM path.
                Logger.debug("SaveImage", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Logger.debug("SaveImage", "Error accessing file: " + e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Continue with the action that started the save
            if (pendingShare) {
                pendingShare = false;
                // The path comes from the page that is current when the task finishes.
                String resolvedPath = getDcimPath(MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                shareFile(resolvedPath);
                return;
            }
            if (pendingSetWallpaper) {
                pendingSetWallpaper = false;
                String resolvedPath = getDcimPath(MyApplication.getFileName(wallpapers.get(viewPager.getCurrentItem()).getPath()));
                MediaScannerConnection.scanFile(
                        ViewWallpaperActivity.this, new String[]{resolvedPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Logger.info("onScanCompleted", path);
                                showSetWallpaperChooser(uri);
                            }
                        }
                );
            }
        }
    }

    public Bitmap pendingBitmap;
    public String pendingFileName;

    /**
     * Stores the bitmap and file name in fields for the task to read, then runs it on the thread
     * pool executor rather than the default serial one.
     */
    public final void saveBitmap(Bitmap bitmap, String fileName) {
        pendingBitmap = bitmap;
        pendingFileName = fileName;
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shares the image through a FileProvider URI whose authority is the package name.
     * FileProvider throws IllegalArgumentException if its configured paths do not cover filePath.
     * The message text joins share_text with a store address built from the package name.
     */
    public final void shareFile(String filePath) {
        File shareFile = new File(filePath);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareMessage = getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), shareFile));
        // Gives the receiving app read access to the content URI in EXTRA_STREAM.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.wallpaper_share)));
    }

    /**
     * Runs for every returned result, whatever the request or result code. While the
     * "tag_is_rate_done" preference is "0", each result increments resultCount. With a show count
     * of 3, the rate dialog appears on the 3rd and 6th results because the count restarts at 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("wallpaper111", "wallpaper successfuly : " + requestCode + " " + resultCode + " " + interstitialShown);
        if (PrefsHelper.getInstance(this).getString("tag_is_rate_done", "0").equalsIgnoreCase("0")) {
            resultCount++;
            if (resultCount == MyApplication.rateDialogShowCount) {
                resultCount = 0;
                RateUsDialog rateUsDialog = new RateUsDialog();
                rateUsDialog.show(getSupportFragmentManager(), "RateUs");
            }
        }
        // Any returned result allows the interstitial on the next back press.
        interstitialShown = true;
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only after a download or a returned chooser has set interstitialShown;
        // its end finishes the activity.
        if (interstitialShown && interstitialAd != null) {
            // showInterstitialAd either shows the ad, whose dismissal finishes the activity, or
            // finishes at once.
            showInterstitialAd();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates one image_slider_item per wallpaper and loads its path with Glide. The page views
     * are tagged for the button handlers to find.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public ArrayList<WallpaperItem> items;

        public ImagePagerAdapter(ArrayList<WallpaperItem> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object is the inflated view itself. The cast requires image_slider_item's
            // root to be a RelativeLayout.
            return view == ((RelativeLayout) o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager drops are detached, so a tag lookup only finds pages that are still
            // attached.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.image_slider_item, container, false);
            // Button handlers rely on this "View" plus index tag to find the current page's
            // ImageView.
            imageLayout.setTag("View" + position);
            ImageView imageView = imageLayout.findViewById(R.id.imageView);
            Logger.error("instantiateItem", items.get(position).getPath());
            final ProgressBar progress = imageLayout.findViewById(R.id.progress);
            RequestBuilder<Drawable> requestBuilder = Glide.with(ViewWallpaperActivity.this).load(items.get(position).getPath());
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The progress bar is left visible with a toast only when the device is
                    // offline. Returning false lets Glide continue its normal failure handling on
                    // the target.
                    if (!NetworkUtils.isNetworkConnected(ViewWallpaperActivity.this)) {
                        Toast.makeText(ViewWallpaperActivity.this, "No Internet Connection !", Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.VISIBLE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the drawable into imageView; the listener
                    // only hides the spinner.
                    progress.setVisibility(View.GONE);
                    return false;
                }
            });
            requestBuilder.into(imageView);
            // Index 0 inserts the page at the front of the container's children, and the view is
            // returned as the page object for isViewFromObject.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

    }

}
