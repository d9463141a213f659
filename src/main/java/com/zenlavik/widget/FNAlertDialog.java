package com.zenlavik.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder whose created dialogs share one static slot, so at most one is tracked at a time across
 * all instances.
 */
public class FNAlertDialog extends AlertDialog.Builder
{
    private static AlertDialog activeDialog;

    public FNAlertDialog(Context context)
    {
        super(context);
    }

    public FNAlertDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Clears the slot only when the dialog is still showing; a dismissed dialog stays referenced.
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
    public AlertDialog create()
    {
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
     * Returns the shared dialog, which may have been created by another builder.
     */
    public AlertDialog getDialog()
    {
        return activeDialog;
    }
}
