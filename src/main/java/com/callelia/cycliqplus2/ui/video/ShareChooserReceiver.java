/*
 * Receives the component the user picked from a share chooser and, when its name matches one of
 * two strings, copies a fixed set of hashtags to the clipboard and shows the clipboard_msg toast.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;

public class ShareChooserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs only above API level 21; on older levels nothing happens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (intent.getExtras() != null) {
                // The chosen component is turned into a string so it can be matched by substring;
                // if the extra is missing, String.valueOf gives "null" and neither branch matches.
                String shareMethod = String.valueOf(intent.getExtras().get("android.intent.extra.CHOSEN_COMPONENT"));
                if (shareMethod.contains("com.instagram.android")) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("#Callelia", "#Callelia #CalleliaHighlightReel #Fly6 #Fly12 #BikeLights #BikeCamera #RecordYourRide #KeepIdiotsOffTheRoad");
                    // If the clipboard service is unavailable, neither the copy nor the toast
                    // happens.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.clipboard_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (shareMethod.contains("android/com.android.internal.app.ResolverActivity")) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("#Callelia", "#Callelia #CalleliaHighlightReel #Fly6 #Fly12 #BikeLights #BikeCamera #RecordYourRide #KeepIdiotsOffTheRoad");
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.clipboard_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
