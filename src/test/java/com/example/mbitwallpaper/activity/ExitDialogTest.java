/*
 * Tests the exit flow: Home's back press opens ExitDialog instead of closing, and ExitDialog's two
 * buttons either close the whole task or only the dialog. Since Robolectric keeps no task,
 * AffinityShadow replaces Activity.finishAffinity to record which activity called it. The static
 * field it sets outlives a test, so tests reset it first.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;


import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import stub.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExitDialogTest.AffinityShadow.class)
public class ExitDialogTest {

    /** Robolectric keeps no task: this notes which activity asked to close its whole task. */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        /**
         * Static and never cleared by the shadow itself; tests set it to null before each check.
         */
        static Activity closedTask;
        @RealObject
        private Activity real;

        @Implementation
        protected void finishAffinity() {
            // Recorded before calling super, so the activity still finishes as usual.
            closedTask = real;
            super.finishAffinity();
        }
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    @Test
    public void homeBackOpensTheExitScreen() throws Exception {
        Host.setUp(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs work Home posted while starting, then clears its starts, so the next started
        // activity comes only from the back press.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clearNextStartedActivities();

        home.onBackPressed();
        assertEquals(ExitDialog.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void exitClosesTheAppsScreens() {
        AffinityShadow.closedTask = null;
        ExitDialog exit = Robolectric.buildActivity(ExitDialog.class).setup().get();
        // Yes finishes the dialog and closes the task through finishAffinity on the dialog itself.
        exit.findViewById(R.id.btnExitYes).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(exit, AffinityShadow.closedTask);
    }

    @Test
    public void cancelReturnsToHome() {
        AffinityShadow.closedTask = null;
        ExitDialog exit = Robolectric.buildActivity(ExitDialog.class).setup().get();
        // No only finishes the dialog: no task close and no new screen, so Home below it shows
        // again.
        exit.findViewById(R.id.btnExitNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(null, AffinityShadow.closedTask);
        assertEquals(null, shadowOf(exit).getNextStartedActivity());
    }
}
