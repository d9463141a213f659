/*
 * Starts a highlight reel by letting the user pick a video, then checks it before opening
 * HighlightLengthActivity. onHighlightClick opens the gallery with request code 1006.
 * onActivityResult resolves the file path and shows a progress dialog, then loadFFMpegBinary
 * prepares FFmpeg. On success, fetchVideoInfo runs a one-frame extraction to read the video's
 * size, duration and audio flag. Failures along this path end in invalidVideo or an error dialog,
 * and mVideoPath and tempImage carry state across these asynchronous steps.
 */
package com.callelia.cycliqplus2.highlight;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.listeners.FfmpegListener;
import com.callelia.cycliqplus2.data.model.FfmpegModel;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;
import java.io.IOException;

public class HighlightActivity extends BaseActivity {

    private final String TAG = HighlightActivity.class.getSimpleName();
    /**
     * Created on the first load and reused for later picks.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private FFmpeg ffmpeg;
    /**
     * Fallback location for the extracted frame, used only when creating a temp file in the cache
     * directory fails.
     */
    String tempImage = FileUtils.FOLDER_PHONE_PATH + "test.png";
    private String mVideoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006 matches the request code passed to the gallery in onHighlightClick. A cancelled
        // pick, or a result with no data, is ignored without any dialog.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = Utility.getRealPathFromURI(this, uri);
                // A blank path means the URI could not be turned into a file path. Since the
                // FFmpeg command takes that path as its input, a dialog explains the problem
                // instead.
                if (StringUtils.isNotBlank(path)) {
                    mVideoPath = path;
                    DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false);
                    loadFFMpegBinary();
                } else {
                    DialogUtils.showDialog(this, getString(R.string.unable_get_path_title), getString(R.string.unable_get_path_msg));
                }
            }
        }
    }

    public void onHighlightClick(View v) {
        FirebaseUtility.getInstance(this).logEventSelectContent(TAG, "Create a New Highlight");
        ActivityUtils.goToGallery(this, 1006);
    }

    private void invalidVideo() {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(this, getString(R.string.video_invalid_title), getString(R.string.video_invalid_msg));
    }

    /**
     * An exception thrown while requesting the binary is handled like a load failure, so the
     * progress dialog is dismissed and the invalid-video dialog appears.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    invalidVideo();
                }

                @Override
                public void onSuccess() {
                    fetchVideoInfo();
                }
            });
        } catch (Exception e) {
            invalidVideo();
        }
    }

    private void fetchVideoInfo() {
        try {
            // Each run gets a new temp file in the cache directory. The -y flag in the command
            // lets FFmpeg overwrite it.
            File tempFile = File.createTempFile("test", ".png", this.getCacheDir());
            tempImage = tempFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The command writes only the frame at time zero to tempImage. The listener then receives
        // the video details in onDone.
        VideoUtils.executeFFMPEGCommand(
                new String[]{"-i", mVideoPath, "-ss", "00:00:00", "-vframes", "1", "-y", tempImage},
                mVideoPath,
                new FfmpegListener() {
                    @Override
                    public void onProgress(String message) {
                    }

                    @Override
                    public void onDone(FfmpegModel model) {
                        DialogUtils.dismissProgressDialog();
                        FileUtils.deleteCacheFile(tempImage);
                        if (model.getHeight() == model.getWidth() || model.getHeight() > model.getWidth()) {
                            invalidVideo();
                        } else {
                            if (model.getDurationInt() > 30) {
                                Intent intent = new Intent(HighlightActivity.this, HighlightLengthActivity.class);
                                intent.putExtra("video_path", mVideoPath);
                                intent.putExtra("video_duration", model.getDurationInt());
                                intent.putExtra("video_valid", model.isAudioValid());
                                startActivity(intent);
                            } else {
                                DialogUtils.dismissProgressDialog();
                                DialogUtils.showDialog(HighlightActivity.this, getString(R.string.video_limit_title), getString(R.string.video_limit_msg));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        FileUtils.deleteCacheFile(tempImage);
                        invalidVideo();
                    }
                }
        );
    }
}
