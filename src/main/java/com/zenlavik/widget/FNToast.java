package com.zenlavik.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Reuses one Toast, so repeated calls replace the text instead of queueing new toasts.
 */
public class FNToast
{
    private static Toast toast;

    public static Toast makeText(Context context, CharSequence text, int duration)
    {
        if(toast == null)
        {
            // The application context and duration from the first call are kept afterwards.
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        }
        else
        {
            toast.setText(text);
        }

        return toast;
    }
}
