/*
 * Builds alert dialogs while keeping one dialog reference in a static slot that every builder
 * instance shares. create wraps any listener given to setOnDismissListener inside its own
 * listener, which clears the slot when the tracked dialog is dismissed. It then dismisses a
 * previous dialog that is still showing, and stores and returns the new one. The static dismiss
 * and isShowing read that same slot, so they act on whichever dialog was created last.
 */
package com.zenlavik.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FNAlertDialog extends AlertDialog.Builder
{
    /**
     * Shared by all builders. Only create stores a dialog here, and dismissal clears it.
     */
    private static AlertDialog activeDialog;

    private DialogInterface.OnDismissListener dismissListener;

    public FNAlertDialog(Context context)
    {
        super(context);
    }

    public FNAlertDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Dismisses the tracked dialog if it is still showing; the slot is cleared once it is dismissed.
     */
    public static void dismiss()
    {
        if (activeDialog != null && activeDialog.isShowing())
        {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    public static boolean isShowing()
    {
        return activeDialog != null && activeDialog.isShowing();
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        // The listener is held here instead of being passed to the parent, because create sets its
        // own listener on the parent and then calls this one from it.
        dismissListener = listener;
        return this;
    }

    @Override
    public AlertDialog create()
    {
        final DialogInterface.OnDismissListener userListener = dismissListener;
        super.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The identity check stops a late dismissal of an older dialog from clearing a
                // slot that now holds a newer one.
                if (activeDialog == dialog)
                {
                    activeDialog = null;
                }
                if (userListener != null)
                {
                    userListener.onDismiss(dialog);
                }
            }
        });
        // Dismissing the old dialog runs its wrapped listener, which may clear the slot already.
        // The explicit reset also covers the case where dismiss throws.
        if (activeDialog != null && activeDialog.isShowing())
        {
            try
            {
                activeDialog.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            activeDialog = null;
        }

        activeDialog = super.create();
        return activeDialog;
    }

    /**
     * Returns the shared static slot, so the dialog may have been built by another builder, or the
     * result may be null after dismissal.
     */
    public AlertDialog getDialog()
    {
        return activeDialog;
    }
}
