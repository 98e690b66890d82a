/*
 * Tests the detailed feedback screen. It expects submit to refuse blank answers, and otherwise to
 * build feedbackBody and start a send intent carrying it before finishing. start and submit idle
 * the main looper after their action, so posted work such as toasts and started activities is
 * visible to the asserts. The body is checked piece by piece: each question's label, then its
 * answer indented by four spaces, each part ended by a blank line.
 */
package com.example.mbitwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailedActivityTest {

    private FeedbackDetailedActivity start() {
        FeedbackDetailedActivity activity = Robolectric.buildActivity(FeedbackDetailedActivity.class).setup().get();
        // Runs work posted during start-up before the test touches views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void submit(FeedbackDetailedActivity activity) {
        activity.findViewById(R.id.tvSubmitFeedback).performClick();
        // Lets the click's posted work run so toasts and started activities are recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitWithNothingAnsweredIsRefused() {
        FeedbackDetailedActivity activity = start();
        // text of spaces only counts as no answer
        ((EditText) activity.findViewById(R.id.edtEleven)).setText("   ");
        submit(activity);
        assertEquals("Empty Feedback Not Allowed!", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves feedbackBody empty and the screen open.
        assertEquals("", activity.feedbackBody);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void submitWithAnswersBuildsTheBody() {
        FeedbackDetailedActivity activity = start();
        RadioButton first = activity.findViewById(R.id.rbQOneOne);
        first.performClick();
        CheckBox facebook = activity.findViewById(R.id.cbAnsTwoTwo);
        facebook.performClick();
        RadioButton overall = activity.findViewById(R.id.rbNineTwo);
        overall.performClick();
        RadioButton rating = activity.findViewById(R.id.rbTenTwo);
        rating.performClick();
        ((EditText) activity.findViewById(R.id.edtEleven)).setText("More themes");
        submit(activity);

        String body = activity.feedbackBody;
        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does; its text
        // must equal feedbackBody.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(body, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
        assertTrue(body, body.contains(activity.questionOneLabel.getText() + "\n\n    " + first.getText() + "\n\n"));
        // Four checkbox slots joined by " , " with " And " before the last; only the second is
        // checked, so the others read "N/A".
        assertTrue(body, body.contains(activity.questionTwoLabel.getText() + "\n\n    N/A , "
                + facebook.getText() + " , N/A And N/A\n\n"));
        // An unanswered question is written as "N/A".
        assertTrue(body, body.contains(activity.questionFourLabel.getText() + "\n\n    N/A\n\n"));
        assertTrue(body, body.contains(activity.questionNineLabel.getText() + "\n\n    " + overall.getText() + "\n\n"));
        assertTrue(body, body.contains(activity.questionTenLabel.getText() + "\n\n    " + rating.getText() + "\n\n"));
        // The free-text question comes last, so the body ends with it.
        assertTrue(body, body.endsWith(activity.questionElevenLabel.getText() + "\n\n    More themes\n\n"));
    }

    @Test
    public void cancelAndToolbarBackCloseTheScreen() {
        FeedbackDetailedActivity activity = start();
        activity.findViewById(R.id.tvCancelFeedback).performClick();
        assertTrue(activity.isFinishing());

        activity = start();
        // The toolbar's navigation button is found as its ImageButton child; clicking it must
        // close the screen like Cancel.
        View up = null;
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                up = activity.toolbar.getChildAt(i);
            }
        }
        up.performClick();
        assertTrue(activity.isFinishing());
    }
}
