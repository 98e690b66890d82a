/*
 * Turns a pasted link into a saved gallery video in three asynchronous steps. startFetch shows the
 * dialog and fetches the page text. findVideoUrl pulls the video address out of that text.
 * download then has the download library write a temporary file. On the library's success,
 * saveToGallery copies that file into shared storage and deletes it. Each shown failure path goes
 * through fail, which dismisses the dialog and shows a toast, so the dialog closes on every
 * outcome.
 */
package app.downloader;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.download.RequestError;
import com.download.ResponseHandler;
import com.example.mbitwallpaper.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.facebook.download.FacebookLinkFragment;
import app.request.RequestBuilder;
import cz.msebera.android.httpclient.Header;

/**
 * Reads the video page at a link, finds its video (the page's og:video address), downloads it
 * into FacebookLinkFragment.downloadDir with the download library while the dialog shows, then
 * saves it under DCIM/<folderName>/<facebookSaverName> through the media store and refreshes the
 * saved-video list.
 */
public class VideoDownloader {
    /**
     * Matches only this exact spelling, with property before content and double quotes; group 1 is
     * the address.
     */
    public static final Pattern VIDEO_ADDRESS = Pattern.compile("<meta property=\"og:video\" content=\"([^\"]+)\"");

    public Context context;
    public String link;
    public Dialog dialog;

    public VideoDownloader(Context context, String link, Dialog dialog) {
        this.context = context;
        this.link = link;
        this.dialog = dialog;
    }

    public void startFetch() {
        dialog.show();
        new AsyncHttpClient().get(link, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String page) {
                // A page that loaded but has no og:video tag is reported the same way as a request
                // that failed.
                String videoUrl = findVideoUrl(page);
                if (videoUrl == null) {
                    fail(R.string.fb_video_not_found);
                } else {
                    download(videoUrl);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String page, Throwable throwable) {
                Log.e("VideoDownloader", "page " + statusCode, throwable);
                fail(R.string.fb_video_not_found);
            }
        });
    }

    /** The page's video address, or null when the page carries none. */
    public static String findVideoUrl(String page) {
        // A null page is matched as empty text, so it yields null instead of throwing.
        Matcher matcher = VIDEO_ADDRESS.matcher(page == null ? "" : page);
        // Only the first match is used. The HTML entity &amp; is turned back into &, so
        // a.mp4?x=1&amp;y=2 becomes a.mp4?x=1&y=2.
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : null;
    }

    public void download(String videoUrl) {
        // Downloads started in different milliseconds get different names.
        final String fileName = "fb_" + System.currentTimeMillis() + ".mp4";
        // The temporary copy goes into FacebookLinkFragment's download folder; saveToGallery moves
        // it into the gallery folder afterwards.
        final File dir = FacebookLinkFragment.downloadDir;
        new RequestBuilder(videoUrl, dir.getPath(), fileName).build().enqueue(new ResponseHandler() {
            @Override
            public void onSuccess() {
                try {
                    saveToGallery(new File(dir, fileName));
                    // Dismissed only after the copy, so the dialog covers the save step as well.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("VideoDownloader", "save", e);
                    // A file that downloaded but could not be copied to the gallery is reported
                    // like a failed download.
                    fail(R.string.download_files_failed);
                }
            }

            @Override
            public void onError(RequestError error) {
                fail(R.string.download_files_failed);
            }
        });
    }

    public void fail(int message) {
        dialog.dismiss();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the downloaded file into the media store and deletes it; from Q the media store
     * places it by RELATIVE_PATH, before Q it is copied to the DCIM folder and scanned.
     */
    public void saveToGallery(File file) throws Exception {
        // The folder is relative to the shared storage root. From Q it is used as RELATIVE_PATH;
        // before Q it is appended to the external storage directory.
        String folder = Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.facebookSaverName;
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
            // IS_PENDING 1 hides the entry from other apps while its bytes are written; resetting
            // it to 0 after the copy makes the video visible.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
            copy(file, resolver.openOutputStream(uri));
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            // From Q the entry is complete once IS_PENDING is cleared, so the list can be
            // refreshed right away.
            FacebookLinkFragment.refreshVideos();
        } else {
            File target = new File(Environment.getExternalStorageDirectory(), folder + File.separator + file.getName());
            // Creates the DCIM subfolders on first use.
            target.getParentFile().mkdirs();
            copy(file, new java.io.FileOutputStream(target));
            Handler main = new Handler(Looper.getMainLooper());
            // The list refreshes only after the scanner has indexed the file. The scanner's
            // callback may arrive off the main thread, so the refresh is posted to the main
            // looper.
            MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null,
                    (path, uri) -> main.post(FacebookLinkFragment::refreshVideos));
        }
        // Reached only when the chosen branch finished without throwing; on an exception the
        // temporary file stays in the download folder.
        file.delete();
    }

    public static void copy(File file, OutputStream out) throws Exception {
        // Both streams are closed when the copy ends or fails, including the output stream the
        // caller passed in.
        try (InputStream in = new FileInputStream(file); OutputStream o = out) {
            byte[] buffer = new byte[8192];
            // For a non-empty buffer, read returns -1 only at end of stream and never 0, so > 0
            // ends the loop there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                o.write(buffer, 0, n);
            }
        }
    }
}
