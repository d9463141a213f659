/*
 * Receives the broadcast sent after the user picks a target in the share chooser and, for one
 * target package, copies a fixed hashtag string to the clipboard and shows a toast.
 */
package com.callelia.cycliqplus2.video;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;

/**
 * Above Android Lollipop the app selected from the share chooser is reported;
 * when Instagram is selected, the #Callelia tags are copied to the clipboard.
 */

public class ShareChooserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // LOLLIPOP is API 21, so this runs from API 22, where the chooser reports the picked
        // component.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (null != intent.getExtras()) {
                // String.valueOf turns the component into text holding its package name; a missing
                // extra becomes "null", which fails the check below.
                String selectedApp = String.valueOf(intent.getExtras().get("android.intent.extra.CHOSEN_COMPONENT"));
                if (selectedApp.contains("com.instagram.android")) {
                    ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("#Callelia", "#Callelia #CalleliaHighlightReel #Fly6 #Fly12 #BikeLights #BikeCamera #RecordYourRide #KeepIdiotsOffTheRoad");
                    if (null != myClipboard) {
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(context, context.getString(R.string.clipboard_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
