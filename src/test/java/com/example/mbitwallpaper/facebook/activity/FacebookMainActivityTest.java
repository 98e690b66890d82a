/*
 * Robolectric tests of FacebookMainActivity's two tabs: tab 0, FacebookLinkFragment, downloads the
 * video behind a pasted link into its list and the media store, and tab 1 shows a WebView. The
 * helpers are public static so other test classes can reuse them: prepare binds Host and grants
 * storage, open builds the screen and answers its permission request with grants, paste types into
 * the static searchBox and taps Download. idle advances the main looper by 50 ms. The tests also
 * read the static FacebookMainActivity.viewPager and the fragment's static views, so each test
 * opens its own screen.
 */
package com.example.mbitwallpaper.facebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.mbitwallpaper.activity.HomeActivityTest.await;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.ads.interstitial.InterstitialAdDisplay;
import app.facebook.download.AppSettings;
import app.facebook.download.FacebookLinkFragment;
import stub.Host;
import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookMainActivityTest {
    /**
     * Static because the static helpers set it and other test classes read it after calling
     * prepare.
     */
    public static ReplacementServer server;
    public static Context context;

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    /** What a new user's device holds: the replacement server, the media store, the permissions. */
    public static void prepare() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = Host.setUp(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the static story link, so one left by an earlier test cannot change what the
        // Facebook tab loads.
        AppSettings.setStoryLink(null);
    }

    /** Starts the screen; the user grants the storage permissions that it asks for. */
    public static ActivityController<FacebookMainActivity> open() {
        ActivityController<FacebookMainActivity> controller = Robolectric.buildActivity(FacebookMainActivity.class).setup();
        // Reads the request the screen made during setup and answers it with two grants, matching
        // the two storage permissions it asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        return controller;
    }

    public static void idle() {
        // Advancing 50 ms runs work the screen posted or delayed for a short time, such as page
        // changes and dialog updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Types the link into "Paste link" and taps Download. */
    public static void paste(FacebookMainActivity activity, String link) {
        FacebookLinkFragment.searchBox.setText(link);
        activity.findViewById(R.id.rtDownload).performClick();
    }

    public static int savedVideos() {
        return FacebookLinkFragment.videoList.getAdapter().getItemCount();
    }

    public static Cursor mediaStore() {
        // Returns the _data column of every video on the external volume; callers must close the
        // cursor.
        return context.getContentResolver().query(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
    }

    @Test
    public void pastedPageLinkSavesItsVideoIntoTheListAndTheMediaStore() throws Exception {
        FacebookMainActivity activity = open().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fb_novideo).getVisibility());

        // The server serves a page with a video at videos/1001/; a progress dialog shows during
        // the download and is dismissed once the video is in the list.
        paste(activity, server.url() + "videos/1001/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(() -> savedVideos() == 1);

        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, FacebookLinkFragment.videoList.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fb_novideo).getVisibility());
        // Exactly one media store entry must exist, its parent path from DCIM on must be
        // DCIM/folderName/facebookSaverName, and its size must equal the served video file's.
        try (Cursor cursor = mediaStore()) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            File saved = new File(cursor.getString(0));
            assertEquals("DCIM/" + MyApplication.folderName + "/" + MyApplication.facebookSaverName,
                    saved.getParent().substring(saved.getParent().indexOf("DCIM/")));
            assertEquals(new File("stubs/data/facebook/video.mp4").length(), saved.length());
        }
    }

    @Test
    public void emptyLinkIsAnErrorAndNoNetworkSaysNoInternet() throws Exception {
        FacebookMainActivity activity = open().get();
        // An empty link only sets an error on the search box; no download starts.
        paste(activity, "");
        assertEquals("Empty Value Not Allowed", FacebookLinkFragment.searchBox.getError().toString());

        // With no active network the tap shows "No Internet" and opens no dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        paste(activity, server.url() + "videos/1001/");
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void linkMatchingNoPrefixStartsNothing() throws Exception {
        FacebookMainActivity activity = open().get();
        // Putting another host in front means the link starts with no recognized prefix; after the
        // sleep and idle, no dialog, toast or saved video may appear.
        paste(activity, "http://example.invalid/" + server.url() + "videos/1001/");
        Thread.sleep(300);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, savedVideos());
    }

    @Test
    public void storyLinkShowsInTheFacebookTabWhichOtherwiseShowsFacebook() throws Exception {
        FacebookMainActivity activity = open().get();
        // Tab 1 loads the Facebook home page when no story link is set.
        FacebookMainActivity.viewPager.setCurrentItem(1);
        idle();
        WebView web = activity.findViewById(R.id.fbWebView);
        assertEquals("https://www.facebook.com/", shadowOf(web).getLastLoadedUrl());

        FacebookMainActivity.viewPager.setCurrentItem(0);
        idle();
        String story = "https://www.facebook.com/story.php?story_fbid=10&id=20";
        // A story.php link pasted on tab 0 is not downloaded: the pager moves to tab 1 and the
        // WebView loads that link.
        paste(activity, story);
        idle();
        assertEquals(1, FacebookMainActivity.viewPager.getCurrentItem());
        assertEquals(story, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookLinkInTheClipboardSwitchesToPasteLink() throws Exception {
        ActivityController<FacebookMainActivity> controller = open();
        FacebookMainActivity.viewPager.setCurrentItem(1);
        idle();
        // A Facebook link in the clipboard is picked up on resume, so pause then resume moves the
        // pager to tab 0 and fills the search box with it.
        String link = "https://www.facebook.com/watch/?v=1001";
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", link));
        controller.pause().resume();
        idle();
        assertEquals(0, FacebookMainActivity.viewPager.getCurrentItem());
        assertEquals(link, FacebookLinkFragment.searchBox.getText().toString());
    }

    @Test
    public void backWithAnAdLoadedShowsItAndItsCloseEndsTheScreen() {
        FacebookMainActivity activity = open().get();
        // Marking the ad as loaded and giving it a view makes Back show the ad dialog instead of
        // finishing; cancelling that dialog is what finishes the screen.
        InterstitialAdDisplay ad = activity.interstitialAd.ownInterstitial;
        ad.adLoaded = true;
        ad.adView = new View(activity);
        activity.ivBack.performClick();
        idle();
        assertTrue(ad.dialog.isShowing());
        assertFalse(activity.isFinishing());
        ad.dialog.cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageAlwaysDeniedOnThisAndroidStillShowsTheTabs() {
        ActivityController<FacebookMainActivity> controller = Robolectric.buildActivity(FacebookMainActivity.class).setup();
        // Both permissions are denied under request code 200, using the activity's own permissions
        // array; the screen must stay open with both tabs.
        controller.get().onRequestPermissionsResult(200, controller.get().permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(controller.get().isFinishing());
        assertEquals(2, FacebookMainActivity.viewPager.getAdapter().getCount());
    }

    @Test
    public void destroyedScreenLetsGoOfItsPager() {
        // Running the lifecycle through destroy must null the static viewPager, so a destroyed
        // screen is not kept reachable through it.
        open().pause().stop().destroy();
        assertNull(FacebookMainActivity.viewPager);
    }
}
