/*
 * Robolectric tests drive the post saver activity end to end against the replacement server and
 * check the screen, the saved files and the database rows. Each test gets a fresh activity from
 * open(), which runs Host.setUp before building it. tearDown waits for the downloads, AsyncTasks
 * and image loads that the test started, so none of them reach the next test. The static helpers
 * read the controller and server fields that open() sets, so open() must run first: fetch types a
 * link, taps download and waits until the dialogs close, row lays out the window before looking up
 * a list row, and savedFiles and postRows read back what a fetch stored.
 */
package com.example.mbitwallpaper.insatgram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.mbitwallpaper.activity.HomeActivityTest.await;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.instagram.database.DatabaseHelper;
import app.saver.core.instagram.adapter.PostListAdapter;
import instagram.model.MediaGroup;
import instagram.model.MediaItem;
import stub.Host;
import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySaverInstagramTest {
    /**
     * Set again by every call to open(); the helpers below read these fields and not a value
     * passed to them.
     */
    public static ReplacementServer server;
    public static ActivityController<MainActivitySaverInstagram> controller;

    /** The post of stubs/data/posts/DemoPost1: an image, then a video. */
    public static final String CAPTION = "Two things from the lake \u2600\nand a second line";

    @Before
    public void setUp() throws Exception {
        open();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    public static MainActivitySaverInstagram open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so it has storage access from its first lifecycle
        // call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts the replacement server only on the first call and reuses it afterwards; each call
        // points the app's settings at it again and registers the media store provider.
        server = Host.setUp(app);
        controller = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup();
        return controller.get();
    }

    /** Types the link, taps download and waits until the fetch and its downloads have ended. */
    public static MainActivitySaverInstagram fetch(String link) throws Exception {
        MainActivitySaverInstagram activity = controller.get();
        ((EditText) activity.findViewById(R.id.etPostlink)).setText(link);
        activity.findViewById(R.id.rtDownload).performClick();
        // Each side holds when that dialog was never made or has closed, so a fetch that fails
        // before any download still ends the wait.
        await(() -> (activity.loadingDialog == null || !activity.loadingDialog.isShowing())
                && (activity.downloadProgressDialog == null || !activity.downloadProgressDialog.isShowing()));
        return activity;
    }

    public static MainActivitySaverInstagram fetchDemoPost() throws Exception {
        return fetch(server.url() + "p/DemoPost1/?igshid=abc");
    }

    public static void layout(View view) {
        // Exact 1080×1920 specs give the tree a real size; without a layout pass the RecyclerView
        // binds no holders and the lookup below finds nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static RecyclerView.ViewHolder row(int position) {
        layout(controller.get().getWindow().getDecorView());
        // Returns null for a position that the layout did not bind.
        return MainActivitySaverInstagram.postsRecycler.findViewHolderForAdapterPosition(position);
    }

    /** Display names of the media store rows under DCIM/<folderName>/<instasaverName>, oldest first. */
    public static List<String> savedFiles() {
        List<String> names = new ArrayList<>();
        // The LIKE pattern also matches files in subfolders of that folder; ordering by _id gives
        // insertion order.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_display_name", "_data"}, "_data LIKE ?",
                new String[]{"%/DCIM/" + MyApplication.folderName + "/" + MyApplication.instasaverName + "/%"}, "_id")) {
            while (cursor.moveToNext()) {
                // Fails the test when a media store row points at a missing file, so every
                // returned name is backed by a file on disk.
                assertTrue(new File(cursor.getString(1)).isFile());
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    public static int postRows() {
        // Counts the rows of the posts table through the app's own DatabaseHelper, so it sees the
        // same database as the activity.
        try (Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT * FROM posts", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void typedLinkIsFetchedDownloadedSavedAndShownInGridAndList() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/reel/Abc123/"));
        // Pausing and resuming makes the activity read the clipboard again; the assert checks that
        // the link field was filled from the clip.
        controller.pause().resume();
        assertEquals("https://www.instagram.com/reel/Abc123/", ((EditText) controller.get().findViewById(R.id.etPostlink)).getText().toString());

        MainActivitySaverInstagram activity = fetchDemoPost();

        // The post has two items, yet three files are saved: the image, the video and a preview
        // image for the video.
        assertEquals("Downloading files 3/3", activity.downloadProgressDialog.messageView.getText().toString());
        String id = "3100000000000000001";
        // Each name is the post id plus the item's 1-based index; the video's preview adds
        // "-preview" to that name.
        assertEquals(List.of(id + "_1.jpg", id + "_2.mp4", id + "_2-preview.jpg"), savedFiles());
        assertEquals(1, postRows());
        // Three grid items for two media: position 0 holds the grid/list toggles, which is why the
        // loop checks positions 1 and 2.
        assertEquals(3, MainActivitySaverInstagram.gridAdapter.getItemCount());
        for (int position = 1; position <= 2; position++) {
            assertEquals(View.GONE, row(position).itemView.findViewById(R.id.lltMediaFailed).getVisibility());
        }
        assertEquals(View.VISIBLE, row(2).itemView.findViewById(R.id.ivVideo).getVisibility());
        await(() -> ((ImageView) row(1).itemView.findViewById(R.id.ivPreviewMedia)).getDrawable() != null);

        row(0).itemView.findViewById(R.id.lltList).performClick();
        assertTrue(MainActivitySaverInstagram.postsRecycler.getAdapter() instanceof PostListAdapter);
        View post = row(1).itemView;
        assertEquals("demo.account", ((TextView) post.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(CAPTION, ((TextView) post.findViewById(R.id.tvCaption)).getText().toString());
        assertEquals(2, ((ViewPager) post.findViewById(R.id.vpPostMedia)).getAdapter().getCount());
        ((ViewPager) post.findViewById(R.id.vpPostMedia)).getChildAt(0).findViewById(R.id.ivPreviewMedia).performClick();
        // Tapping a preview starts another activity and passes the item's big URL as the "s_path"
        // extra.
        assertEquals(activity.availableMedia.get(0).getBigUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("s_path"));
        assertEquals(View.GONE, post.findViewById(R.id.lltMediaFailed).getVisibility());
        row(0).itemView.findViewById(R.id.lltGrid).performClick();
        assertTrue(MainActivitySaverInstagram.postsRecycler.getAdapter() == MainActivitySaverInstagram.gridAdapter);

        activity.findViewById(R.id.rthelp).performClick();
        // After tapping help the list holds two items, and the one at position 0 shows the help1
        // text.
        assertEquals(2, MainActivitySaverInstagram.postsRecycler.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.help1), ((TextView) row(0).itemView.findViewById(R.id.tvHelp)).getText().toString());
    }

    @Test
    public void emptyLinkUnknownPostOtherFailureAndNoNetworkSayTheirMessages() throws Exception {
        fetch("");
        assertEquals("Invalid post link", ShadowToast.getTextOfLatestToast());
        // The server has no NoSuchPost page, so the private-or-unavailable message is expected.
        fetch(server.url() + "p/NoSuchPost/");
        assertEquals("This account is private or the post is not available", ShadowToast.getTextOfLatestToast());
        fetch(server.url() + "files/posts/none");
        assertEquals("Invalid post link", ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the fetch stops before any request, so the same post that saves
        // in the first test saves nothing here.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fetch(server.url() + "p/DemoPost1/");
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // None of the four failures leaves a database row or a media file behind.
        assertEquals(0, postRows());
        assertEquals(List.of(), savedFiles());
    }

    @Test
    public void normalizeUrlDropsOnlyTheQuery() throws Exception {
        MainActivitySaverInstagram activity = controller.get();
        assertEquals("https://www.instagram.com/p/Abc123/", activity.normalizeUrl("https://www.instagram.com/p/Abc123/?igshid=xyz&utm_source=ig"));
        // The fragment after the query stays: "?x=1#top" becomes "#top".
        assertEquals("https://www.instagram.com/tv/Abc123#top", activity.normalizeUrl("https://www.instagram.com/tv/Abc123?x=1#top"));
    }

    @Test
    public void captionSurvivesTheBase64RoundTrip() {
        MainActivitySaverInstagram activity = controller.get();
        MediaGroup post = new MediaGroup();
        post.setFolderId("7");
        // Mixes accented and symbol characters, a surrogate-pair emoji, two newlines and 200
        // characters of repeated text, to cover a long multi-line caption.
        String caption = "\u00dcber den See \u2600 \ud83c\udf05\n" + "long line ".repeat(20) + "\n#tag";
        post.setTitle(caption);
        activity.savePost(post);
        try (Cursor cursor = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT caption FROM posts", null)) {
            cursor.moveToFirst();
            // The stored column lacks the plain word "See", so the caption is not kept as plain
            // text; the round trip below must still give back the exact string.
            assertFalse(cursor.getString(0).contains("See"));
        }
        activity.loadPostsFromDatabase();
        assertEquals(caption, activity.savedPosts.get(0).getTitle());
    }

    @Test
    public void loadPostsKeepsOnlyItemsWhoseFileIsStillThere() throws Exception {
        MainActivitySaverInstagram activity = fetchDemoPost();
        MediaItem image = activity.groupedPosts.get(0).getItems().get(0);
        MediaItem video = activity.groupedPosts.get(0).getItems().get(1);

        // Deleting only the image's file leaves its database record; loading again must drop that
        // item and keep the post with just its video.
        new File(util.MediaPathResolver.getImagePath(activity, Uri.parse(image.getBigUrl()))).delete();
        activity.loadPostsFromDatabase();
        assertEquals(1, activity.groupedPosts.get(0).getItems().size());
        assertTrue(activity.groupedPosts.get(0).getItems().get(0).isVideo());
        assertEquals(1, activity.availableMedia.size());

        new File(util.MediaPathResolver.getVideoPath(activity, Uri.parse(video.getBigUrl()))).delete();
        activity.loadPostsFromDatabase();
        // Once both files are gone the post is left out of groupedPosts and availableMedia, while
        // its database record still loads into savedPosts.
        assertEquals(0, activity.groupedPosts.size());
        assertEquals(0, activity.availableMedia.size());
        assertEquals(1, activity.savedPosts.size());
    }
}
