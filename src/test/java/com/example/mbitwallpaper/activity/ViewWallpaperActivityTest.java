/*
 * Robolectric tests of ViewWallpaperActivity, a pager opened with a list of wallpapers in the
 * "arr" extra and a start page in "pos". They cover downloading into DCIM/folderName through the
 * media store, the download icon following each page's file, the set-as-wallpaper and share
 * choosers that save first, the rate sheet shown after results with request code 123, and the
 * notification path from SplashActivity through HomeActivity to the viewer. Two images served by
 * Host.server back the pages. Results that arrive in the background are polled with waitFor or
 * HomeActivityTest.await, and tearDown waits for background work.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import stub.Host;
import util.PrefsHelper;
import wallpaper.model.WallpaperItem;

@RunWith(RobolectricTestRunner.class)
public class ViewWallpaperActivityTest {
    private Application app;
    private String red, blue;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp(app);
        // Both storage permissions are granted up front, so saving never stops at a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        red = Host.server.fileUrl("viewer/sunset_red.png");
        blue = Host.server.fileUrl("viewer/ocean_blue.png");
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    /**
     * Polls the supplier through await until it yields non-null; the one-slot array carries the
     * last value out of the lambda, which cannot assign a local, and the unchecked cast holds
     * because only supplier results are stored there.
     */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        Object[] got = new Object[1];
        HomeActivityTest.await(() -> (got[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    /**
     * Path and small thumb get the same URL, so whichever field the viewer loads points at the
     * served image.
     */
    private static WallpaperItem item(String url) {
        WallpaperItem item = new WallpaperItem();
        item.setPath(url);
        item.setSmallThumb(url);
        return item;
    }

    /** The viewer as a grid tap opens it, once the page's image has loaded. */
    private ViewWallpaperActivity open(int pos) throws Exception {
        Intent intent = new Intent(app, ViewWallpaperActivity.class)
                .putExtra("arr", new ArrayList<>(Arrays.asList(item(red), item(blue)))).putExtra("pos", pos);
        ViewWallpaperActivity activity = Robolectric.buildActivity(ViewWallpaperActivity.class, intent).setup().get();
        // Setup returns before the image arrives; waiting for a drawable makes every test start on
        // a shown page.
        HomeActivityTest.await(() -> shown(activity) != null);
        return activity;
    }

    /**
     * Pages are tagged "View" plus their index, so this finds the current page's ImageView; it
     * yields null until that page exists and has a drawable.
     */
    private static Drawable shown(ViewWallpaperActivity activity) {
        View page = activity.viewPager.findViewWithTag("View" + activity.viewPager.getCurrentItem());
        return page == null ? null : ((ImageView) page.findViewById(R.id.imageView)).getDrawable();
    }

    /**
     * getCreatedFromResId tells which resource the button shows, ic_download or ic_done, without
     * comparing bitmaps.
     */
    private static int icon(ViewWallpaperActivity activity) {
        return shadowOf(activity.downloadButton.getDrawable()).getCreatedFromResId();
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + MyApplication.folderName + "/" + name);
    }

    /** The media store's _data of the finished (non-empty) entry of that saved file, else null. */
    private String listed(String name) {
        // Matches on a relative path containing DCIM/folderName and on the display name, and
        // requires _size above 0 so an entry still being written is not counted; returns the first
        // match's _data column.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, "relative_path like ? AND _display_name = ? AND _size > 0",
                new String[]{"%DCIM/" + MyApplication.folderName + "%", name}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void downloadSavesUnderDcimThroughTheMediaStoreThenSaysAlreadyDownloaded() throws Exception {
        ViewWallpaperActivity activity = open(0);
        assertEquals(R.drawable.ic_download, icon(activity));

        activity.downloadButton.performClick();
        // The toast and the icon change before the click returns, while the media store row may
        // appear later, hence waitFor for the listing.
        assertEquals("Download Complete!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_done, icon(activity));
        assertEquals(saved("sunset_red.png").getAbsolutePath(), waitFor(() -> listed("sunset_red.png")));

        activity.downloadButton.performClick();
        assertEquals("Already Downloaded!", ShadowToast.getTextOfLatestToast());
        // Back after a download goes through the set-wallpaper interstitial, which ends the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing() && activity.interstitialAd != null);
    }

    @Test
    public void downloadIconFollowsTheFileOfEachPage() throws Exception {
        // An empty file at the expected path is enough for page 1 to open with ic_done; page 0 has
        // no file and shows ic_download.
        saved("ocean_blue.png").getParentFile().mkdirs();
        new FileOutputStream(saved("ocean_blue.png")).close();
        ViewWallpaperActivity activity = open(1);
        assertEquals(R.drawable.ic_done, icon(activity));

        activity.viewPager.setCurrentItem(0);
        // The icon updates only after the page change is processed on the main looper, so each
        // switch is followed by idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_download, icon(activity));

        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_done, icon(activity));
    }

    /**
     * Checks the started intent is a chooser and returns the intent it wraps in EXTRA_INTENT.
     */
    private static Intent chooserTarget(ShadowActivity.IntentForResult started) {
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void setAsWallpaperSavesFirstThenOpensTheChooserWithTheEntrysContentUri() throws Exception {
        ViewWallpaperActivity activity = open(0);
        activity.setAsWallpaperButton.performClick();
        // The chooser is started for result only after the file is saved, so the test polls for
        // it; its request code must be 123.
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(123, started.requestCode);
        Intent attach = chooserTarget(started);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri uri = attach.getData();
        assertEquals("content://media/external/images/media", uri.toString().replaceFirst("/\\d+$", ""));
        assertEquals(saved("sunset_red.png").getAbsolutePath(), listed("sunset_red.png"));

        // the file is there now: the chooser opens at once, with the same entry
        activity.setAsWallpaperButton.performClick();
        assertEquals(uri, chooserTarget(shadowOf(activity).getNextStartedActivityForResult()).getData());
    }

    @Test
    public void shareSavesFirstThenSendsTheFileThroughTheFileProvider() throws Exception {
        ViewWallpaperActivity activity = open(0);
        activity.shareButton.performClick();
        Intent chooser = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content Uri's authority must equal the package name, i.e. the FileProvider authority
        // is the package name itself.
        assertEquals(app.getPackageName(), stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/DCIM/" + MyApplication.folderName + "/sunset_red.png"));
        assertTrue(saved("sunset_red.png").length() > 0);
    }

    @Test
    public void rateSheetOpensOnTheRateDialogShowCountthResultUntilRated() throws Exception {
        // With the count at 2, the first result with code 123 must not open the sheet and the
        // second must.
        MyApplication.rateDialogShowCount = 2;
        ViewWallpaperActivity activity = open(0);
        activity.onActivityResult(123, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateUs"));
        activity.onActivityResult(123, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RateUs"));

        // A stored "1" under tag_is_rate_done keeps the sheet away even after two results.
        PrefsHelper.getInstance(app).saveString("tag_is_rate_done", "1");
        ViewWallpaperActivity rated = open(0);
        rated.onActivityResult(123, Activity.RESULT_OK, null);
        rated.onActivityResult(123, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rated.getSupportFragmentManager().findFragmentByTag("RateUs"));
    }

    @Test
    public void notificationDetailsReachTheViewerThroughSplashAndHome() throws Exception {
        // Each item has big_thumb and small_thumb set to the same URL, so the final path checks
        // hold whichever field becomes the path.
        String details = "[{\"big_thumb\":\"" + red + "\",\"small_thumb\":\"" + red + "\"},"
                + "{\"big_thumb\":\"" + blue + "\",\"small_thumb\":\"" + blue + "\"}]";
        Intent intent = new Intent(app, SplashActivity.class).putExtra("details", details);
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Intent viewer = null;
        // Idles the main looper in 500 ms steps for up to 60 s of wall-clock time, reading
        // activities started on the application: a HomeActivity intent must carry the details
        // unchanged and is built so it can go on to start the viewer; a ViewWallpaperActivity
        // intent ends the loop; anything else is dropped.
        long deadline = System.currentTimeMillis() + 60_000;
        while (viewer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                assertEquals(details, next.getStringExtra("details"));
                Robolectric.buildActivity(HomeActivity.class, next).setup();
            } else if (next != null && next.getComponent().getClassName().equals(ViewWallpaperActivity.class.getName())) {
                viewer = next;
            }
        }
        assertNotNull("the viewer was not started", viewer);
        ViewWallpaperActivity activity = Robolectric.buildActivity(ViewWallpaperActivity.class, viewer).setup().get();
        HomeActivityTest.await(() -> shown(activity) != null);
        // The viewer gets both items in the order given and opens on the first.
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(red, activity.wallpapers.get(0).getPath());
        assertEquals(blue, activity.wallpapers.get(1).getPath());
    }
}
