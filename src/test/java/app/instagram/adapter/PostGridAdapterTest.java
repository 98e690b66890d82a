/*
 * Checks the per-row popup menu and the preview of the saved-post grid on the demo post that
 * fetchDemoPost saves. Rows are reached through row(position); the assertions put the image at
 * position 1 and the video at position 2. menu clicks a row's more button, then hands the chosen
 * item straight to the popup's listener. Each test opens the screen first and waits for background
 * work at the end.
 */
package app.instagram.adapter;

import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.CAPTION;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.fetchDemoPost;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.postRows;
import static com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagram;
import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagramTest;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import java.io.File;

import stub.Host;
import util.MediaPathResolver;

@RunWith(RobolectricTestRunner.class)
public class PostGridAdapterTest {

    @Before
    public void setUp() throws Exception {
        MainActivitySaverInstagramTest.open();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }


    static void menu(int position, int item) {
        row(position).itemView.findViewById(R.id.ivMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is looked up by id in the latest popup and passed to its click listener, just
        // as a tap on that entry would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void menuCopiesCaptionSharesRepostsAndDeletesThePost() throws Exception {
        MainActivitySaverInstagram activity = fetchDemoPost();
        // availableMedia index 1 is the video, whose URI both share and repost must carry.
        Uri video = Uri.parse(activity.availableMedia.get(1).getBigUrl());

        menu(2, R.id.menu_copy_caption);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CAPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share must send the video as a stream with a video MIME type.
        menu(2, R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        menu(2, R.id.menu_repost);
        Intent repost = shadowOf(activity).getNextStartedActivity();
        // Repost is addressed to a fixed package and carries the same stream.
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(video, repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // The delete starts from row 1 and is confirmed with the dialog's positive button; idling
        // the looper runs the posted removal.
        menu(1, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After that no post rows remain, the adapter keeps one item and no saved files are left,
        // so deleting from one row removes the whole post.
        assertEquals(0, postRows());
        assertEquals(1, MainActivitySaverInstagram.gridAdapter.getItemCount());
        assertEquals(0, MainActivitySaverInstagramTest.savedFiles().size());
    }

    @Test
    public void eachRowActsOnItsOwnPostAndFile() throws Exception {
        MainActivitySaverInstagram activity = fetchDemoPost();
        // Index 0 is the image, and a tap on its preview must pass that URI string as s_path.
        String image = activity.availableMedia.get(0).getBigUrl();
        row(1).itemView.findViewById(R.id.ivPreviewMedia).performClick();
        assertEquals(image, shadowOf(activity).getNextStartedActivity().getStringExtra("s_path"));

        // The image file is deleted straight from disk, using the path read from its media store
        // entry.
        new File(MediaPathResolver.getImagePath(activity, Uri.parse(image))).delete();
        menu(1, R.id.menu_repost);
        menu(1, R.id.menu_share);
        // With the file gone, neither repost nor share may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
