/*
 * Checks DialogUtils' dialogs through Robolectric's latest-dialog shadows: the single progress
 * dialog, an info dialog, a confirmation wired to a DialogListener, and a disconnect prompt with a
 * countdown. The listener appends each callback to answers, so the tests assert the order of
 * button results. Clicks and timers run on the main looper, which each test idles before checking.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.callelia.cycliqplus2.ui.listeners.DialogListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private Activity activity;
    /**
     * JUnit builds a new test instance per method, so the list starts empty in every test.
     */
    private final List<String> answers = new ArrayList<>();
    private final DialogListener listener = new DialogListener() {
        @Override
        public void onPositiveButtonClicked() {
            answers.add("positive");
        }

        @Override
        public void onNegativeButtonClicked() {
            answers.add("negative");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void onlyOneProgressDialogShowsAndDismissingIsAlwaysSafe() throws InterruptedException {
        DialogUtils.showProgressDialog(activity, "Loading...", false);
        Dialog first = ShadowDialog.getLatestDialog();
        DialogUtils.showProgressDialog(activity, "Please wait", true);
        Dialog second = ShadowDialog.getLatestDialog();
        // A second show dismisses the first dialog rather than stacking a new one, and its
        // cancelable flag applies.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertTrue(shadowOf(second).isCancelable());

        // From a background thread the dismissal is posted to the main thread.
        Thread worker = new Thread(DialogUtils::dismissProgressDialog);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        // Called with no dialog showing, it must return normally for the test to pass.
        DialogUtils.dismissProgressDialog();
    }

    @Test
    public void infoDialogHasOnlyOkAndNoEmptyTitle() {
        DialogUtils.showDialog(activity, "", "No internet connection.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection.", shadowOf(dialog).getMessage().toString());
        assertEquals("", shadowOf(dialog).getTitle().toString());
        // getButton still returns the unused negative button; its GONE visibility is what hides
        // it, leaving OK alone.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's dismissal goes through the main looper, so isShowing is checked only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmationButtonsCallTheListenerAndCannotBeSkipped() {
        CheckBox custom = new CheckBox(activity);
        DialogUtils.showDialog(activity, "Format", "Erase the card?", "Format", "Cancel", custom, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Not cancelable: back or a touch outside cannot close it without one of the listener's
        // two answers.
        assertFalse(shadowOf(dialog).isCancelable());
        assertSame(custom, shadowOf(dialog).getView());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("negative"), answers);

        // A null negative text and null view give no custom view and a hidden negative button,
        // with "Okay" as the only choice.
        DialogUtils.showDialog(activity, null, "Could not connect", "Okay", null, null, listener);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(shadowOf(dialog).getView());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // answers keeps both dialogs' results in order: negative from the first, then positive.
        assertEquals(List.of("negative", "positive"), answers);
    }

    @Test
    public void disconnectPromptDisconnectsWhenTheCountdownEnds() {
        DialogUtils.showDialogWithTimer(activity, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera disconnects in 10 seconds.", shadowOf(dialog).getMessage().toString());
        // Eleven seconds of looper time lets the ten-second countdown run out; its end is reported
        // as a positive answer and the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of("positive"), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stayingConnectedStopsTheCountdown() {
        DialogUtils.showDialogWithTimer(activity, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The negative click stops the countdown, so no "positive" follows once the ten seconds
        // have passed.
        assertEquals(List.of("negative"), answers);
    }
}
