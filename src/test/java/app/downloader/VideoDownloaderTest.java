/*
 * Checks the failure paths of the link fetch on FacebookMainActivity, using the helpers and local
 * server of FacebookMainActivityTest. Each case pastes a link, waits for the progress dialog to
 * close and reads the last toast. It then checks that no saved video, no media store row and, for
 * a failed download, no file in the download folder are left behind.
 */
package app.downloader;

import static com.example.mbitwallpaper.facebook.activity.FacebookMainActivityTest.mediaStore;
import static com.example.mbitwallpaper.facebook.activity.FacebookMainActivityTest.open;
import static com.example.mbitwallpaper.facebook.activity.FacebookMainActivityTest.paste;
import static com.example.mbitwallpaper.facebook.activity.FacebookMainActivityTest.prepare;
import static com.example.mbitwallpaper.facebook.activity.FacebookMainActivityTest.savedVideos;
import static org.junit.Assert.assertEquals;
import static com.example.mbitwallpaper.activity.HomeActivityTest.await;

import android.app.Dialog;
import android.database.Cursor;

import com.example.mbitwallpaper.facebook.activity.FacebookMainActivity;
import com.example.mbitwallpaper.facebook.activity.FacebookMainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.facebook.download.FacebookLinkFragment;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    /** Pastes the link, waits for the fetch to end and returns what it said. */
    static String fetch(String link) throws Exception {
        FacebookMainActivity activity = open().get();
        paste(activity, link);
        // The latest dialog right after the paste is taken as the fetch's progress dialog, and its
        // closing marks the end of the fetch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // await, from HomeActivityTest, waits until the dialog is no longer showing.
        await(() -> !dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    static void nothingSaved() {
        assertEquals(0, savedVideos());
        // Try-with-resources closes the cursor even when the count assertion fails.
        try (Cursor cursor = mediaStore()) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void pageWithoutAVideoOrNoPageSaysNoVideoFound() throws Exception {
        // Video 1002 is served as a page without a video and 9999 as a page that does not exist;
        // both must give the same message.
        assertEquals("No video found at this link", fetch(FacebookMainActivityTest.server.url() + "videos/1002/"));
        nothingSaved();
        assertEquals("No video found at this link", fetch(FacebookMainActivityTest.server.url() + "videos/9999/"));
        nothingSaved();
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNoFile() throws Exception {
        assertEquals("Download failed", fetch(FacebookMainActivityTest.server.url() + "videos/1003/"));
        nothingSaved();
        // The download folder must be empty, so a partial file left by the failed transfer fails
        // the test.
        assertEquals(0, FacebookLinkFragment.downloadDir.list().length);
    }
}
