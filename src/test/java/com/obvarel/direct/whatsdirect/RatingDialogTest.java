/*
 * Tests of RatingDialog, opened either through the Like me drawer item or through atStart, which
 * builds one with session 5 and threshold 4. rate finds the RatingBar inside the shown dialog,
 * sets a star count and checks that the dialog closed. The tests then read started activities,
 * toasts and the showNever and showMaybeNever preferences.
 */
package com.obvarel.direct.whatsdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Test
    public void likeMeAsksAndAGoodRatingOpensTheStoreOnce() {
        MainActivityApp activity = TestApp.start().get();
        TestApp.select(activity, R.id.nav_like_me);

        // Five stars opens the store and sets showNever.
        rate(ShadowDialog.getLatestDialog(), 5);

        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(TestApp.preference().showNever().get());
        // Clears the dialog record so that the null check below means Like me showed nothing.
        ShadowDialog.reset();
        TestApp.select(activity, R.id.nav_like_me);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startAsksEveryFifthSession() {
        MainActivityApp activity = TestApp.start().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Start left sessionCount at 2, so these three calls raise it to 3, 4 and 5 without
        // showing a dialog.
        for (int session = 2; session < 5; session++) {
            atStart(activity).show();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Count 5 is not below session 5, so the dialog shows and the count goes back to 1.
        atStart(activity).show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, (int) TestApp.preference().sessionCount().get());
    }

    @Test
    public void aRatingBelowTheThresholdIsThankedAndNotSentToTheStore() {
        MainActivityApp activity = TestApp.start().get();
        // A count of 5 makes the next show open the dialog at once.
        TestApp.preference().sessionCount().put(5);
        atStart(activity).show();

        // Three stars is below threshold 4.
        rate(ShadowDialog.getLatestDialog(), 3);

        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(TestApp.preference().showNever().get());
    }

    @Test
    public void laterThenNever() {
        MainActivityApp activity = TestApp.start().get();
        TestApp.select(activity, R.id.nav_like_me);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first dialog hides Never, since showMaybeNever is still false.
        assertEquals(View.GONE, first.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertTrue(TestApp.preference().showMaybeNever().get());
        assertFalse(TestApp.preference().showNever().get());

        // Asked again, the dialog offers Never, and clicking it sets showNever.
        TestApp.select(activity, R.id.nav_like_me);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Never", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(0);
        assertTrue(TestApp.preference().showNever().get());
    }

    private static RatingDialog atStart(MainActivityApp activity) {
        // Ratings of 4 or more from this dialog go to the store.
        return new RatingDialog.Builder(activity, activity.preference).positiveButtonText("Later").session(5).threshold(4).build();
    }

    private static void rate(Dialog dialog, int stars) {
        assertTrue(dialog.isShowing());
        // The RatingBar sits inside a frame in the dialog's custom panel, two levels down.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((RatingBar) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setRating(stars);
        // setRating fires the change listener even without a user touch, because the listener
        // ignores fromUser; idling lets the dismissal finish.
        TestApp.idle(0);
        assertFalse(dialog.isShowing());
    }
}
