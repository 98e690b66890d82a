package com.example.mbitwallpaper.facebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    static void opensFacebookMain(HelpActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextThreeTimesReachesTheLastPageWhoseDoneOpensFacebookMain() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View next = activity.findViewById(R.id.imgNext);
        View done = activity.findViewById(R.id.bnDone);
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        for (int page = 1; page <= 3; page++) {
            assertEquals(View.GONE, done.getVisibility());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, activity.viewPager.getCurrentItem());
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bnSkip).getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        opensFacebookMain(activity);
    }

    @Test
    public void skipAndBackOpenFacebookMain() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        activity.findViewById(R.id.bnSkip).performClick();
        opensFacebookMain(activity);

        activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        activity.onBackPressed();
        opensFacebookMain(activity);
    }
}
