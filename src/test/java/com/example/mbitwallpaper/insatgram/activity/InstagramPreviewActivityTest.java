package com.example.mbitwallpaper.insatgram.activity;

import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.CAPTION;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.fetch;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.fetchDemoPost;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.layout;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.postRows;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.row;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.savedFiles;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stub.media.WallpaperManagerShadow;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class InstagramPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        MainActivitySaverInstagramTest.open();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }


    /** Saves the demo post and taps the tile at the given grid position. */
    static InstagramPreviewActivity openPreview(int tile) throws Exception {
        MainActivitySaverInstagram main = fetchDemoPost();
        row(tile).itemView.findViewById(R.id.ivPreviewMedia).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(InstagramPreviewActivity.class, intent).setup().get();
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesThroughThePostAndActsOnIt() throws Exception {
        fetch(server.url() + "p/DemoPost2/");
        InstagramPreviewActivity preview = openPreview(3);
        assertEquals(3, preview.viewPager.getAdapter().getCount());
        assertEquals(0, preview.viewPager.getCurrentItem());
        assertEquals("demo.account", preview.userNameView.getText().toString());
        layout(preview.getWindow().getDecorView());
        VideoView next = preview.viewPager.getChildAt(1).findViewById(R.id.vvPreviewMedia);
        assertNotEquals(ShadowVideoView.START, shadowOf(next).getCurrentVideoState());

        preview.captionView.performClick();
        assertEquals(Integer.MAX_VALUE, preview.captionView.getMaxLines());
        preview.captionView.performClick();
        assertEquals(3, preview.captionView.getMaxLines());

        preview.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CAPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        preview.setWallpaperButton.performClick();
        assertEquals(preview, MyApplication.getCurrentActivity());
        yes();
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast());
        assertTrue(WallpaperManagerShadow.wallpaper != null);

        preview.viewPager.setCurrentItem(1);
        layout(preview.getWindow().getDecorView());
        Uri video = Uri.parse(InstagramPreviewActivity.mediaGroup.getItems().get(1).getBigUrl());
        View page = preview.viewPager.getChildAt(1);
        ShadowVideoView player = shadowOf((VideoView) page.findViewById(R.id.vvPreviewMedia));
        assertEquals(video.toString(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        page.findViewById(R.id.ivVideo).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        preview.setWallpaperButton.performClick();
        assertEquals("A video can not be set as wallpaper", ShadowToast.getTextOfLatestToast());

        preview.shareButton.performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.repostButton.performClick();
        assertEquals("com.instagram.share.ADD_TO_STORY", shadowOf(preview).getNextStartedActivity().getAction());
        Intent repost = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(video, repost.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.profileImage.performClick();
        assertEquals("http://instagram.com/_u/demo.account", shadowOf(preview).getNextStartedActivity().getDataString());
        preview.viewPager.setCurrentItem(0);
        preview.shareButton.performClick();
        assertEquals("A video can not be set as wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesThePostRowAndItsFiles() throws Exception {
        InstagramPreviewActivity preview = openPreview(1);
        preview.deleteButton.performClick();
        yes();
        assertEquals("Files deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, postRows());
        assertEquals(java.util.List.of(), savedFiles());
        assertTrue(preview.isFinishing());
    }
}
