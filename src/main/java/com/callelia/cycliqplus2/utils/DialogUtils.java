package com.callelia.cycliqplus2.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;

import timber.log.Timber;

public class DialogUtils {

    // Seconds the auto-disconnect prompt waits before it disconnects by itself.
    private static final int DISCONNECT_COUNTDOWN = 10;

    // At most one progress dialog shows at a time.
    private static ProgressDialog progressDialog;

    /**
     * Shows a spinning progress dialog with message, closing any progress dialog already showing.
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context, R.style.SelectionDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        // A dialog the user cancels leaves the slot, so it keeps no activity alive.
        progressDialog.setOnDismissListener(dialog -> {
            if (progressDialog == dialog) {
                progressDialog = null;
            }
        });
        progressDialog.show();
    }

    /**
     * Safe to call at any time and from any thread, also when nothing shows or its activity is
     * gone.
     */
    public static void dismissProgressDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(DialogUtils::dismissProgressDialog);
            return;
        }
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The dialog's window went with its activity.
            Timber.e(e);
        }
    }

    /**
     * A message with an OK button; no title when title is empty.
     */
    public static void showDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SelectionDialog)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        if (StringUtils.isNotBlank(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * A question that must be answered with a button: positive and negative each call the
     * listener. A null negative leaves that button out; customView, when given, shows under the
     * message.
     */
    public static void showDialog(Context context, String title, String message, String positive, String negative, View customView, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SelectionDialog)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> listener.onPositiveButtonClicked());
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> listener.onNegativeButtonClicked());
        }
        if (StringUtils.isNotBlank(title)) {
            builder.setTitle(title);
        }
        if (customView != null) {
            builder.setView(customView);
        }
        builder.show();
    }

    /**
     * The auto-disconnect prompt. It counts down and disconnects (positive) when the time is up,
     * unless the user answers first.
     */
    public static void showDialogWithTimer(Context context, DialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.SelectionDialog)
                .setTitle(context.getString(R.string.auto_disconnect_title))
                .setMessage(context.getString(R.string.auto_disconnect_msg, DISCONNECT_COUNTDOWN))
                .setCancelable(false)
                .create();
        CountDownTimer timer = new CountDownTimer(DISCONNECT_COUNTDOWN * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                dialog.setMessage(context.getString(R.string.auto_disconnect_msg, (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    listener.onPositiveButtonClicked();
                }
            }
        };
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.auto_disconnect_now), (d, which) -> {
            timer.cancel();
            listener.onPositiveButtonClicked();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.auto_disconnect_stay), (d, which) -> {
            timer.cancel();
            listener.onNegativeButtonClicked();
        });
        dialog.show();
        timer.start();
    }
}
