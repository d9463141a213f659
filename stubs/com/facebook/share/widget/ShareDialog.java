/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): posting needs the
 * Facebook app or a signed-in web session, neither of which exists here (no network). A link
 * could go through the web dialog, so canShow answers true; a video cannot, so show reports the
 * error the SDK gives when neither the app nor the web can take the content.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(Object content) {
        if (callback != null) {
            FacebookCallback<Sharer.Result> target = callback;
            new Handler(Looper.getMainLooper()).post(() -> target.onError(new FacebookException(
                    "Unable to show the provided content via the web or the installed version of the Facebook app.")));
        }
    }
}
