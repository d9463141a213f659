/*
 * Shares a local video through the Facebook SDK ShareDialog, taking the video Uri from
 * EXTRA_STREAM and a title from EXTRA_TITLE, then closes itself once the dialog reports success,
 * cancel or error. The dialog's result reaches the registered FacebookCallback only because
 * onActivityResult forwards it to callbackManager. The activity shows no layout of its own.
 */
package com.callelia.cycliqplus2.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.callelia.cycliqplus2.utils.StringUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class VideoFBShareActivity extends FragmentActivity {

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before registerCallback and before any result is forwarded in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                // The error is matched only by its message text, and that case alone gets a toast;
                // every error still ends with finish.
                if (error.toString().contains("Unable to show the provided content via the web")) {
                    Toast.makeText(VideoFBShareActivity.this, "Facebook not installed.", Toast.LENGTH_LONG).show();
                }

                finish();
            }
        });

        // When canShow returns false, no dialog is shown and none of the callbacks runs.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            Uri videoFile = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);

            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(videoFile)
                    .build();

            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(StringUtils.isNotBlank(title) ? "#CalleliaHighlightReel" : "#Callelia")
                            .build())
                    .build();

            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the SDK deliver the share dialog's outcome to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
