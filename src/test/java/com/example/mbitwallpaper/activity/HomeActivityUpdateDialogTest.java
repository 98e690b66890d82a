/*
 * Tests the update dialog Home shows when the stored latest version is newer. startHome stores the
 * latest version and a "?"-separated description before Home starts, then idles the main looper.
 * updateDialog picks the latest dialog only if it has the update button. In the description, a
 * first field of 0 gives an optional dialog with "NO,THANKS" and a 1 gives a forced one with
 * "Exit"; the remaining fields become "- " lines of notes.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;


import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.Host;
import util.PrefsHelper;

/** The update dialog that Home shows on its first start when a newer version is announced. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityUpdateDialogTest {

    private PrefsHelper prefs;

    @Before
    public void setUp() throws Exception {
        Host.setUp(RuntimeEnvironment.getApplication());
        prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    /**
     * Prefs are written before Home is built, since the dialog is decided during start-up.
     */
    private HomeActivity startHome(String latestVersion, String description) {
        prefs.saveString("pref_key_latest_app_version", latestVersion);
        prefs.saveString("pref_key_description", description);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Other dialogs count as none, so null means no update dialog was shown.
        return dialog != null && dialog.findViewById(R.id.btnUpdate) != null ? dialog : null;
    }

    @Test
    public void optionalUpdateShowsNotesAndNoThanks() {
        HomeActivity home = startHome("99.0", "0?a?b");
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        // The fields after the flag, "a" and "b", each become a "- " line.
        assertEquals("- a\n- b\n", ((TextView) dialog.findViewById(R.id.tvNew)).getText().toString());
        Button cancel = dialog.findViewById(R.id.btnExit);
        assertEquals("NO,THANKS", cancel.getText().toString());

        shadowOf(home).clearNextStartedActivities();
        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store page for this package and closes the dialog, leaving Home
        // running.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    @Config(shadows = ExitDialogTest.AffinityShadow.class)
    public void forcedUpdateOffersExitWhichClosesTheApp() {
        HomeActivity home = startHome("99.0", "1?fixes");
        Dialog dialog = updateDialog();
        Button cancel = dialog.findViewById(R.id.btnExit);
        assertEquals("Exit", cancel.getText().toString());
        // A forced dialog cannot be cancelled; Exit finishes Home and closes its task.
        assertFalse(shadowOf(dialog).isCancelable());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
        assertEquals(home, ExitDialogTest.AffinityShadow.closedTask);
    }

    @Test
    public void noDialogWithoutNewerVersionOrNotes() {
        // Version "1.0" is not newer, so no dialog is expected.
        startHome("1.0", "0?a");
        assertNull(updateDialog());
        // Clears the recorded dialogs so the next check does not see an earlier one.
        ShadowDialog.reset();
        // The second Home starts with the application marked initialized and with empty notes; the
        // test expects no dialog.
        MyApplication.getInstance().initialized = true;
        startHome("99.0", "");
        assertNull(updateDialog());
    }
}
