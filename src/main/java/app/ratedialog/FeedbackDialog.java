/*
 * Shows a bottom sheet where the user ticks up to four reasons and types free text, then hands the
 * result to a plain-text share chooser. onViewCreated binds the views, registers a show listener
 * and calls addListener. When the dialog appears, onSheetShown forwards to expandSheet, which
 * sizes the sheet to the root layout and opens it fully. On submit, an empty form gets a toast;
 * otherwise the code builds a message and an AdItem from the checked options and text, sends the
 * message, and dismisses. Views must be bound before addListener and expandSheet run, since both
 * read the fields.
 */
package app.ratedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import wallpaper.model.AdItem;

public class FeedbackDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Used only for the empty-form toast; set from the constructor argument.
     */
    public Context context;
    public TextView cancelButton, submitButton;
    public EditText feedbackInput;
    public CheckBox optionOne, optionTwo, optionThree, optionFour;
    /**
     * Filled on each accepted submit. Each checked option's text goes into its own field and the
     * free text into adLink; fields for unchecked options keep the AdItem default.
     */
    public AdItem feedback;
    public LinearLayout rootLayout;

    public FeedbackDialog(Context context, int mode) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is built, so it is called here rather than
        // once the view exists.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_us_feedback_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = view.findViewById(R.id.tvCancel);
        submitButton = view.findViewById(R.id.tvSubmit);
        optionOne = view.findViewById(R.id.tvChkboxOne);
        optionTwo = view.findViewById(R.id.tvChkboxTwo);
        optionThree = view.findViewById(R.id.tvChkboxThree);
        optionFour = view.findViewById(R.id.tvChkboxFour);
        feedbackInput = view.findViewById(R.id.edtText);
        rootLayout = view.findViewById(R.id.root_layout);

        // onShow fires after the sheet is laid out, when rootLayout has a measured height for
        // expandSheet to read.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onSheetShown(FeedbackDialog.this, (BottomSheetDialog) dialog);
            }
        });
        // Tapping the heading closes the sheet, the same as cancel.
        view.findViewById(R.id.tvHeading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must follow the findViewById calls above, because the listeners read the bound buttons,
        // checkboxes and input.
        addListener();
    }

    /**
     * Static bridge from the show listener to expandSheet on the given instance.
     */
    public static void onSheetShown(FeedbackDialog feedbackDialog, BottomSheetDialog dialog) {
        feedbackDialog.expandSheet(dialog);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    // Sizes the bottom sheet to the content and expands it
    public final void expandSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // Read on show, after measuring; before the first measure pass this is zero.
        int contentHeight = rootLayout.getMeasuredHeight();
        if (layoutParams != null) {
            layoutParams.height = contentHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Expanded state shows the whole sheet at once instead of stopping at the peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public final void addListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty means no box is ticked and the text is exactly empty; a single space
                // counts as content and passes.
                if (!(optionOne.isChecked()) && !(optionTwo.isChecked()) && !(optionThree.isChecked()) && !(optionFour.isChecked()) && feedbackInput.getText().toString().equals("")) {
                    Toast.makeText(context, "Empty Feedback Not Allowed!", Toast.LENGTH_SHORT).show();
                } else {
                    feedback = new AdItem();
                    StringBuilder rateBody = new StringBuilder();
                    rateBody.append("Bad Review \n");
                    if (optionOne.isChecked()) {
                        rateBody.append(optionOne.getText() + "\n");
                        feedback.adId = optionOne.getText().toString();
                    }
                    if (optionTwo.isChecked()) {
                        rateBody.append(optionTwo.getText() + "\n");
                        feedback.adTitle = optionTwo.getText().toString();
                    }
                    if (optionThree.isChecked()) {
                        rateBody.append(optionThree.getText() + "\n");
                        feedback.adImageUrl = optionThree.getText().toString();
                    }
                    if (optionFour.isChecked()) {
                        rateBody.append(optionFour.getText() + "\n");
                        feedback.adThumbUrl = optionFour.getText().toString();
                    }
                    // The free text is appended last, under its own heading, after all ticked
                    // options.
                    if (!feedbackInput.getText().toString().equals("")) {
                        rateBody.append("4)   Other" + " :\n");
                        rateBody.append("     " + feedbackInput.getText().toString());
                        feedback.adLink = feedbackInput.getText().toString();
                    }
                    // The feedback object stays as a field on the dialog.
                    Log.e("RateBody", rateBody.toString());
                    // ACTION_SEND with text/plain lets any app that accepts plain text take the
                    // message; the chooser makes the user pick one each time.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, rateBody.toString());
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_img)));
                    // Dismisses right after launching the chooser, so the sheet is gone when the
                    // user returns.
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
