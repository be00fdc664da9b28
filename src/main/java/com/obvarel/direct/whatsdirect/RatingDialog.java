/*
 * Decides on each show call whether to ask for a rating, then builds and shows an AlertDialog
 * holding a centred five-star RatingBar. Builder fills the fields, and show reads them together
 * with three preference flags. sessionCount paces the dialog, showMaybeNever unlocks the Never
 * button after a positive click, and showNever, set by Never or by any rating, stops every later
 * show at its first check. Builder should be given session and threshold before show: if session
 * stays 0, no non-negative count is below it, so every call shows the dialog.
 */
package com.obvarel.direct.whatsdirect;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

/**
 * Asks for a rating on every session-th call of show, until the user rates or picks Never. Its
 * state lives in the preferences sessionCount, showMaybeNever and showNever.
 */
public class RatingDialog {

    private Context context;
    private PreferenceApp preference;
    private String positiveButtonText;
    /**
     * session is how many show calls make one cycle; threshold is the lowest star count that is
     * sent to the store.
     */
    private int session, threshold;

    public void show() {
        if (preference.showNever().get())
            return;
        // sessionCount starts at 1, so with session 5 the fifth call opens the dialog.
        int count = preference.sessionCount().get();
        if (count < session) {
            preference.edit().sessionCount().put(count + 1).apply();
            return;
        }
        // The counter is reset before the dialog is built, so a new cycle starts even when the
        // user closes the dialog without choosing anything.
        preference.edit().sessionCount().put(1).apply();

        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step size of 1 keeps ratings to whole stars, which are then compared with the int
        // threshold below.
        ratingBar.setStepSize(1);
        FrameLayout frame = new FrameLayout(context);
        // RatingDialogTest reaches the bar as the first child of this frame inside the dialog's
        // custom panel, so it relies on this nesting.
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setView(frame)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The positive button leaves showNever false, so the dialog comes back
                        // next cycle, this time with Never offered.
                        preference.edit().showMaybeNever().put(true).apply();
                    }
                });
        // Never is only offered once the user has put the dialog off before.
        if (preference.showMaybeNever().get()) {
            builder.setNegativeButton("Never", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    preference.edit().showNever().put(true).apply();
                }
            });
        }
        // The dialog is created before the listener is set so that the listener can dismiss it.
        final AlertDialog dialog = builder.create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any rating ends the asking: a high one goes to the store, a low one is thanked.
                preference.edit().showNever().put(true).apply();
                dialog.dismiss();
                // With threshold 4, ratings of 4 and 5 open the store and ratings of 1 to 3 only
                // show the toast.
                if (rating >= threshold) {
                    MainActivity.rate(context);
                } else {
                    Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Holds a single RatingDialog whose fields the setters write; build returns that same
     * instance, so a setter called after build changes the dialog already handed out.
     */
    public static class Builder {

        private final RatingDialog dialog = new RatingDialog();

        public Builder(Context context, PreferenceApp preference) {
            dialog.context = context;
            dialog.preference = preference;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            dialog.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder session(int session) {
            dialog.session = session;
            return this;
        }

        public Builder threshold(int threshold) {
            dialog.threshold = threshold;
            return this;
        }

        public RatingDialog build() {
            return dialog;
        }
    }
}
