/*
 * Builds a random highlight clip from a video and previews it before handing it to a save screen.
 * The intent supplies a video path, a video item and a target duration. The FFmpeg binary is
 * loaded, the video is probed, and when the probe's isH264 flag is false its audio is converted
 * and the result copied back over the source. The video's seconds are then split into equal
 * windows, one common random offset is picked in every window, and those seconds go to
 * GetHighlightTask. Each step posts numbered Message codes to MyHandler, which drives a shared
 * ProgressDialog and a blurred overlay.
 */
package com.callelia.cycliqplus2.highlight;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.ui.listeners.VideoHighlightListener;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.tasks.GetHighlightTask;
import com.callelia.cycliqplus2.ui.highlight.HighlightSaveActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.HighlightUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import jp.wasabeef.blurry.Blurry;

public class HighlightGenerateActivity extends BaseActivity {


    private final String TAG = HighlightGenerateActivity.class.getSimpleName();

    /**
     * Preview of the current highlight; its path is swapped on each new result and cleared before
     * a regeneration.
     */
    private VideoPlayerView mVideoView;
    /**
     * One dialog is reused for every stage; MyHandler changes its message, cancel listener and
     * cancelability per stage.
     */
    private ProgressDialog mProgressDialog;

    private VideoItem mVideoItem;

    /**
     * Path of the newest generated highlight, empty until the first onDone. Older outputs are
     * deleted when replaced, on confirmed back, and after a successful save.
     */
    private String mVideoTempOutputPath = "";

    /**
     * Length of the source video, taken from the VideoItem and treated as seconds when windows are
     * built and conversion percentages are computed.
     */
    private int mVideoDuration;
    private int mSelectedDuration;
    private GetHighlightTask getHighlightTask;
    private ImageView mBlurBgImg, mBlurCover;
    private RelativeLayout mBlurLayout;
    private ProgressBar mBlurProgressBar;
    private TextView mBlurStatus, mBlurProgressPercentText;
    /**
     * tempOutput holds the converted copy made by convertAudioFormat. mVideoPath may be switched
     * to it when the original cannot be replaced.
     */
    private String mVideoPath, tempOutput;
    /**
     * Set once the user asks for a regeneration; after that, cancelling restores the previous
     * highlight instead of closing the screen.
     */
    private boolean regenerate = false;
    private FFmpeg ffmpeg;
    /**
     * Window length in seconds and the windows themselves, built once by generate and reused by
     * every pickRandom call.
     */
    private int sizePerArr;
    private List<List<Integer>> frames;
    /**
     * Mono flag reported by the generator, forwarded to the save screen.
     */
    private boolean isVideoMono;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_video);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);

        // Activity.runOnUiThread runs the block at once when called on the UI thread, so the views
        // exist before the intent is read below. A failure here routes through onBackPressed,
        // which shows the confirmation dialog, and a toast.
        runOnUiThread(() -> {

            try {

                mVideoView = findViewById(R.id.highlight_videoView);
                int width = MainApplication.getInstance().getScreenWidth();
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = width;
                // Keeps a 440:240 aspect ratio at full screen width, e.g. a 1080 px width gives
                // 1080 / 440 * 240 = 589 px after truncation.
                params.height = (int) (width * (1.f / 440) * 240);

                mVideoView.setLayoutParams(params);

                mBlurCover = findViewById(R.id.highlight_blur_cover);

                mBlurBgImg = findViewById(R.id.highlight_blur_img);
                mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
                // Blurs a snapshot of the video layout into the background image, then hides it
                // until an overlay stage shows it again.
                updateBlurImg();
                hideBlurImg();
                mBlurLayout = findViewById(R.id.highlight_blur_download);
                mBlurLayout.setVisibility(View.GONE);
                ImageView confirmClose = findViewById(R.id.blurView_close);
                TextView mBlurViewBtn = findViewById(R.id.blurView_btnText);
                mBlurStatus = findViewById(R.id.blurView_grayText);
                mBlurProgressBar = findViewById(R.id.blur_video_progress);
                mBlurProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
                confirmClose.setOnClickListener(this::onHighlightVideoClick);
                mBlurViewBtn.setOnClickListener(this::onHighlightVideoClick);
                initProgressDialog();

            } catch (Exception e) {
                onBackPressed();
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();

            }
        });


        if (getIntent() != null && getIntent().getExtras() != null) {

            mVideoPath = getIntent().getExtras().getString("video_path");
            mVideoItem = (VideoItem) getIntent().getExtras().getSerializable("video_item");

            // Without the item the duration stays 0, so the length check below also fails and the
            // screen finishes again.
            if (mVideoItem != null) {
                mVideoDuration = mVideoItem.getDuration();


            } else {
                finishHighlightActivity();
            }

            mSelectedDuration = getIntent().getExtras().getInt("selected_duration");

            // Work only starts for a non-blank path and a video longer than 30 seconds; anything
            // else closes the screen with the unable-to-retrieve toast.
            if (StringUtils.isNotBlank(mVideoPath) && mVideoDuration > 30) {

                loadFFMpegBinary();

            } else {
                finishHighlightActivity();
            }
        } else {

            finishHighlightActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first. On yes, any running FFmpeg command and the
        // generator task are stopped, and the current highlight file is deleted before finishing.
        DialogUtils.showDialog(this, null, getString(R.string.highlight_back_message), getString(R.string.yes), getString(R.string.cancel), null, new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

                if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning())
                    ffmpeg.killRunningProcesses();
                if (getHighlightTask != null)
                    getHighlightTask.cancel(true);
                if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {

                    FileUtils.deleteCacheFile(mVideoTempOutputPath);
                }
                finish();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only acts once a highlight exists. An OK result from the save screen (request code 1007)
        // deletes the cache copy and closes. A cancel from any request reloads the preview from
        // the same path.
        if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {

            if (requestCode == 1007 && resultCode == RESULT_OK) {

                FileUtils.deleteCacheFile(mVideoTempOutputPath);
                finish();

            } else if (resultCode == RESULT_CANCELED) {
                mVideoView.setVideoPath(mVideoTempOutputPath, true);
            }
        }
    }

    /**
     * Regenerate reuses the existing windows and only draws a new offset. Save stops the preview
     * before opening the save screen.
     */
    public void onHighlightVideoClick(View view) {
        switch (view.getId()) {

            case R.id.highlight_regenerate:
                FirebaseUtility.getInstance(this).logEventSelectContent(TAG, "Regenerate Highlight");
                regenerate = true;
                pickRandom();
                break;
            case R.id.highlight_save:
                mVideoView.stop();
                mVideoView.clearAnimation();
                goToSaveActivity();
                break;
        }
    }

    private void finishHighlightActivity() {

        // Shared exit for every failure path: close the screen and show a short unable-to-retrieve
        // toast.
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    private void initProgressDialog() {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        // Starts non-cancelable; stages 1 and 3 in MyHandler make it cancelable with their own
        // cancel handlers.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void loadFFMpegBinary() {

        try {
            // Code 0 shows the checking-video message while the binary loads.
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);

            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }

            // Loading is asynchronous; only its success continues the chain through checkVideo,
            // and failure or any thrown exception closes the screen.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    finishHighlightActivity();
                }

                @Override
                public void onSuccess() {
                    checkVideo();
                }
            });
        } catch (Exception e) {
            finishHighlightActivity();
        }
    }

    private void checkVideo() {

        // Extracts one frame at 00:00:00 into the cache as a probe. The listener's isH264 flag
        // decides between generating directly and converting audio first, passing on the reported
        // audio format.
        VideoUtils.executeFFMPEGCommand(new String[]{"-i", mVideoPath, "-ss", "00:00:00", "-vframes", "1", "-y", getCacheDir() + "/test.png"}, mVideoPath, new VideoCodecListener() {
            @Override
            public void onDone(final boolean isH264, final String videoFmt, final String audioFmt) {

                if (isH264) {

                    generate();

                } else {

                    convertAudioFormat(audioFmt);
                }
            }

            @Override
            public void onProgress(String progress) {

            }

            @Override
            public void onFailure() {
                finishHighlightActivity();
            }
        });
    }

    private void convertAudioFormat(String audioFmt) {

        // Code 1 makes the dialog cancelable, with cancelConvertAudio as its cancel action, while
        // conversion runs.
        Message message = getHandler().obtainMessage();
        message.what = 1;
        getHandler().sendMessage(message);


        tempOutput = FileUtils.FOLDER_PHONE_PATH + "Converted_" + System.currentTimeMillis() + ".mp4";

        try {
            // Replaces the path built above with a unique temp file in the app cache; if creation
            // throws, the earlier path is kept.
            tempOutput = File.createTempFile("Converted_" + System.currentTimeMillis(), ".mp4", getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        VideoUtils.convertVideoAudio(mVideoPath, tempOutput, audioFmt, new VideoEditListener() {
            @Override
            public void onDone(String outputPath) {

                String originalVideoPath = mVideoPath;

                // The original must be deleted before the converted copy can be written back under
                // its name. If deletion fails, the highlight is built from the temp copy instead.
                boolean fileDeleted = (new File(mVideoPath)).delete();
                if (fileDeleted) {

                    // Copy the converted file back over the original video
                    File in = new File(tempOutput);
                    File out = new File(originalVideoPath);

                    FileChannel inChannel = null;
                    FileChannel outChannel = null;

                    try {

                        // Code 3 switches the dialog to the preparing-highlight stage while the
                        // copy runs.
                        Message message = getHandler().obtainMessage();
                        message.what = 3;
                        getHandler().sendMessage(message);

                        inChannel = new FileInputStream(in).getChannel();
                        outChannel = new FileOutputStream(out).getChannel();

                        // Single-call channel copy of the whole converted file onto the original
                        // path.
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // If the copy fails, the converted temp file becomes the working video so
                        // generation still has a source.
                        mVideoPath = tempOutput;

                    } finally {

                        try {
                            if (inChannel != null)
                                inChannel.close();

                            if (outChannel != null)
                                outChannel.close();

                            // The temp file is deleted only when it was copied back; when it
                            // became mVideoPath it has to stay. The final path is then
                            // media-scanned and generation starts.
                            if (!tempOutput.equals(mVideoPath)) {
                                FileUtils.deleteCacheFile(tempOutput);
                            }
                            VideoUtils.scanMediaFile(HighlightGenerateActivity.this, mVideoPath);
                            generate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mVideoPath = tempOutput;
                    generate();
                }
            }

            @Override
            public void onProgress(String progress) {

                // Expects FFmpeg time as hours:minutes:seconds, e.g. "00:01:30.50" is 0*3600 +
                // 1*60 + 30.5 = 90.5 s; with a 181 s video that posts 50%. The shadowing local
                // only copies the field.
                String[] progressArray = progress.split(":");
                int mVideoDuration = HighlightGenerateActivity.this.mVideoDuration;

                double percent = 0;
                // A zero duration leaves the percent at 0 rather than dividing by it.
                if (progressArray.length > 0 && mVideoDuration > 0) {

                    float time = Integer.parseInt(progressArray[0]) * 3600 + Integer.parseInt(progressArray[1]) * 60 + Float.parseFloat(progressArray[2]);
                    percent = time * 1.0F / mVideoDuration * 100.0F;
                }

                Message message = getHandler().obtainMessage();
                message.what = 2;
                message.obj = percent;

                getHandler().sendMessage(message);
            }

            @Override
            public void onFailure(String message) {
                finishHighlightActivity();
            }
        });
    }

    private void generate() {

        FirebaseUtility.getInstance(this).logEventSelectContent(TAG, "Generate Highlight");

        // numCuts windows of equal whole-second size; the division truncates, so a remainder at
        // the end of the video is never sampled.
        int numCuts = HighlightUtils.getCuts(mSelectedDuration);
        sizePerArr = mVideoDuration / numCuts;

        frames = new ArrayList<>();
        int count = 0;
        for (int x = 0; x < numCuts; x++) {

            List<Integer> arr = new ArrayList<>();
            // Each window holds sizePerArr + 1 seconds and shares its end with the next window's
            // start. E.g. 120 s and 4 cuts give sizePerArr 30 and windows 0..30, 30..60, 60..90,
            // 90..120.
            for (int y = count; y <= sizePerArr + count; y++) {

                arr.add(y);
            }

            frames.add(arr);

            count += sizePerArr;
        }

        pickRandom();
    }

    private void pickRandom() {

        // Stops the preview and clears its path before the generator replaces the output.
        cleanupVideoView();

        Message message = getHandler().obtainMessage();
        message.what = 3;
        getHandler().sendMessage(message);

        // ThreadLocalRandom.nextInt requires sizePerArr of at least 1. The offset is below
        // sizePerArr, so it never reaches a window's shared last entry.
        int offset = ThreadLocalRandom.current().nextInt(0, sizePerArr);

        List<Integer> selectedSeconds = new ArrayList<>();

        // Every window contributes second x * sizePerArr + offset. With sizePerArr 30 and offset 7
        // that gives 7, 37, 67 and 97.
        for (int x = 0; x < frames.size(); x++) {

            selectedSeconds.add(frames.get(x).get(offset));
        }


        // The generator gets the FFmpeg instance, the chosen seconds and the target length, and
        // reports back through generateListener.
        getHighlightTask = new GetHighlightTask(this, ffmpeg, mVideoDuration, mSelectedDuration, selectedSeconds, mVideoPath, generateListener);
        getHighlightTask.execute();
    }

    private void goToSaveActivity() {

        Intent saveIntent = new Intent(this, HighlightSaveActivity.class);
        saveIntent.putExtra("video_path", mVideoTempOutputPath);
        saveIntent.putExtra("video_highlight_duration", mSelectedDuration);
        saveIntent.putExtra("video_highlight_ismono", isVideoMono);
        // Request code 1007 is the one onActivityResult checks to detect a completed save.
        startActivityForResult(saveIntent, 1007);

    }


    private void cancelConvertAudio() {

        try {
            // Kills the conversion, resets the overlay (code 8), deletes the partial converted
            // file and closes the screen.
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
            }

            Message message = getHandler().obtainMessage();
            message.what = 8;
            getHandler().sendMessage(message);

            FileUtils.deleteCacheFile(tempOutput);
            finish();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    private void cancelPreparingHighlight() {

        try {
            if (ffmpeg.isFFmpegCommandRunning()) {

                ffmpeg.killRunningProcesses();
            }

            Message message = getHandler().obtainMessage();
            message.what = 8;
            getHandler().sendMessage(message);

            if (getHighlightTask != null) {

                getHighlightTask.cancel(true);
            }

            // On the first generation there is nothing to fall back to, so cancelling closes the
            // screen. After a regeneration the last finished highlight, whose path is unchanged,
            // is reloaded.
            if (!regenerate) {
                finish();
            } else {
                mVideoView.setVideoPath(mVideoTempOutputPath, true);
                mVideoView.prepare();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void cleanupVideoView() {

        // Only a visible preview is stopped; its path is cleared so it no longer plays the file
        // about to be replaced.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.stop();
            mVideoView.clearAnimation();
            mVideoView.setVideoPath(null, false);
        }
    }

    private VideoHighlightListener generateListener = new VideoHighlightListener() {
        @Override
        public void onDone(String outputPath, boolean isVideoMono) {

            // The previous highlight is deleted before its path is overwritten, so only the newest
            // output stays in the cache.
            if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {

                FileUtils.deleteCacheFile(mVideoTempOutputPath);
            }

            mVideoTempOutputPath = outputPath;

            mVideoView.updateFromHighlight(mSelectedDuration);
            mVideoView.setVideoPath(mVideoTempOutputPath, true);
            mVideoView.prepare();

            Message msg = getHandler().obtainMessage();
            // Code 5 dismisses the progress dialog once the new preview is prepared.
            msg.what = 5;
            getHandler().sendMessage(msg);

            HighlightGenerateActivity.this.isVideoMono = isVideoMono;
        }

        @Override
        public void onProgress(String progress) {

            // Progress arrives as a numeric percentage string; blank updates are ignored, and a
            // non-numeric one throws from parseDouble.
            if (StringUtils.isNotBlank(progress)) {

                double percent = Double.parseDouble(progress);

                Message message = getHandler().obtainMessage();
                message.what = 4;
                message.obj = percent;

                getHandler().sendMessage(message);
            }
        }

        @Override
        public void onFailure() {
            finishHighlightActivity();
        }
    };

    /**
     * Every call builds a new handler holding only a weak reference to the activity. Handler's
     * no-argument constructor binds to the calling thread's Looper, so messages run on the thread
     * that calls this.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    private void updateBlurImg() {

        // Blurry captures the video layout, downsamples it 5x and blurs it with radius 25 off the
        // main thread before setting the result.
        Blurry.with(this).radius(25).sampling(5).async().capture(findViewById(R.id.highlight_video_layout)).into(mBlurBgImg);
    }

    private void showBlurImg() {

        // Recaptures only when hidden, so repeated saving-progress updates (code 7) do not re-blur
        // the screen each time.
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            Blurry.with(this).radius(25).sampling(5).async().capture(findViewById(R.id.highlight_video_layout)).into(mBlurBgImg);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlurImg() {

        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }

    /**
     * Static class with a weak reference, so queued messages do not keep a finished activity
     * reachable.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<HighlightGenerateActivity> myClassWeakReference;

        MyHandler(HighlightGenerateActivity referenceClass) {

            myClassWeakReference = new WeakReference<>(referenceClass);
        }

        private void updateProgressMsg(ProgressDialog progressDialog, String msg) {

            if (progressDialog != null) {

                progressDialog.setMessage(msg);

                // Shows the dialog only if it is not already showing, so repeated stage updates
                // just change the text.
                if (!progressDialog.isShowing()) {

                    progressDialog.show();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {

            // A cleared weak reference, or a view not yet bound, ends in a caught exception and
            // the message is dropped.
            try {
                HighlightGenerateActivity activity = myClassWeakReference.get();
                switch (msg.what) {

                    case 0:
                        updateProgressMsg(activity.mProgressDialog, activity.getString(R.string.checking_video));
                        break;
                    case 1:
                        // Stages 1 and 2 cancel through cancelConvertAudio; stages 3 and 4 cancel
                        // through cancelPreparingHighlight.
                        activity.mProgressDialog.setCancelable(true);
                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelConvertAudio());
                        updateProgressMsg(activity.mProgressDialog, activity.getString(R.string.converting_audio));
                        break;
                    case 2:

                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelConvertAudio());

                        double percent = (double) msg.obj;

                        // Percentages are capped at 100 because parsed times can run past the
                        // stored duration. They are formatted with one decimal in the default
                        // locale, e.g. 42.37 becomes "42.4".
                        if (percent > 100) {
                            percent = 100;
                        }

                        String progressMsg = activity.getString(R.string.converting_audio) + " " + String.format(Locale.getDefault(), "%.1f", percent) + "% " + activity.getString(R.string.completed);

                        if (activity.mProgressDialog != null) {

                            activity.mProgressDialog.setMessage(progressMsg);

                            if (!activity.mProgressDialog.isShowing()) {

                                activity.mProgressDialog.show();
                            }
                        }
                        break;
                    case 3:
                        activity.mProgressDialog.setCancelable(true);
                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelPreparingHighlight());
                        updateProgressMsg(activity.mProgressDialog, activity.getString(R.string.preparing_your_highlight));
                        break;
                    case 4:

                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelPreparingHighlight());

                        double generatePercent = (double) msg.obj;

                        if (generatePercent > 100) {
                            generatePercent = 100;
                        }

                        String generateProgressMsg = activity.getString(R.string.preparing_your_highlight) + "\n\n" + String.format(Locale.getDefault(), "%.1f", generatePercent) + "% " + activity.getString(R.string.completed);

                        if (activity.mProgressDialog != null) {

                            activity.mProgressDialog.setMessage(generateProgressMsg);

                            if (!activity.mProgressDialog.isShowing()) {

                                activity.mProgressDialog.show();
                            }
                        }
                        break;
                    // Code 5 closes the dialog. Codes 6 and 7 show the blurred overlay with its
                    // preparing or saving status, and code 7 also sets the bar and text from the
                    // clamped percent.
                    case 5:
                        activity.mProgressDialog.dismiss();
                        break;
                    case 6:

                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.preparing_your_highlight));
                        break;
                    case 7:

                        double savedPercent = (double) msg.obj;
                        if (savedPercent > 100) {
                            savedPercent = 100;
                        }

                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.saving_video));
                        activity.mBlurProgressBar.setProgress((int) savedPercent);
                        String savedPercentMsg = String.format(Locale.getDefault(), "%.1f", savedPercent) + "% " + activity.getString(R.string.completed);
                        activity.mBlurProgressPercentText.setText(savedPercentMsg);
                        break;
                    // Code 8 resets the bar and text and hides the overlay, leaving it ready for
                    // the next stage.
                    case 8:
                        activity.mBlurProgressBar.setProgress(0);
                        activity.mBlurProgressPercentText.setText("");
                        activity.mBlurLayout.setVisibility(View.GONE);
                        activity.hideBlurImg();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
