package com.example.mbitwallpaper.facebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.example.mbitwallpaper.activity.HomeActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    static void opensFacebookMain(HelpActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextThreeTimesReachesTheLastPageWhoseDoneOpensFacebookMain() {
        // Offline and with no cache, Home loads nothing in the background.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llFacebook).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        home.findViewById(R.id.llFacebook).performClick();
        assertEquals(FacebookMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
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
