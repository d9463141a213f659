/*
 * Shares a video file to Facebook through the SDK's ShareDialog and closes itself once the dialog
 * reports back. The file Uri comes from the launching intent's EXTRA_STREAM and is wrapped as
 * ShareVideoContent with a fixed hashtag string. onActivityResult forwards results to the
 * CallbackManager, which is how the registered callback learns the outcome. Success, cancel and
 * error all finish the activity.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

    /**
     * Must be created before registerCallback and kept so onActivityResult can route results to
     * it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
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

                        // Matches the SDK error text for content that can't be shown via the web
                        // and reports it to the user as Facebook not being installed. Any other
                        // error finishes without a message.
                        if (error.toString().contains("Unable to show the provided content via the web")) {
                            Toast.makeText(VideoFBShareActivity.this, "Facebook not installed.", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });

        // Sharing only starts when the dialog reports it can show link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Uri fileUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);

            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(fileUri)
                    .build();

            ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(
                            StringUtils.isNotBlank(title) ? "#Callelia #CalleliaHighlightReel #Fly6 #Fly12 #BikeLights #BikeCamera #RecordYourRide #KeepIdiotsOffTheRoad" : "#Callelia #CalleliaHighlightReel #Fly6 #Fly12 #BikeLights #BikeCamera #RecordYourRide #KeepIdiotsOffTheRoad")
                            .build())
                    .build();
            shareDialog.show(shareVideoContent);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registered callback depends on this forwarding to receive the share outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
