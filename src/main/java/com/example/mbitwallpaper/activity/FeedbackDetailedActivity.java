/*
 * A feedback form screen that gathers answers from radio groups, checkboxes and one free-text box,
 * and passes them to another app as plain text. Each answer goes through a static wrapper to an
 * instance reader. The reader returns the chosen option's label, or the sentinel "N/A" when
 * nothing is chosen. On submit, a form where every reader returns "N/A" is rejected with a toast.
 * Otherwise each question label's current text is paired with its answers in one string. That
 * string is sent through an ACTION_SEND chooser, and the screen closes.
 */
package com.example.mbitwallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

public class FeedbackDetailedActivity extends AppCompatActivity {

    /**
     * Every view field stays null until bindViews runs in onCreate, and the listeners and readers
     * dereference them without checks, so none of them may run earlier.
     */
    public Toolbar toolbar;
    public TextView cancelFeedbackView, submitFeedbackView, questionOneLabel, questionTwoLabel, questionThreeLabel, questionFourLabel,
            questionFiveLabel, questionSixLabel, questionSevenLabel, questionEightLabel, questionNineLabel, questionTenLabel, questionElevenLabel;
    /**
     * Groups are named by layout id, not by question: group One answers question one, groups Two
     * to Six answer questions four to eight, and groups Nine and Ten answer questions nine and
     * ten.
     */
    public RadioGroup radioGroupOne, radioGroupTwo, radioGroupThree, radioGroupFour, radioGroupFive, radioGroupSix, radioGroupNine, radioGroupTen;
    /**
     * Boxes ending in Two are question two's four options and those ending in Three are question
     * three's eight; each is reported separately, so several may appear in one answer line.
     */
    public CheckBox optionOneTwo, optionTwoTwo, optionThreeTwo, optionFourTwo, optionOneThree, optionTwoThree, optionThreeThree, optionFourThree,
            optionFiveThree, optionSixThree, optionSevenThree, optionEightThree;
    /**
     * Each reader overwrites its field with the button it finds checked, so these only reflect the
     * most recent read and hold null when a group had no selection then.
     */
    public RadioButton selectedOneRadio, selectedTwoRadio, selectedThreeRadio, selectedFourRadio, selectedFiveRadio, selectedSixRadio, selectedNineRadio,
            selectedNineSecondRadio;
    public EditText feedbackEditText;
    /**
     * Replaced, not appended to, on every accepted submit.
     */
    public String feedbackBody = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, because findViewById returns null for ids
        // absent from the current content view. bindViews must also run before setupToolbar and
        // the listeners, which use the bound fields.
        setContentView(R.layout.activity_feedback_detailed);
        bindViews();
        setupToolbar();
        bindClickListeners();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed just above; the
        // up arrow this enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Runs after the toolbar becomes the action bar, so the resize looks for the title among
        // the toolbar's own child views.
        applyToolbarTitleSize();
    }

    public final void bindClickListeners() {
        submitFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form counts as empty only when all 21 readers return the exact string "N/A".
                // That means no radio selection, no ticked box, and a free-text box that is blank
                // after trimming. One ticked box or one selected radio is enough to pass.
                if (answerOneRadio(FeedbackDetailedActivity.this).equals("N/A") && answerOneTwoCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerTwoTwoCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerThreeTwoCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerFourTwoCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerOneThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerTwoThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerThreeThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerFourThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerFiveThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerSixThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerSevenThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerEightThreeCheckbox(FeedbackDetailedActivity.this).equals("N/A") && answerTwoRadio(FeedbackDetailedActivity.this).equals("N/A") && answerThreeRadio(FeedbackDetailedActivity.this).equals("N/A") && answerFourRadio(FeedbackDetailedActivity.this).equals("N/A") && answerFiveRadio(FeedbackDetailedActivity.this).equals("N/A") && answerSixRadio(FeedbackDetailedActivity.this).equals("N/A") && answerNineRadio(FeedbackDetailedActivity.this).equals("N/A") && answerNineSecondRadio(FeedbackDetailedActivity.this).equals("N/A") && answerNineText(FeedbackDetailedActivity.this).equals("N/A")) {
                    Toast.makeText(FeedbackDetailedActivity.this, "Empty Feedback Not Allowed!", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("BODYY", "body");
                    // Each question's label text is followed by an indented answer line. Question
                    // two joins its four boxes with " , " and puts " And " before the last, and
                    // question three does the same with eight boxes. Unticked boxes still appear
                    // as "N/A". For example, if only the second box of question two is ticked and
                    // its text is X, that line reads "N/A , X , N/A And N/A". Labels are read at
                    // send time, so label text changes in the layout change the body too.
                    feedbackBody = "Acme Tunes Feedback Detailed...\n\n" + questionOneLabel.getText().toString() + "\n\n    " + answerOneRadio(FeedbackDetailedActivity.this) + "\n\n" + questionTwoLabel.getText().toString() + "\n\n    " + answerOneTwoCheckbox(FeedbackDetailedActivity.this) + " , " + answerTwoTwoCheckbox(FeedbackDetailedActivity.this) + " , " + answerThreeTwoCheckbox(FeedbackDetailedActivity.this) + " And " + answerFourTwoCheckbox(FeedbackDetailedActivity.this) + "\n\n" + questionThreeLabel.getText().toString() + "\n\n    " + answerOneThreeCheckbox(FeedbackDetailedActivity.this) + " , " + answerTwoThreeCheckbox(FeedbackDetailedActivity.this) + " , " + answerThreeThreeCheckbox(FeedbackDetailedActivity.this) + " , " + answerFourThreeCheckbox(FeedbackDetailedActivity.this) + " , " + answerFiveThreeCheckbox(FeedbackDetailedActivity.this) + " , " + answerSixThreeCheckbox(FeedbackDetailedActivity.this) + " , " + answerSevenThreeCheckbox(FeedbackDetailedActivity.this) + " And " + answerEightThreeCheckbox(FeedbackDetailedActivity.this) + "\n\n" + questionFourLabel.getText().toString() + "\n\n    " + answerTwoRadio(FeedbackDetailedActivity.this) + "\n\n" + questionFiveLabel.getText().toString() + "\n\n    " + answerThreeRadio(FeedbackDetailedActivity.this) + "\n\n" + questionSixLabel.getText().toString() + "\n\n    " + answerFourRadio(FeedbackDetailedActivity.this) + "\n\n" + questionSevenLabel.getText().toString() + "\n\n    " + answerFiveRadio(FeedbackDetailedActivity.this) + "\n\n" + questionEightLabel.getText().toString() + "\n\n    " + answerSixRadio(FeedbackDetailedActivity.this) + "\n\n" + questionNineLabel.getText().toString() + "\n\n    " + answerNineRadio(FeedbackDetailedActivity.this) + "\n\n" + questionTenLabel.getText().toString() + "\n\n    " + answerNineSecondRadio(FeedbackDetailedActivity.this) + "\n\n" + questionElevenLabel.getText().toString() + "\n\n    " + answerNineText(FeedbackDetailedActivity.this) + "\n\n";
                    Log.e("BODYY", feedbackBody);
                    // Plain-text share: the app name goes in the subject and the built body in the
                    // text. The chooser, titled with the share_img string, lets the user pick the
                    // receiving app.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, feedbackBody);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_img)));
                    // The form closes as soon as the chooser starts, so returning from the chosen
                    // app does not bring the filled form back.
                    finish();
                }
            }
        });
        cancelFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the form without validating or sending anything.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, so it closes the screen just
        // like the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The screen is finished after the superclass handles back, so no entered answers are
        // kept.
        super.onBackPressed();
        finish();
    }

    /**
     * Each static answerX wrapper only forwards to the matching instance reader. The submit
     * listener calls them with the activity instance, so the wrappers read the same live views.
     */
    public static String answerOneRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readOneRadioAnswer();
    }

    public static String answerOneTwoCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readOneTwoCheckboxAnswer();
    }

    public static String answerSixThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readSixThreeCheckboxAnswer();
    }

    public static String answerSevenThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readSevenThreeCheckboxAnswer();
    }

    public static String answerEightThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readEightThreeCheckboxAnswer();
    }

    public static String answerTwoRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readTwoRadioAnswer();
    }

    public static String answerThreeRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readThreeRadioAnswer();
    }

    public static String answerFourRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readFourRadioAnswer();
    }

    public static String answerFiveRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readFiveRadioAnswer();
    }

    public static String answerSixRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readSixRadioAnswer();
    }

    public static String answerNineRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readNineRadioAnswer();
    }

    public static String answerNineSecondRadio(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readNineSecondRadioAnswer();
    }

    public static String answerTwoTwoCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readTwoTwoCheckboxAnswer();
    }

    public static String answerNineText(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readFeedbackText();
    }

    public static String answerThreeTwoCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readThreeTwoCheckboxAnswer();
    }

    public static String answerFourTwoCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readFourTwoCheckboxAnswer();
    }

    public static String answerOneThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readOneThreeCheckboxAnswer();
    }

    public static String answerTwoThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readTwoThreeCheckboxAnswer();
    }

    public static String answerThreeThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readThreeThreeCheckboxAnswer();
    }

    public static String answerFourThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readFourThreeCheckboxAnswer();
    }

    public static String answerFiveThreeCheckbox(FeedbackDetailedActivity feedbackDetailedActivity) {
        return feedbackDetailedActivity.readFiveThreeCheckboxAnswer();
    }

    /**
     * getCheckedRadioButtonId returns View.NO_ID (-1) when nothing in the group is checked, and
     * findViewById then gives null. That is how an unanswered question becomes "N/A" instead of
     * failing.
     */
    public final String readOneRadioAnswer() {
        selectedOneRadio = findViewById(radioGroupOne.getCheckedRadioButtonId());
        if (selectedOneRadio != null) {
            return selectedOneRadio.getText().toString();
        }
        return "N/A";
    }

    /**
     * A ticked box reports its own label text, not a fixed value, so changing the checkbox text in
     * the layout changes what is sent.
     */
    public final String readOneTwoCheckboxAnswer() {
        if (optionOneTwo.isChecked()) {
            return optionOneTwo.getText().toString();
        }
        return "N/A";
    }

    /**
     * Question three's sixth option; the same checked-label-or-"N/A" rule applies to every
     * checkbox reader below.
     */
    public final String readSixThreeCheckboxAnswer() {
        if (optionSixThree.isChecked()) {
            return optionSixThree.getText().toString();
        }
        return "N/A";
    }

    public final String readSevenThreeCheckboxAnswer() {
        if (optionSevenThree.isChecked()) {
            return optionSevenThree.getText().toString();
        }
        return "N/A";
    }

    public final String readEightThreeCheckboxAnswer() {
        if (optionEightThree.isChecked()) {
            return optionEightThree.getText().toString();
        }
        return "N/A";
    }

    /**
     * Reads group Two, whose answer is placed under question four's label in the body.
     */
    public final String readTwoRadioAnswer() {
        selectedTwoRadio = findViewById(radioGroupTwo.getCheckedRadioButtonId());
        if (selectedTwoRadio != null) {
            return selectedTwoRadio.getText().toString();
        }
        return "N/A";
    }

    public final String readThreeRadioAnswer() {
        selectedThreeRadio = findViewById(radioGroupThree.getCheckedRadioButtonId());
        if (selectedThreeRadio != null) {
            return selectedThreeRadio.getText().toString();
        }
        return "N/A";
    }

    public final String readFourRadioAnswer() {
        selectedFourRadio = findViewById(radioGroupFour.getCheckedRadioButtonId());
        if (selectedFourRadio != null) {
            return selectedFourRadio.getText().toString();
        }
        return "N/A";
    }

    public final String readFiveRadioAnswer() {
        selectedFiveRadio = findViewById(radioGroupFive.getCheckedRadioButtonId());
        if (selectedFiveRadio != null) {
            return selectedFiveRadio.getText().toString();
        }
        return "N/A";
    }

    public final String readSixRadioAnswer() {
        selectedSixRadio = findViewById(radioGroupSix.getCheckedRadioButtonId());
        if (selectedSixRadio != null) {
            return selectedSixRadio.getText().toString();
        }
        return "N/A";
    }

    /**
     * Reads group Nine, whose answer follows question nine's label in the body.
     */
    public final String readNineRadioAnswer() {
        selectedNineRadio = findViewById(radioGroupNine.getCheckedRadioButtonId());
        if (selectedNineRadio != null) {
            return selectedNineRadio.getText().toString();
        }
        return "N/A";
    }

    public final String readNineSecondRadioAnswer() {
        // Question ten's own group.
        selectedNineSecondRadio = findViewById(radioGroupTen.getCheckedRadioButtonId());
        if (selectedNineSecondRadio != null) {
            return selectedNineSecondRadio.getText().toString();
        }
        return "N/A";
    }

    public final String readTwoTwoCheckboxAnswer() {
        if (optionTwoTwo.isChecked()) {
            return optionTwoTwo.getText().toString();
        }
        return "N/A";
    }

    public final String readFeedbackText() {
        // Trimming is used only for the emptiness test, so whitespace-only input counts as "N/A".
        // Non-blank input is returned untrimmed: "  ok " is sent with its spaces intact.
        if (feedbackEditText.getText().toString().trim().length() > 0) {
            return feedbackEditText.getText().toString();
        }
        return "N/A";
    }

    public final String readThreeTwoCheckboxAnswer() {
        if (optionThreeTwo.isChecked()) {
            return optionThreeTwo.getText().toString();
        }
        return "N/A";
    }

    public final String readFourTwoCheckboxAnswer() {
        if (optionFourTwo.isChecked()) {
            return optionFourTwo.getText().toString();
        }
        return "N/A";
    }

    public final String readOneThreeCheckboxAnswer() {
        if (optionOneThree.isChecked()) {
            return optionOneThree.getText().toString();
        }
        return "N/A";
    }

    public final String readTwoThreeCheckboxAnswer() {
        if (optionTwoThree.isChecked()) {
            return optionTwoThree.getText().toString();
        }
        return "N/A";
    }

    public final String readThreeThreeCheckboxAnswer() {
        if (optionThreeThree.isChecked()) {
            return optionThreeThree.getText().toString();
        }
        return "N/A";
    }

    public final String readFourThreeCheckboxAnswer() {
        if (optionFourThree.isChecked()) {
            return optionFourThree.getText().toString();
        }
        return "N/A";
    }

    public final String readFiveThreeCheckboxAnswer() {
        if (optionFiveThree.isChecked()) {
            return optionFiveThree.getText().toString();
        }
        return "N/A";
    }

    /**
     * Called once from onCreate after setContentView. Every id must exist in
     * activity_feedback_detailed, or the matching field stays null and the first listener or
     * reader that touches it throws.
     */
    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        radioGroupOne = findViewById(R.id.rgOne);
        radioGroupTwo = findViewById(R.id.rgTwo);
        radioGroupThree = findViewById(R.id.rgThree);
        radioGroupFour = findViewById(R.id.rgFour);
        radioGroupFive = findViewById(R.id.rgFive);
        radioGroupSix = findViewById(R.id.rgSix);
        radioGroupNine = findViewById(R.id.rgNine);
        // Group Ten is read by readNineSecondRadioAnswer, which fills question ten's answer.
        radioGroupTen = findViewById(R.id.rgTen);
        cancelFeedbackView = findViewById(R.id.tvCancelFeedback);
        submitFeedbackView = findViewById(R.id.tvSubmitFeedback);
        questionOneLabel = findViewById(R.id.tvQueOne);
        questionTwoLabel = findViewById(R.id.tvQueTwo);
        questionThreeLabel = findViewById(R.id.tvQueThree);
        questionFourLabel = findViewById(R.id.tvQueFour);
        questionFiveLabel = findViewById(R.id.tvQueFive);
        questionSixLabel = findViewById(R.id.tvQueSix);
        questionSevenLabel = findViewById(R.id.tvQueSeven);
        questionEightLabel = findViewById(R.id.tvQueEight);
        questionNineLabel = findViewById(R.id.tvQueNine);
        questionTenLabel = findViewById(R.id.tvQueTen);
        questionElevenLabel = findViewById(R.id.tvQueEleven);
        RadioButton radioQOneOne = findViewById(R.id.rbQOneOne);
        RadioButton radioQOneTwo = findViewById(R.id.rbQOneTwo);
        RadioButton radioFourOne = findViewById(R.id.rbFourOne);
        RadioButton radioFourTwo = findViewById(R.id.rbFourTwo);
        RadioButton radioFourThree = findViewById(R.id.rbFourThree);
        RadioButton radioFourFour = findViewById(R.id.rbFourFour);
        RadioButton radioFiveOne = findViewById(R.id.rbFiveOne);
        RadioButton radioFiveTwo = findViewById(R.id.rbFiveTwo);
        RadioButton radioFiveThree = findViewById(R.id.rbFiveThree);
        RadioButton radioFiveFour = findViewById(R.id.rbFiveFour);
        RadioButton radioSixOne = findViewById(R.id.rbSixOne);
        RadioButton radioSixTwo = findViewById(R.id.rbSixTwo);
        RadioButton radioSixThree = findViewById(R.id.rbSixThree);
        RadioButton radioSixFour = findViewById(R.id.rbSixFour);
        RadioButton radioSevenOne = findViewById(R.id.rbSevenOne);
        RadioButton radioSevenTwo = findViewById(R.id.rbSevenTwo);
        RadioButton radioSevenThree = findViewById(R.id.rbSevenThree);
        RadioButton radioSevenFour = findViewById(R.id.rbSevenFour);
        RadioButton radioEightOne = findViewById(R.id.rbEightOne);
        RadioButton radioEightTwo = findViewById(R.id.rbEightTwo);
        RadioButton radioEightThree = findViewById(R.id.rbEightThree);
        RadioButton radioEightFour = findViewById(R.id.rbEightFour);
        // The cbAns ids bind question two's boxes and the cb ids without "Ans" bind question
        // three's boxes; swapping them would move answers between the two lines of the body.
        optionOneTwo = findViewById(R.id.cbAnsOneTwo);
        optionTwoTwo = findViewById(R.id.cbAnsTwoTwo);
        optionThreeTwo = findViewById(R.id.cbAnsThreeTwo);
        optionFourTwo = findViewById(R.id.cbAnsFourTwo);
        optionOneThree = findViewById(R.id.cbOneThree);
        optionTwoThree = findViewById(R.id.cbTwoThree);
        optionThreeThree = findViewById(R.id.cbThreeThree);
        optionFourThree = findViewById(R.id.cbFourThree);
        optionFiveThree = findViewById(R.id.cbFiveThree);
        optionSixThree = findViewById(R.id.cbSixThree);
        optionSevenThree = findViewById(R.id.cbSevenThree);
        optionEightThree = findViewById(R.id.cbEightThree);
        RadioButton radioNineOne = findViewById(R.id.rbNineOne);
        RadioButton radioNineTwo = findViewById(R.id.rbNineTwo);
        RadioButton radioNineThree = findViewById(R.id.rbNineThree);
        RadioButton radioNineFour = findViewById(R.id.rbNineFour);
        // This box supplies question eleven's answer and is the only free-text input on the form.
        feedbackEditText = findViewById(R.id.edtEleven);
    }

    // Sets the text size of the toolbar's title view.
    public void applyToolbarTitleSize() {
        // The title TextView is found by comparing each child's text with the toolbar title. If no
        // child matches, the loop ends and nothing is resized.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View childAt = this.toolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (textView.getText().equals(this.toolbar.getTitle())) {
                    // setTextSize with a single float argument uses scaled pixels, so the title
                    // follows the user's font scale. Only the first matching child is changed
                    // before returning.
                    textView.setTextSize(18.0f);
                    return;
                }
            }
        }
    }
}
