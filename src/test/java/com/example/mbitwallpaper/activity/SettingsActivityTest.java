/*
 * Robolectric tests of SettingsActivity: the notification switch, stored as "1" or "0" under
 * pref_is_notification_active, and the rows that open feedback, the rate sheet, sharing and more
 * apps. start idles the main looper after setup so work the activity posted has run before any
 * assertion.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import app.ratedialog.RateUsDialog;
import util.PrefsHelper;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the raw stored string with a null default, so an unset value and "0" stay
     * distinguishable.
     */
    private String notificationSetting() {
        return PrefsHelper.getInstance(RuntimeEnvironment.getApplication())
                .getString("pref_is_notification_active", null);
    }

    @Test
    public void notificationSwitchStartsOnAndSavesWhenToggledBySwitchOrRow() {
        SettingsActivity activity = start();
        // With nothing stored, the switch starts on.
        assertTrue(activity.notificationSwitch.isChecked());

        // Tapping the whole row toggles the switch just as tapping the switch does, and each
        // toggle writes the new value at once.
        activity.findViewById(R.id.llNotification).performClick();
        assertFalse(activity.notificationSwitch.isChecked());
        assertEquals("0", notificationSetting());

        activity.notificationSwitch.performClick();
        assertTrue(activity.notificationSwitch.isChecked());
        assertEquals("1", notificationSetting());
    }

    @Test
    public void savedOffSettingStartsTheSwitchOff() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveString("pref_is_notification_active", "0");
        assertFalse(start().notificationSwitch.isChecked());
    }

    @Test
    public void rowsOpenFeedbackRateSheetShareAndMoreApps() {
        SettingsActivity activity = start();

        activity.findViewById(R.id.llFeedback).performClick();
        assertEquals(FeedbackDetailedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.llRateUs).performClick();
        // The rate sheet is a fragment whose transaction commits later, so the looper is idled
        // before looking it up by the tag "RateUs".
        shadowOf(Looper.getMainLooper()).idle();
        RateUsDialog sheet = (RateUsDialog) activity.getSupportFragmentManager().findFragmentByTag("RateUs");
        assertNotNull(sheet);
        assertTrue(sheet.getDialog().isShowing());

        activity.findViewById(R.id.llShareApp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the share_text string, a space, then the Play Store details URL built
        // from the package name.
        assertEquals(activity.getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.llMoreApps).performClick();
        assertEquals(OnlineAdsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
