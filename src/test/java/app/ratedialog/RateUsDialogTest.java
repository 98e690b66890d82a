/*
 * Walks the rate sheet opened from Settings through every star count. openSheet builds a new
 * SettingsActivity on each call and taps its Rate us row. rate sets the bar and presses the
 * button, and idle lets posted work settle before anything is checked. The sheets are found by
 * their tags, RateUs and RateUsFeed, so null means the sheet was dismissed or never shown.
 */
package app.ratedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.example.mbitwallpaper.activity.FeedbackDetailedActivity;
import com.example.mbitwallpaper.activity.SettingsActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    private SettingsActivity activity;

    private static void idle() {
        // Fragment transactions and dismissals are posted to the main looper, so each action idles
        // it before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the rate sheet as a user does: the Rate us row of Settings. */
    private RateUsDialog openSheet() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.llRateUs).performClick();
        idle();
        // The sheet is found by the tag it is shown with.
        return (RateUsDialog) activity.getSupportFragmentManager().findFragmentByTag("RateUs");
    }

    private void rate(RateUsDialog sheet, float stars) {
        sheet.ratingBar.setRating(stars);
        sheet.rateButton.performClick();
        idle();
    }

    private FeedbackDialog feedbackSheet() {
        return (FeedbackDialog) activity.getSupportFragmentManager().findFragmentByTag("RateUsFeed");
    }

    @Test
    public void rateWithNoStarsKeepsTheSheetAndAsksForARating() {
        RateUsDialog sheet = openSheet();
        // Zero stars must not move on: a toast asks for a rating, and no feedback sheet appears.
        rate(sheet, 0);
        assertEquals(activity.getString(R.string.blanck_rate_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.getDialog().isShowing());
        assertNull(feedbackSheet());
    }

    @Test
    public void oneToFourStarsOpenTheFeedbackSheet() {
        // A step of 3 tests only the two ends of the range, 1 and 4 stars; each pass opens a new
        // Settings screen.
        for (int stars = 1; stars <= 4; stars += 3) {
            RateUsDialog sheet = openSheet();
            rate(sheet, stars);
            // The rate sheet is gone once the feedback sheet takes its place.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateUs"));
            assertNotNull(feedbackSheet());
            assertTrue(feedbackSheet().getDialog().isShowing());
        }
    }

    @Test
    public void feedbackSheetRefusesEmptyThenSubmitsAndCancelCloses() {
        rate(openSheet(), 2);
        FeedbackDialog feedback = feedbackSheet();
        // With no option checked and no text, submit is refused and the sheet stays open.
        feedback.submitButton.performClick();
        idle();
        assertEquals("Empty Feedback Not Allowed!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(feedbackSheet());

        feedback.optionTwo.setChecked(true);
        feedback.feedbackInput.setText("slow");
        feedback.submitButton.performClick();
        idle();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body joins a fixed header, the checked option's text and the typed text under the
        // Other label.
        assertEquals("Bad Review \n" + feedback.optionTwo.getText() + "\n4)   Other :\n     slow", send.getStringExtra(Intent.EXTRA_TEXT));
        // The feedback object keeps the option's text as adTitle and the typed text as adLink,
        // with adId left null.
        assertEquals(feedback.optionTwo.getText().toString(), feedback.feedback.adTitle);
        assertEquals("slow", feedback.feedback.adLink);
        assertNull(feedback.feedback.adId);
        assertNull(feedbackSheet());

        // A 3-star rating opens the feedback sheet again, and Cancel closes it without sending.
        rate(openSheet(), 3);
        feedbackSheet().cancelButton.performClick();
        idle();
        assertNull(feedbackSheet());
    }

    @Test
    public void fiveStarsMarkRatingDoneAndOpenTheStore() {
        rate(openSheet(), 5);
        // Five stars store "1" under tag_is_rate_done and open the store listing.
        assertEquals("1", PrefsHelper.getInstance(activity).getString("tag_is_rate_done", null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertNull(feedbackSheet());
    }

    @Test
    public void fiveStarsWithNoStoreShowsAToast() {
        // checkActivities makes starting an intent with no matching activity throw, as on a device
        // without a store; the rating is still marked done.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate(openSheet(), 5);
        assertEquals(activity.getString(R.string.google_play_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("1", PrefsHelper.getInstance(activity).getString("tag_is_rate_done", null));
    }

    @Test
    public void feedbackLinkOpensTheDetailedFeedback() {
        RateUsDialog sheet = openSheet();
        // The feedback link works without a star rating.
        sheet.feedbackText.performClick();
        idle();
        assertEquals(FeedbackDetailedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The rate sheet is removed once the detailed feedback screen has been started.
        assertFalse(sheet.isAdded());
    }
}
