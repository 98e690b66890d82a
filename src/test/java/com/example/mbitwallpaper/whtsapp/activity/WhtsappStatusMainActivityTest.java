/*
 * Robolectric tests of WhtsappStatusMainActivity's status grid, empty state, save-on-tap and
 * storage permission flow. Each test gets a fresh Host.setUp with the replacement server, prefs
 * and media store provider. It writes status files straight into external storage with put, starts
 * the activity with the main looper drained, and then checks views, saved files, media store rows
 * and the permission pref. tearDown drains background work so that saves and image loads of one
 * test do not reach the next.
 */
package com.example.mbitwallpaper.whtsapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.Host;
import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class WhtsappStatusMainActivityTest {
    /**
     * Holds both permissions, in the order that the result arrays passed to
     * onRequestPermissionsResult follow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, since each test is a new device: it registers the media store
        // provider and clears FileProvider roots kept from the previous test's storage folder.
        Host.setUp(app);
    }

    @After
    public void tearDown() throws Exception {
        // Drains the download and AsyncTask pools and tears down Glide, so the save started by a
        // tap ends before the next test's setUp.
        Host.awaitBackground();
    }

    /**
     * Writes the file under the external storage root, creating its folders first; modified (ms)
     * sets the timestamp by which the activity orders statuses.
     */
    private static File put(String folder, String name, byte[] bytes, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        file.setLastModified(modified);
        return file;
    }

    private WhtsappStatusMainActivity start() {
        WhtsappStatusMainActivity activity = Robolectric.buildActivity(WhtsappStatusMainActivity.class).setup().get();
        // Runs the work the activity posted while starting, so the list is filled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String permissionPref() {
        // An empty result means the activity never stored a grant.
        return PrefsHelper.getInstance(app).getString("pref_key_whatsapp_storage_permission", "");
    }

    @Test
    public void listsBothStatusFoldersNewestFirstAndATapSavesACopyThroughTheMediaStore() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Uses real PNG bytes, so the saved copy can be compared byte for byte.
        byte[] image = Files.readAllBytes(new File(Host.server.root, "viewer/sunset_red.png").toPath());
        put("WhatsApp/Media/.Statuses", "clip.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'}, 1_000_000_000_000L);
        put("Android/media/com.whatsapp/WhatsApp/Media/.Statuses", "photo.png", image, 1_000_000_100_000L);
        // This file has the newest time but must not be listed: three files are written and two
        // are expected.
        put("Android/media/com.whatsapp/WhatsApp/Media/.Statuses", ".nomedia", new byte[0], 1_000_000_200_000L);

        WhtsappStatusMainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.rvStatus);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
        // Without a measure and layout the grid binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Position 0 is the photo because it is 100,000 ms newer than the clip in the other
        // folder.
        View photo = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, photo.findViewById(R.id.ivPlay).getVisibility());
        // ivPlay marks the video only.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivPlay).getVisibility());

        photo.performClick();
        assertEquals(app.getString(R.string.whatsapp_status_saved), ShadowToast.getTextOfLatestToast());
        // The copy is expected at DCIM/folderName/whatsappSaverName/photo.png under external
        // storage, keeping the source name.
        File saved = new File(Environment.getExternalStorageDirectory(),
                "DCIM/" + MyApplication.folderName + "/" + MyApplication.whatsappSaverName + "/photo.png");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        // The copy must also have a media store row whose relative_path contains the saver name
        // and whose _data is the saved file's path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, "relative_path like ?",
                new String[]{"%" + MyApplication.whatsappSaverName + "%"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(saved.getAbsolutePath(), c.getString(0));
        }
        // The permission was granted before start, so the activity stores "granted" without a
        // request result.
        assertEquals("granted", permissionPref());
    }

    @Test
    public void emptyStatusFolderShowsTheEmptyText() {
        shadowOf(app).grantPermissions(STORAGE);
        WhtsappStatusMainActivity activity = start();
        // With no files in either folder, the activity shows the empty text and hides the grid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvStatus).getVisibility());
    }

    @Test
    public void storageAccessIsAskedForAndStoredOnlyOnceGranted() {
        // The permission is not granted here, so starting asks for it with request code 1 and
        // stores nothing yet.
        WhtsappStatusMainActivity activity = start();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", permissionPref());

        // A denial of both permissions finishes the activity and still leaves the pref empty.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals("", permissionPref());

        WhtsappStatusMainActivity again = start();
        // On a second instance, a grant stores "granted" and loads the list, which is empty, so
        // tvEmpty shows.
        again.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", permissionPref());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvEmpty).getVisibility());
    }
}
