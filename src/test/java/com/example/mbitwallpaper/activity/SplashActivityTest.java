package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.mbitwallpaper.MyApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.Host;
import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** The remote config's splash waiting time. */
    static final int WAIT = 2000;
    MyApplication app;
    PrefsHelper prefs;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        prefs = PrefsHelper.getInstance(app);
        Host.setUp(app);
    }

    /** A new start of the app. */
    void restart() {
        app.onCreate();
        Host.awaitStartUp();
    }

    /**
     * Starts the splash and checks that it opened Home exactly once, at once or only after the
     * stored waiting time; returns that intent.
     */
    Intent home(Intent launch, boolean atOnce) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent first = shadowOf(splash).getNextStartedActivity();
        assertEquals(atOnce, first != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WAIT));
        if (first == null) {
            first = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), first.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        return first;
    }

    Intent plain() {
        return new Intent(app, SplashActivity.class);
    }

    Intent withDetails() {
        return plain().putExtra("details", "{\"id\":1}");
    }

    @Test
    public void goesHomeExactlyOnceOnEachBranchCarryingTheDetails() {
        // One ads-free session: interstitials are off for it and only the waiting time leads on.
        prefs.saveString("tag_mbit_social_downloader_int_ads_free_session", "1");
        restart();
        home(plain(), false);
        assertEquals("{\"id\":1}", home(withDetails(), false).getStringExtra("details"));

        // The next session has interstitials; the config's splash one comes every second session:
        // first not yet, then its load fails at once.
        restart();
        home(plain(), true);
        home(plain(), true);
        // A counter left above a lowered interval reaches it: the ad is asked for and counting starts anew.
        prefs.saveString("tag_session_splash_int_ads", "5");
        home(plain(), true);
        assertEquals("0", prefs.getString("tag_session_splash_int_ads", null));
        prefs.saveString("tag_mbit_social_downloader_int_splash", "off");
        home(plain(), true);

        // From a notification: through the failed load, and "off" goes straight on.
        assertEquals("{\"id\":1}", home(withDetails(), true).getStringExtra("details"));
        prefs.saveString("tag_mbit_social_downloader_int_notification", "off");
        assertEquals("{\"id\":1}", home(withDetails(), true).getStringExtra("details"));
    }

    @Test
    public void cancelsTheNotificationsAndListensForTheMessagingRegistration() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification());
        FirebaseMessaging.getInstance().topics.clear();
        Robolectric.buildActivity(SplashActivity.class, plain()).setup();
        assertEquals(0, shadowOf(manager).size());
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("registrationComplete"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("global"));
    }
}
