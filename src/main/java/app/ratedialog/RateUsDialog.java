/*
 * Asks for a star rating in a bottom sheet and routes the user by its value. The context comes
 * from onAttach; onViewCreated binds the views, sets a show listener that expands the sheet
 * through onSheetShown and expandSheet, and calls addListener. A rating of zero shows a toast and
 * keeps the sheet open. Up to four stars closes it and opens FeedbackDialog, and above four closes
 * it and opens the store page through openRatingOnStore. The feedback link closes the sheet and
 * starts FeedbackDetailedActivity instead.
 */
package app.ratedialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.mbitwallpaper.activity.FeedbackDetailedActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import util.PrefsHelper;

public class RateUsDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public Context context;
    public TextView rateButton;
    public RatingBar ratingBar;
    public TextView feedbackText;
    public LinearLayout rootLayout;

    /**
     * The empty constructor lets the fragment manager re-create the dialog; the context arrives
     * later in onAttach.
     */
    public RateUsDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toasts, the store intent and the cast to AppCompatActivity in the rate button, which run
        // after attach.
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is built, so it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_us_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ratingBar = view.findViewById(R.id.rateBar);
        feedbackText = view.findViewById(R.id.tvFeedback);
        rateButton = view.findViewById(R.id.tvRateUs);
        rootLayout = view.findViewById(R.id.root_layout);

        // onShow fires after layout, so rootLayout has a measured height by the time expandSheet
        // reads it.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onSheetShown(RateUsDialog.this, (BottomSheetDialog) dialog);
            }
        });

        view.findViewById(R.id.tvHeading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must follow the findViewById calls above, since the listeners use ratingBar, rateButton
        // and feedbackText.
        addListener();
    }

    public static void onSheetShown(RateUsDialog rateUsDialog, BottomSheetDialog dialog) {
        rateUsDialog.expandSheet(dialog);
    }

    @SuppressLint("WrongConstant")
    public static void openRatingOnStore(Context context) {
        // The done flag is written before the launch, so it is set even when no app can open the
        // link and the toast shows instead.
        PrefsHelper.getInstance(context).saveString("tag_is_rate_done", "1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets the launch work from a context that is not an activity; with CLEAR_TASK
        // the target task is cleared before the store page starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public final void addListener() {
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float; zero means no star was chosen.
                if (ratingBar.getRating() <= 0) {
                    Toast.makeText(context, getString(R.string.blanck_rate_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // Runs before the branch, so every nonzero rating leaves this dialog.
                    dismiss();
                    FeedbackDialog dialog = null;
                    // Example: a rating of 1.5 or 2 takes this branch, 3 or 4 the next, and 4.5 or
                    // 5 falls through to the store; both lower branches build the same
                    // FeedbackDialog.
                    if (ratingBar.getRating() <= 2) {
                        dialog = new FeedbackDialog(context, 0);
                    } else if (ratingBar.getRating() <= 4) {
                        dialog = new FeedbackDialog(context, 0);
                    } else {
                        // A rating above four goes to the store
                        if (ratingBar.getRating() > 4) {
                            openRatingOnStore(context);
                        }
                        return;
                    }
                    // Requires the host context to be an AppCompatActivity; any other type throws
                    // ClassCastException here.
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "RateUsFeed");
                }
            }
        });
        // The feedback link skips the rating and opens the full feedback screen.
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                startActivity(new Intent(context, FeedbackDetailedActivity.class));
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });
    }

    // Sizes the bottom sheet to the content and expands it
    public final void expandSheet(BottomSheetDialog dialog) {
        // design_bottom_sheet is the Material container that BottomSheetDialog wraps around the
        // content; its height is set to the content's measured height.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int contentHeight = rootLayout.getMeasuredHeight();
        if (layoutParams != null) {
            layoutParams.height = contentHeight;
        }
        // Setting the params again requests a new layout, which applies the changed height.
        bottomSheet.setLayoutParams(layoutParams);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

}
