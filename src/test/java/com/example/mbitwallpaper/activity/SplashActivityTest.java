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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    static final int WAIT = 3000;
    MyApplication app;
    PrefsHelper prefs;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        prefs = PrefsHelper.getInstance(app);
        prefs.saveString("tag_mbit_social_downloader_splash_waiting_time", String.valueOf(WAIT));
    }

    @After
    public void tearDown() {
        MyApplication.intAdDisplay = false;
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
        // Interstitials still off for this session: only the waiting time leads on.
        MyApplication.intAdDisplay = false;
        home(plain(), false);
        assertEquals("{\"id\":1}", home(withDetails(), false).getStringExtra("details"));

        MyApplication.intAdDisplay = true;
        prefs.saveString("tag_mbit_social_downloader_int_splash", "off");
        home(plain(), true);
        // The splash interstitial every second session: first not yet, then its load fails at once.
        prefs.saveString("tag_mbit_social_downloader_int_splash", "1");
        home(plain(), true);
        home(plain(), true);

        // From a notification: "off" goes straight on, else through the failed load.
        prefs.saveString("tag_mbit_social_downloader_int_notification", "off");
        assertEquals("{\"id\":1}", home(withDetails(), true).getStringExtra("details"));
        prefs.saveString("tag_mbit_social_downloader_int_notification", "1");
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

    @Test
    public void splashInterstitialComesRoundOnceEveryStoredNumberOfSessions() {
        MyApplication.intAdDisplay = true;
        prefs.saveString("tag_mbit_social_downloader_int_splash", "2");
        String[] counter = {"1", "2", "0", "1"};
        for (String expected : counter) {
            home(plain(), true);
            assertEquals(expected, prefs.getString("tag_session_splash_int_ads", null));
        }
        // A value that is neither "off" nor a number leaves only the waiting time.
        prefs.saveString("tag_mbit_social_downloader_int_splash", "often");
        home(plain(), false);
    }
}
