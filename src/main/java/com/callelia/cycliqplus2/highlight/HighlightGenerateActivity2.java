/*
 * Turns one recorded video into a short highlight reel and lets the user preview, regenerate or
 * save it. onCreate sizes the player and blur overlay, reads the video path, duration, validity
 * and chosen reel length from the intent, then loads the FFmpeg binary. On success, generate
 * splits the duration into equal partitions and pickRandom picks one start second per partition,
 * each with its own clip length, and hands the list to GetHighlightTask2. The task reports through
 * generateListener, whose progress and completion become MyHandler messages that drive the blur
 * overlay and progress dialog. The temporary output path is shared by playback, saving,
 * regeneration and the back-press and successful-save exits, which delete it.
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
import com.callelia.cycliqplus2.ui.listeners.VideoHighlightListener;
import com.callelia.cycliqplus2.models.HighlightVideoModel;
import com.callelia.cycliqplus2.tasks.GetHighlightTask2;
import com.callelia.cycliqplus2.ui.highlight.HighlightSaveActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.HighlightUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import jp.wasabeef.blurry.Blurry;

public class HighlightGenerateActivity2 extends BaseActivity {

    // Intent extra keys
    private static final String VIDEO_PATH = "video_path";
    /**
     * The keys read here must equal the literal strings HighlightLengthActivity puts in its
     * intent; VIDEO_PATH is also reused when handing the temporary reel to the save screen.
     */
    private static final String VIDEO_DURATION = "video_duration";
    private static final String VIDEO_VALID = "video_valid";
    private static final String SELECTED_DURATION = "selected_duration";
    /**
     * These two keys are only used when starting HighlightSaveActivity.
     */
    private static final String VIDEO_HIGHLIGHT_DURATION = "video_highlight_duration";
    private static final String VIDEO_HIGHLIGHT_ISMONO = "video_highlight_ismono";

    /**
     * onActivityResult deletes the temporary reel and closes only when this request code comes
     * back with RESULT_OK.
     */
    private static final int PREVIEW_SAVE_REQUEST = 1007;

    // Video aspect ratio used to size the player
    private static final int VIDEO_WIDTH = 440;
    private static final int VIDEO_HEIGHT = 240;

    // Handler message codes
    private static final int PROGRESS_DEFAULT = 0;
    private static final int CONVERTING_AUDIO_PROGRESS_MSG = 1;
    private static final int SHOW_CONVERT_PROGRESS_MSG = 2;
    private static final int PREPARE_PROGRESS_MSG = 3;
    private static final int SHOW_PREPARE_PROGRESS_MSG = 4;
    private static final int DISMISS_PROGRESS_DIALOG = 5;
    private static final int SHOW_BLUR_ONLY = 6;
    /**
     * PROGRESS and the two SHOW_*_PROGRESS_MSG codes carry their percentage as a boxed Double in
     * msg.obj.
     */
    private static final int PROGRESS = 7;
    private static final int HIDE_PROGRESS_BAR = 8;

    /**
     * Passed as the screen name with each Firebase select-content event.
     */
    private final String TAG = HighlightGenerateActivity2.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    private RelativeLayout mBlurLayout;
    private ProgressBar mBlurProgressBar;
    private ImageView mBlurCover, mBlurBgImg;
    private TextView mBlurMessage, mBlurStatus, mBlurProgressPercentText;

    private VideoPlayerView mVideoView;

    private FFmpeg ffmpeg;
    private int mVideoDuration, sizePerArr, mSelectedDuration;
    /**
     * An empty temp path means no reel has been produced yet; every delete and reload below checks
     * for this before touching the file.
     */
    private String mVideoPath, mVideoTempOutputPath = "";

    /**
     * isVideoMono comes from the last finished generation and is forwarded to the save screen;
     * isVideoValid decides whether the blur message shows during progress.
     */
    private boolean isVideoMono, isVideoValid;
    /**
     * Nothing in this class resets regenerate to false, so after the first regeneration a cancel
     * always restores the previous reel instead of closing. done drops progress callbacks that
     * arrive after onDone.
     */
    private boolean regenerate = false, done = false;

    /**
     * One list of candidate start seconds per partition, rebuilt by every generate call.
     */
    private List<List<Integer>> frames;

    /**
     * Kept so back-press and cancel can stop a running generation.
     */
    private GetHighlightTask2 getHighlightTask2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_video);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);

        final HighlightGenerateActivity2 activity = HighlightGenerateActivity2.this;
        // onCreate runs on the main thread, so runOnUiThread executes this block at once, before
        // the extras below are read.
        runOnUiThread(() -> {
            try {
                mVideoView = (VideoPlayerView) findViewById(R.id.highlight_videoView);

                // Adjust the VideoView to fill the width
                final int videoWidth, videoHeight;
                videoWidth = MainApplication.getInstance().getScreenWidth();
                // Keeps the 440:240 ratio at full screen width. For a 1080 px wide screen, 1080 /
                // 440 * 240 = 589.09, which is truncated to 589.
                videoHeight = (int) (videoWidth * 1.0f / VIDEO_WIDTH * VIDEO_HEIGHT);
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = videoWidth;
                params.height = videoHeight;
                mVideoView.setLayoutParams(params);

                // Blur images
                mBlurCover = (ImageView) findViewById(R.id.highlight_blur_cover);
                mBlurBgImg = (ImageView) findViewById(R.id.highlight_blur_img);
                // The tutorial image is set first and then replaced asynchronously by a blurred
                // capture of the video layout. Both blur views start hidden.
                mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
                updateBlurImg();
                hideBlurImg();

                // Blur Layout
                mBlurLayout = (RelativeLayout) findViewById(R.id.highlight_blur_download);
                mBlurLayout.setVisibility(View.GONE);

                ImageView mBlurBtnClose = (ImageView) findViewById(R.id.blurView_close);
                mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
                mBlurMessage = (TextView) findViewById(R.id.blur_video_msg);
                mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
                mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
                TextView mBlurBtnText = (TextView) findViewById(R.id.blurView_btnText);
                // Both overlay controls route to onHighlightVideoClick, which cancels the
                // generation.
                mBlurBtnClose.setOnClickListener(v -> onHighlightVideoClick(v));
                mBlurBtnText.setOnClickListener(v -> onHighlightVideoClick(v));
                initProgressDialog();
            } catch (Exception e) {
                // On a setup failure the back-press confirmation dialog is shown rather than
                // closing at once.
                onBackPressed();
                Toast.makeText(this, activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });

        // With no extras or a blank path the screen closes with a toast; otherwise loading FFmpeg
        // starts the whole generation chain.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString(VIDEO_PATH);
            mVideoDuration = getIntent().getExtras().getInt(VIDEO_DURATION);
            isVideoValid = getIntent().getExtras().getBoolean(VIDEO_VALID);
            mSelectedDuration = getIntent().getExtras().getInt(SELECTED_DURATION);

            if (StringUtils.isNotBlank(mVideoPath))
                loadFFMpegBinary();
            else finishHighlightActivity();
        } else finishHighlightActivity();
    }

    @Override
    public void onBackPressed() {
        // Only the positive button stops FFmpeg, cancels the task, deletes the temporary reel and
        // finishes; the negative button leaves generation running.
        DialogUtils.showDialog(this,
                null,
                getString(R.string.highlight_back_message),
                getString(R.string.yes),
                getString(R.string.cancel),
                null,
                new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning())
                            ffmpeg.killRunningProcesses();
                        if (getHighlightTask2 != null)
                            getHighlightTask2.cancel(true);
                        // Delete the temporary video if there is any
                        if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty())
                            FileUtils.deleteCacheFile(mVideoTempOutputPath);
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

        // Nothing happens until a reel exists. Any request that returns RESULT_CANCELED reloads
        // the temporary reel, because playback was stopped before the save screen opened.
        if(mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {
            if (requestCode == PREVIEW_SAVE_REQUEST && resultCode == RESULT_OK) {
                FileUtils.deleteCacheFile(mVideoTempOutputPath);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                mVideoView.setVideoPath(mVideoTempOutputPath, true);
            }
        }
    }

    /**
     * Shows the blur overlay before loading the binary. A load failure or an exception closes the
     * screen, and success calls generate.
     */
    private void loadFFMpegBinary() {
        try {
            Message msg = getHandler().obtainMessage();
            msg.what = SHOW_BLUR_ONLY;
            getHandler().sendMessage(msg);

            // Created once and reused across regenerations.
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    finishHighlightActivity();
                }

                @Override
                public void onSuccess() {
                    generate();
                }
            });
        } catch (Exception e) {
            finishHighlightActivity();
        }
    }

    /**
     * Callbacks from GetHighlightTask2. Progress and completion are posted as handler messages
     * rather than touching the progress views directly.
     */
    private VideoHighlightListener generateListener = new VideoHighlightListener() {
        @Override
        public void onDone(String savePath, boolean isMono) {
            // Delete previous temp movie
            if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty())
                FileUtils.deleteCacheFile(mVideoTempOutputPath);

            // Set before the player is loaded, so a progress callback still in flight is dropped
            // and cannot show the overlay again.
            done = true;
            mVideoTempOutputPath = savePath;
            mVideoView.updateFromHighlight(mSelectedDuration);
            mVideoView.setVideoPath(mVideoTempOutputPath, true);
            mVideoView.prepare();

            Message msg = getHandler().obtainMessage();
            msg.what = HIDE_PROGRESS_BAR;
            getHandler().sendMessage(msg);

            // Stored for goToSaveActivity, which forwards it as VIDEO_HIGHLIGHT_ISMONO.
            isVideoMono = isMono;
        }

        @Override
        public void onProgress(String progressTime) {
            // The string is parsed as a percentage. A blank value, or any call after onDone, is
            // dropped; text that is not a number makes parseDouble throw NumberFormatException.
            if (StringUtils.isNotBlank(progressTime) && !done) {
                // Progress for FFMpeg generate movie
                double progress = Double.parseDouble(progressTime);
                Message msg = getHandler().obtainMessage();
                msg.what = PROGRESS;
                msg.obj = progress;
                getHandler().sendMessage(msg);
            }
        }

        @Override
        public void onFailure() {
            finishHighlightActivity();
        }
    };

    /**
     * Makes as many equal partitions as the variation list has entries. Integer division drops the
     * remainder: a 100 s video with 3 variations gives sizePerArr 33 and partitions 0..33, 33..66
     * and 66..99, so nothing above 99 can be a start.
     */
    private void generate() {
        Message msg = getHandler().obtainMessage();
        msg.what = SHOW_BLUR_ONLY;
        getHandler().sendMessage(msg);

        FirebaseUtility.getInstance(this).logEventSelectContent(TAG, "Generate Highlight");
        // Partitioning the video
        int variation = HighlightUtils.getVariationList(mSelectedDuration).size();
        sizePerArr = mVideoDuration / variation;
        frames = new ArrayList<>();
        int offset = 0; // offset for array's frames
        for (int i = 0; i < variation; i++) {
            // Creating partitions
            List<Integer> frame = new ArrayList<>();

            // Filling the partition with its seconds
            for (int j = offset; j <= sizePerArr + offset; j++) {
                // The bound is inclusive, so each partition holds sizePerArr + 1 values and shares
                // its last value with the next partition's first.
                frame.add(j);
            }

            // Adding frame into frames
            frames.add(frame);
            offset += sizePerArr;
        }
        pickRandom();
    }

    /**
     * Uses the same random index in every partition, so the chosen starts are exactly sizePerArr
     * seconds apart. nextInt needs sizePerArr of at least 1, since it throws when the bound does
     * not exceed the origin. Each start gets a different duration from the variation list.
     */
    private void pickRandom() {
        cleanupVideoView();

        Message msg = getHandler().obtainMessage();
        msg.what = SHOW_BLUR_ONLY;
        getHandler().sendMessage(msg);

        // Picking random
        int randomIndex = ThreadLocalRandom.current().nextInt(0, sizePerArr);
        List<HighlightVideoModel> expectedList = new ArrayList<>();
        List<Integer> variationList = HighlightUtils.getVariationList(mSelectedDuration); // Create a list according to the mSelectedDuration - to handle random number for bouncing duration
        for (int j = 0; j < frames.size(); j++) {
            int pickedNumber = frames.get(j).get(randomIndex);
            // The upper bound is exclusive and equals the list size, so every remaining entry can
            // be picked.
            int random = variationList.size() == 1 ? 0 : ThreadLocalRandom.current().nextInt(0, variationList.size());
            // Boxing the value in the remove call below selects the Object overload, which deletes
            // that duration rather than the entry at that index. Only the first equal entry is
            // removed.
            int bouncingDuration = variationList.get(random);

            // Adding the picked start with its bouncing duration
            expectedList.add(new HighlightVideoModel(pickedNumber, bouncingDuration));
            // Remove bouncing duration already selected to avoid duplicates for bouncing duration
            variationList.remove(Integer.valueOf(bouncingDuration));
        }

        // Cleared so this run's progress is shown again after an earlier onDone.
        done = false;
        // The task gets the shared FFmpeg instance and reports back through generateListener.
        getHighlightTask2 = new GetHighlightTask2(this, ffmpeg, mVideoDuration, mSelectedDuration, expectedList, mVideoPath, isVideoValid, generateListener);
        getHighlightTask2.execute();
    }

    /**
     * Dispatches on the clicked view's id; any id not listed is ignored.
     */
    public void onHighlightVideoClick(View view) {
        switch (view.getId()) {
            // Canceling current highlight generation
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelPreparingHighlight();
                break;

            // Regenerate highlight
            case R.id.highlight_regenerate:
                FirebaseUtility.getInstance(this).logEventSelectContent(TAG, "Regenerate Highlight");
                // Marks the session as regenerating, so a cancel brings back the current reel.
                regenerate = true;
                generate();
                break;

            // Opening the save screen for the highlight
            case R.id.highlight_save:
                // Playback is stopped before leaving; onActivityResult restarts it if the save
                // screen is cancelled.
                mVideoView.stop();
                mVideoView.clearAnimation();
                goToSaveActivity();
                break;
        }
    }

    /**
     * Closes the screen with a short toast on any load or generation failure.
     */
    private void finishHighlightActivity() {
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the temporary reel, the selected length and the mono flag to the save screen, and
     * waits for its result under PREVIEW_SAVE_REQUEST.
     */
    private void goToSaveActivity() {
        Intent intent = new Intent(this, HighlightSaveActivity.class);
        intent.putExtra(VIDEO_PATH, mVideoTempOutputPath);
        intent.putExtra(VIDEO_HIGHLIGHT_DURATION, mSelectedDuration);
        intent.putExtra(VIDEO_HIGHLIGHT_ISMONO, isVideoMono);
        startActivityForResult(intent, PREVIEW_SAVE_REQUEST);
    }

    /**
     * Starts non-cancellable; the audio and prepare messages later make it cancellable and attach
     * the matching cancel action.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only a visible player is stopped and cleared, which drops its current path before a new
     * generation.
     */
    private void cleanupVideoView(){
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.stop();
            mVideoView.clearAnimation();
            mVideoView.setVideoPath(null, false);
        }
    }

    /**
     * Applies progress and overlay changes to the activity, which it holds through a
     * WeakReference. If the activity is gone, the first dereference throws and the catch below
     * swallows it.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HighlightGenerateActivity2> myClassWeakReference;

        MyHandler(HighlightGenerateActivity2 activityReference) {
            myClassWeakReference = new WeakReference<>(activityReference);
        }

        /** Method to update progress message */
        private void updateProgressMsg(ProgressDialog dialog, String msg) {
            if (dialog != null) {
                dialog.setMessage(msg);
                if (!dialog.isShowing())
                    dialog.show();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final HighlightGenerateActivity2 activity = myClassWeakReference.get();
                double progress;
                switch (msg.what) {
                    case PROGRESS_DEFAULT:
                        updateProgressMsg(activity.mProgressDialog, activity.getString(R.string.please_wait));
                        break;

                    // Unlike SHOW_CONVERT_PROGRESS_MSG, this also makes the dialog cancellable;
                    // cancelling it kills FFmpeg and closes the screen.
                    case CONVERTING_AUDIO_PROGRESS_MSG:
                        activity.mProgressDialog.setCancelable(true);
                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelConvertAudio());
                        updateProgressMsg(activity.mProgressDialog, activity.getString(R.string.converting_audio));
                        break;

                    case SHOW_CONVERT_PROGRESS_MSG:
                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelConvertAudio());
                        // The cast unboxes a Double from msg.obj. The shown percentage is capped
                        // at 100 and printed with one decimal in the default locale, so 104.2
                        // appears as 100.0.
                        progress = (double) msg.obj;
                        String convertingMsg = activity.getString(R.string.converting_audio) + " " +
                                String.format(Locale.getDefault(),"%.1f",
                                        (progress > 100) ? 100 : progress)
                                + "% " + activity.getString(R.string.completed);
                        if (activity.mProgressDialog != null) {
                            activity.mProgressDialog.setMessage(convertingMsg);
                            if (!activity.mProgressDialog.isShowing())
                                activity.mProgressDialog.show();
                        }
                        break;

                    // Same pattern as the audio codes, but cancelling runs
                    // cancelPreparingHighlight.
                    case PREPARE_PROGRESS_MSG:
                        activity.mProgressDialog.setCancelable(true);
                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelPreparingHighlight());
                        updateProgressMsg(activity.mProgressDialog, activity.getString(R.string.preparing_your_highlight));
                        break;

                    case SHOW_PREPARE_PROGRESS_MSG:
                        activity.mProgressDialog.setOnCancelListener(dialog -> activity.cancelPreparingHighlight());
                        progress = (double) msg.obj;
                        String progressMsg = activity.getString(R.string.preparing_your_highlight) + "\n\n" +
                                String.format(Locale.getDefault(),"%.1f",
                                        (progress > 100) ? 100 : progress)
                                + "% " + activity.getString(R.string.completed);
                        if (activity.mProgressDialog != null) {
                            activity.mProgressDialog.setMessage(progressMsg);
                            if (!activity.mProgressDialog.isShowing())
                                activity.mProgressDialog.show();
                        }
                        break;

                    case DISMISS_PROGRESS_DIALOG:
                        activity.mProgressDialog.dismiss();
                        break;

                    case SHOW_BLUR_ONLY:
                        // Shows the overlay without touching the progress bar or percentage text.
                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.preparing_your_highlight));
                        break;

                    case PROGRESS:
                        activity.mProgressDialog.dismiss();

                        progress = (double) msg.obj;
                        // Capped at 100 for both the bar and the text.
                        progress = (progress > 100) ? 100 : progress;

                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();

                        activity.mBlurStatus.setText(activity.getString(R.string.preparing_your_highlight));
                        // The extra message appears only when the video was not marked valid.
                        activity.mBlurMessage.setVisibility((activity.isVideoValid) ? View.GONE : View.VISIBLE);
                        // The cast truncates: 57.8 sets the bar to 57 while the text below reads
                        // 57.8.
                        activity.mBlurProgressBar.setProgress((int) progress);

                        String progressText = String.format(Locale.getDefault(),"%.1f", progress) + "% " +
                                activity.getString(R.string.completed);
                        activity.mBlurProgressPercentText.setText(progressText);
                        break;
                    case HIDE_PROGRESS_BAR:
                        // Resets the bar and text so the next generation starts from zero, then
                        // hides the whole overlay.
                        activity.mProgressDialog.dismiss();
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

    /**
     * Stops FFmpeg, hides the progress overlay and closes the screen; any exception is only
     * printed.
     */
    private void cancelConvertAudio() {
        try {
            if (ffmpeg.isFFmpegCommandRunning())
                ffmpeg.killRunningProcesses();

            Message msg = getHandler().obtainMessage();
            msg.what = HIDE_PROGRESS_BAR;
            getHandler().sendMessage(msg);

            // Finish Highlight Activity
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops FFmpeg and the task. A first generation closes the screen, while a regeneration puts
     * the previous reel back in the player, because onDone was never reached to replace its path.
     */
    private void cancelPreparingHighlight() {
        try {
            if (ffmpeg.isFFmpegCommandRunning())
                ffmpeg.killRunningProcesses();

            Message msg = getHandler().obtainMessage();
            msg.what = HIDE_PROGRESS_BAR;
            getHandler().sendMessage(msg);

            if (getHighlightTask2 != null)
                getHighlightTask2.cancel(true);
            if (!regenerate)
                finish();
            else {
                mVideoView.setVideoPath(mVideoTempOutputPath, true);
                mVideoView.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new MyHandler on every call, bound to the Looper of the calling thread; each
     * message is obtained from and sent through that same handler.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    /**
     * Blurs a capture of the video layout into the background image asynchronously, at radius 25
     * with a sampling factor of 5.
     */
    private void updateBlurImg() {
        Blurry.with(this)
                .radius(25)
                .sampling(5)
                .async()
                .capture(findViewById(R.id.highlight_video_layout))
                .into(mBlurBgImg);
    }

    private void showBlurImg() {
        // Captures and shows only while the image is hidden, so repeated progress messages do not
        // start a new blur each time.
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            Blurry.with(this)
                    .radius(25)
                    .sampling(5)
                    .async()
                    .capture(findViewById(R.id.highlight_video_layout))
                    .into(mBlurBgImg);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlurImg() {
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }
}
