/*
 * Converts the audio track of a chosen video through FFmpeg and opens the result in
 * VideoPreviewCEActivity. onCreate reads the video path, duration and creation time from the
 * intent and loads the FFmpeg binary behind a progress dialog. onResume plays the source, and
 * onConvertClicked, after a confirm dialog, starts the conversion into a timestamped file.
 * Progress and completion callbacks post messages to MyHandler, which updates or dismisses
 * mProgressDialog, while load and conversion failures go through finishActivity.
 */
package com.callelia.cycliqplus2.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.widget.VideoPlayerView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class VideoConvertActivity extends BaseActivity {

    private VideoPlayerView mVideoView;
    private String mVideoPath;
    /**
     * Length of the source video, used as the divisor for the progress percentage; it must be in
     * seconds for the percent to be right, and 0 keeps the reported progress at 0.
     */
    private int mVideoDuration = 0;
    private FFmpeg ffmpeg;
    private ProgressDialog mProgressDialog;
    /**
     * Required for conversion; when the intent lacks it, onConvertClicked shows an error dialog
     * instead of converting.
     */
    private String mCreationTime = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_convert);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Static flag set while this screen is open; finishActivity clears it.
        Values.onEdit = true;
        initialize();

        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("selected_video_path");
            mVideoDuration = getIntent().getExtras().getInt("selected_video_duration");
            mCreationTime = getIntent().getExtras().getString("selected_video_creation_time");
            // Calling finish() inside onCreate makes the system skip onResume, so the path check
            // there does not toast a second time.
            if (mVideoPath == null)
                finishActivity();
            else
                loadFFMpegBinary();
        } else
            finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoPath != null && StringUtils.isNotBlank(mVideoPath))
            mVideoView.setVideoPath(mVideoPath, true);
        else
            finishActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null)
            mVideoView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null)
            mVideoView.stop();
    }


    /**
     * Finish Activity
     */
    private void finishActivity() {
        Values.onEdit = false;
        DialogUtils.dismissProgressDialog();
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    /**
     * Initialization of resources in xml file
     */
    private void initialize() {
        initToolbar(false, getString(R.string.convert_audio), R.drawable.ico_back);
        mVideoView = findViewById(R.id.convert_videoView);
        // Separate from the DialogUtils progress dialog; this one shows the conversion percent
        // through MyHandler.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // On cancel (outside touches are excluded above), stops a running FFmpeg command and posts
        // message 0 to dismiss the dialog.
        mProgressDialog.setOnCancelListener(dialogInterface -> {
            if (ffmpeg.isFFmpegCommandRunning())
                ffmpeg.killRunningProcesses();
            Message msg = getHandler().obtainMessage();
            msg.what = 0;
            getHandler().sendMessage(msg);
        });
    }

    /**
     * Load FFMpeg binary library
     */
    private void loadFFMpegBinary() {
        DialogUtils.showProgressDialog(this, getString(R.string.initializing), true);
        try {
            // Reuses the FFmpeg instance once obtained; loadBinary reports through the handler
            // below, and any exception thrown while getting or loading ends the screen.
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    finishActivity();
                }

                @Override
                public void onSuccess() {
                    // Success only dismisses the initializing dialog; conversion waits for the
                    // convert button.
                    DialogUtils.dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            finishActivity();
        }
    }

    public void onConvertClicked(View view) {
        if (mVideoView.isPlaying())
            mVideoView.pause();

        if (mCreationTime == null) {
            DialogUtils.showDialog(this, getString(R.string.unable_retrieve_vid_title), getString(R.string.unable_retrieve_vid_msg));
            return;
        }

        DialogUtils.showDialog(this, "", getString(R.string.video_location_msg), getString(R.string.convert), getString(R.string.cancel), new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The default output is FOLDER_PHONE_PATH followed by the current millis and .mp4;
                // it moves into the converted subfolder when that folder exists or mkdirs creates
                // it.
                String finalOutputFilename = FileUtils.FOLDER_PHONE_PATH + System.currentTimeMillis() + ".mp4";
                final String FOLDER_CONVERTED = FileUtils.FOLDER_PHONE_PATH + "/" + FileUtils.FOLDER_CONVERTED + "/";
                File oldConvertedfolder = new File(FOLDER_CONVERTED);
                if (!oldConvertedfolder.isDirectory()){
                    if(oldConvertedfolder.mkdirs()){
                        finalOutputFilename = FOLDER_CONVERTED + System.currentTimeMillis() + ".mp4";
                    }
                }else {
                    finalOutputFilename = FOLDER_CONVERTED + System.currentTimeMillis() + ".mp4";
                }
                // Final copy for the anonymous listener, which cannot capture the reassigned
                // finalOutputFilename.
                final String outputFile = finalOutputFilename;

                VideoUtils.convertVideoAudio(ffmpeg,mVideoPath, finalOutputFilename,mCreationTime, new VideoEditListener() {

                    @Override
                    public void onDone(String outputVideoFilename) {
                        // Dismisses the progress dialog, passes the output to
                        // VideoUtils.scanMediaFile, then hands its path to the preview screen
                        // under the same extra key this activity reads.
                        Message msg = getHandler().obtainMessage();
                        msg.what = 0;
                        getHandler().sendMessage(msg);
                        VideoUtils.scanMediaFile(VideoConvertActivity.this, outputFile);
                        Intent intent = new Intent(VideoConvertActivity.this, VideoPreviewCEActivity.class);
                        intent.putExtra("selected_video_path", outputFile);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onProgress(String outputProgress) {
                        if (StringUtils.isNotBlank(outputProgress)) {
                            // Treats the progress as h:m:s; for "00:01:30.5" and a 180 second
                            // video: (0*3600 + 1*60 + 30.5) / 180 * 100 = 50.28, shown as 50.3%.
                            String[] progressValues = outputProgress.split(":");
                            double progressDouble = 0;
                            if (progressValues.length > 0 && mVideoDuration > 0)
                                progressDouble = ((float) (((Integer.parseInt(progressValues[0])) * 3600 + (Integer.parseInt(progressValues[1])) * 60 + Float.parseFloat(progressValues[2])) * 1.0f / mVideoDuration)) * 100;
                            Message msg = getHandler().obtainMessage();
                            msg.what = 1;
                            msg.obj = progressDouble;
                            getHandler().sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure() {
                        finishActivity();
                    }
                });
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * Each call creates a new MyHandler on the calling thread's Looper; a message is handled by
     * whichever instance sends it, and all of them point to this activity.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    private static class MyHandler extends Handler {
        /**
         * Weak so queued messages do not keep a finished activity from being collected.
         */
        private final WeakReference<VideoConvertActivity> myClassWeakReference;

        MyHandler(VideoConvertActivity myActivity) {
            myClassWeakReference = new WeakReference<>(myActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference or any other exception is printed and the message is dropped.
            try {
                VideoConvertActivity myCurrentActivity = myClassWeakReference.get();
                ProgressDialog progressDialog = myCurrentActivity.mProgressDialog;
                // Message 0 dismisses the dialog. Message 1 clamps the percent to 100, formats it
                // with one decimal in the default locale and shows the dialog if it is hidden,
                // unless the activity is finishing.
                switch (msg.what) {

                    case 0:
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;
                    case 1:
                        if (!myCurrentActivity.isFinishing()) {
                            double progress = (double) msg.obj;
                            if (progress > 100.0) progress = 100.0;
                            progressDialog.setMessage(myCurrentActivity.getString(R.string.converting_audio) + " " + String.format(Locale.getDefault(), "%.1f", progress) + "%" + " " + myCurrentActivity.getString(R.string.completed));
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
