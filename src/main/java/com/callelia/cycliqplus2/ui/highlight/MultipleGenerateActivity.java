/*
 * Builds a highlight reel from several recorded videos treated as one continuous timeline, shows
 * generation progress over a blurred overlay, then previews the result. onCreate reads the clip
 * list and durations from the intent; generate splits the total duration into overlapping chunks;
 * regenerate picks one second per chunk, maps it to a clip and an offset inside it, gives each
 * pick a delay and starts GetHighlightMultipleTask. The task reports through generateListener,
 * which drives the UI by sending numbered messages to MyHandler. The current output path and
 * intermediate file names are shared state, replaced on each successful run and deleted when
 * leaving, saving or regenerating. generate must run before regenerate, because only generate
 * fills frames and sizePerArr.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetHighlightMultipleTask;
import com.callelia.cycliqplus2.data.model.FfmpegModel;
import com.callelia.cycliqplus2.data.model.HighlightMultipleVideoModel2;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.listeners.VideoHighlightTitleListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.HighlightUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import timber.log.Timber;

public class MultipleGenerateActivity extends BaseActivity {
    /**
     * Only decides whether the extra blur message is shown while progress messages arrive.
     */
    private boolean hasInvalid;
    /**
     * Length in seconds of each chunk built by generate; also the exclusive upper bound of the
     * random offset drawn in regenerate.
     */
    private int sizePerArr;
    private List<FfmpegModel> mFfmpegModels = new ArrayList<>();
    private int mVideoDuration;
    private int mSelectedDuration;
    /**
     * Stays empty until the first onDone; every cleanup and replay path checks for empty before
     * touching the file.
     */
    private String mVideoTempOutputPath = "";
    /**
     * Intermediate files from the last successful run, deleted and replaced in onDone so
     * regenerating does not pile up cache files.
     */
    private List<String> mOutputFileNames = new ArrayList<>();
    private boolean isVideoMono;
    /**
     * Set only by the regenerate button; it chooses the analytics event and makes a cancel return
     * to the previous output instead of closing the screen.
     */
    private boolean regenerate = false;
    private ProgressDialog mProgressDialog;
    /**
     * Cleared before each task starts and set in onDone, so progress updates that arrive after
     * completion are ignored.
     */
    private boolean done = false;
    /**
     * One list of consecutive seconds per chunk, filled by generate and read by every regenerate.
     */
    private List<List<Integer>> frames;
    private GetHighlightMultipleTask getHighlightMultipleTask;
    private ImageView mBlurBgImg;
    private ImageView mBlurCover;
    private TextView mBlurStatus;
    private TextView mBlurMessage;
    private ProgressBar mBlurProgressBar;
    private TextView mBlurProgressPercentText;
    private RelativeLayout mBlurLayout;
    private VideoPlayerView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_video);
        // To Keep Screen On when activity active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Firebase Analytic Event
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel",
                FirebaseUtility.HighlightReelValue.GenerateHighlight.name());
        // Toolbar
        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);
        // Set up the views
        runOnUiThread(() -> {
            // onCreate runs on the main thread, so runOnUiThread executes this block at once; the
            // views and progress dialog therefore exist before the extras are read, before
            // generate sends its first message and before finishHighlightActivity dismisses
            // mProgressDialog.
            try {
                // Prepare Video Layout
                mVideoView = findViewById(R.id.highlight_videoView);
                final int deviceWidth = MainApplication.getInstance().getScreenWidth();
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = deviceWidth;
                // Keeps a 440:240 aspect ratio; for example a 1080 pixel wide screen gives 1080 /
                // 440 * 240 = 589.09, truncated to 589.
                layoutParams.height = (int) (((float) deviceWidth * 1.0F / 440) * 240);
                mVideoView.setLayoutParams(layoutParams);

                mBlurCover = findViewById(R.id.highlight_blur_cover);
                mBlurBgImg = findViewById(R.id.highlight_blur_img);
                mBlurBgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));
                updateBlurImg();
                // The overlay starts hidden and is shown by message 6 once generation begins.
                hideBlurImg();
                mBlurLayout = findViewById(R.id.highlight_blur_download);
                mBlurLayout.setVisibility(View.GONE);
                ImageView mBlurViewClose = findViewById(R.id.blurView_close);
                mBlurStatus = findViewById(R.id.blurView_grayText);
                mBlurMessage = findViewById(R.id.blur_video_msg);
                mBlurProgressBar = findViewById(R.id.blur_video_progress);
                mBlurProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
                TextView mBlurBtnText = findViewById(R.id.blurView_btnText);

                mBlurViewClose.setOnClickListener(this::onHighlightVideoClick);
                mBlurBtnText.setOnClickListener(this::onHighlightVideoClick);

                initProgressDialog();
            } catch (Exception e) {
                // Goes through the confirmation dialog of onBackPressed rather than closing
                // directly.
                onBackPressed();
                Toast.makeText(this, getString(R.string.something_went_wrong) + " " + e, Toast.LENGTH_LONG).show();
            }
        });

        // Without extras there is no clip list to work with, so the screen closes with an error
        // toast.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finishHighlightActivity();
            return;
        }

        String selectedVideoJson = getIntent().getExtras().getString("multiple_videos_selected");
        Gson gson = new Gson();
        FfmpegModel[] list = gson.fromJson(selectedVideoJson, FfmpegModel[].class);
        mFfmpegModels.addAll(Arrays.asList(list));
        mVideoDuration = getIntent().getExtras().getInt("video_duration");
        mSelectedDuration = getIntent().getExtras().getInt("selected_duration");
        hasInvalid = getIntent().getExtras().getBoolean("has_invalid_audio");
        // An empty clip list gives nothing to pick seconds from, so the screen closes instead of
        // generating.
        if (mFfmpegModels.size() > 0) {
            loadFFMpegBinary();
        } else {
            finishHighlightActivity();
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showDialog(this, null, getString(R.string.highlight_back_message), getString(R.string.yes), getString(R.string.cancel), null, new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Stops both the running FFmpeg command and the task wrapping it before files are
                // deleted, so nothing keeps writing to them.
                if (getHighlightMultipleTask != null) {
                    FFmpeg.cancel();
                    getHighlightMultipleTask.cancel(true);
                }
                // Only after a first successful run are there output, intermediate and watermark
                // files to remove.
                if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {
                    FileUtils.deleteCacheFile(mVideoTempOutputPath);
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    FileUtils.deleteCachedWaterMarkImages();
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
        Timber.i("Running MultipleGenerateActivity.onActivityResult()...");
        super.onActivityResult(requestCode, resultCode, data);
        if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {
            // 1007 is the request code used by goToSaveActivity; a saved result makes the local
            // temp copy unnecessary, while a cancel replays the same file.
            if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
                FileUtils.deleteCacheFile(mVideoTempOutputPath);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Resume the video
                mVideoView.setVideoPath(mVideoTempOutputPath, true);
            }
        }

    }

    public void onHighlightVideoClick(View view) {
        switch (view.getId()) {
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelPreparingHighlight();
                break;
            case R.id.highlight_regenerate:
                // Marking this before calling regenerate logs the regenerate event and lets a
                // later cancel fall back to the current video.
                regenerate = true;
                regenerate();
                break;
            case R.id.highlight_save:
                mVideoView.stop();
                mVideoView.clearAnimation();
                goToSaveActivity();
                break;
        }
    }

    private void finishHighlightActivity() {
        // Relies on the dialog created by initProgressDialog in onCreate.
        mProgressDialog.dismiss();
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this, R.style.SelectionDialog);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void loadFFMpegBinary() {
        // Only forwards to generate; no binary loading happens here.
        generate();
    }

    private void generate() {
        Message message = getHandler().obtainMessage();
        message.what = 6;
        getHandler().sendMessage(message);

        // Split the whole duration into equal, overlapping ranges of seconds
        int size = HighlightUtils.getVariationList(mSelectedDuration).size() + 1;
        // Integer division; for example 100 seconds with a variation list of 3 gives size 4 and
        // sizePerArr 25, so the chunks become 0..25, 25..50, 50..75 and 75..100.
        sizePerArr = mVideoDuration / size;
        frames = new ArrayList<>();
        int start = 0;
        int i = 0;
        int frameCount = 0;

        for (int j = 0; j < size; j++) {
            List<Integer> temp = new ArrayList<>();
            // The bound is inclusive, so each chunk holds sizePerArr + 1 seconds and shares its
            // last second with the next chunk's first.
            for (i = start; i <= (start + sizePerArr); i++) {
                // frameCount always equals the list size here, so this appends.
                temp.add(frameCount, i);
                frameCount++;
            }
            frameCount = 0;
            frames.add(j, temp);
            start += sizePerArr;
        }

        regenerate();
    }

    private void regenerate() {
        if (regenerate) {
            FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel",
                    FirebaseUtility.HighlightReelValue.RegenerateHighlight.name());
        }
        cleanupVideoView();
        Message message = getHandler().obtainMessage();
        message.what = 6;
        getHandler().sendMessage(message);

        List<Integer> randomSelectedFrames = new ArrayList<>();
        // One offset shared by all chunks, so the picks are evenly spaced; with sizePerArr 25 and
        // index 7 they are 7, 32, 57 and 82. If sizePerArr is 0 this call throws, because origin
        // must be below bound.
        int index = ThreadLocalRandom.current().nextInt(0, sizePerArr);
        List<Integer> VariationList = HighlightUtils.getVariationList(mSelectedDuration);
        int delay;

        for (int i = 0; i < frames.size(); i++) {
            randomSelectedFrames.add(frames.get(i).get(index));
        }

        List<HighlightMultipleVideoModel2> models = new ArrayList<>();
        for (Integer frame : randomSelectedFrames) {
            int fileStart = 0;
            for (FfmpegModel ffmpegModel : mFfmpegModels) {
                // Clips are laid end to end: fileStart is the running sum of earlier durations.
                // The test frame < fileEnd leaves out a clip's last second, so a pick landing
                // there matches no clip and adds no model.
                int fileEnd = fileStart + ffmpegModel.getDurationInt() - 1;
                if (frame >= fileStart && frame < fileEnd) {
                    // Position of the frame inside this file
                    int fileFrame = frame - (fileEnd - ffmpegModel.getDurationInt());
                    if (models.size() == 0) {
                        // The first matched pick always gets delay 5; each later one draws and
                        // removes an entry, so when every pick matches, the picks after the first
                        // use up the list once each.
                        delay = 5;
                    } else {
                        if (VariationList.size() == 1) {
                            delay = VariationList.get(0);
                        } else {
                            // The upper bound of nextInt is exclusive and equals the list size, so
                            // every remaining entry can be drawn. The removal below casts to Integer
                            // so it removes that value, not the element at index delay.
                            delay = VariationList.get(ThreadLocalRandom.current().nextInt(0, VariationList.size()));
                        }
                        // Remove the delay from Variation List to avoid get the same number again
                        VariationList.remove((Integer) delay);
                    }
                    // Models keep pick order, which follows the timeline because the picks rise
                    // chunk by chunk.
                    models.add(new HighlightMultipleVideoModel2(ffmpegModel, fileFrame, delay));
                }
                // Advances even after a match, so the running start stays correct for the next
                // clip.
                fileStart += ffmpegModel.getDurationInt();
            }
        }
        done = false;
        // A new task each time, reusing the same listener; the reference is kept so back and
        // cancel can stop it.
        getHighlightMultipleTask = new GetHighlightMultipleTask(this, mVideoDuration, mSelectedDuration, models, generateListener);
        getHighlightMultipleTask.execute();
    }

    private void goToSaveActivity() {
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel",
                FirebaseUtility.HighlightReelValue.HighlightNext.name());
        Intent intent = new Intent(this, HighlightSaveActivity.class);
        intent.putExtra("video_path", mVideoTempOutputPath);
        intent.putExtra("video_highlight_duration", mSelectedDuration);
        intent.putExtra("video_highlight_ismono", isVideoMono);

        // The intermediate file list is passed as JSON only when there is one, so the save screen
        // gets no extra key for an empty list.
        if (mOutputFileNames.size() > 0) {
            Gson gson = new Gson();
            String listString = gson.toJson(mOutputFileNames);
            intent.putExtra("output_filenames", listString);
        }
        startActivityForResult(intent, 1007);
    }

    private void cancelPreparingHighlight() {
        try {
            FFmpeg.cancel();
            Message message = getHandler().obtainMessage();
            message.what = 8;
            getHandler().sendMessage(message);
            if (getHighlightMultipleTask != null) {
                getHighlightMultipleTask.cancel(true);
            }
            // On the first run there is no earlier output to go back to, so cancelling closes the
            // screen; after a regenerate the previous output still exists, because onDone deletes
            // it only when a new one arrives.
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
        // Only a visible player is stopped and cleared, so a hidden one is left alone.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.stop();
            mVideoView.clearAnimation();
            mVideoView.setVideoPath(null, false);
        }
    }

    private VideoHighlightTitleListener generateListener = new VideoHighlightTitleListener() {
        @Override
        public void onDone(String _outputPath, boolean _isSoundMono, List<String> _outputFilenames) {
            // The old output and intermediates are deleted only now that a replacement exists,
            // which keeps the previous video playable during a regenerate.
            if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {
                FileUtils.deleteCacheFile(mVideoTempOutputPath);
            }
            if (mOutputFileNames.size() > 0) {
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mOutputFileNames.clear();
            }

            mOutputFileNames.addAll(_outputFilenames);
            done = true;
            mVideoTempOutputPath = _outputPath;
            mVideoView.updateFromHighlight(mSelectedDuration);
            mVideoView.setVideoPath(mVideoTempOutputPath, true);
            mVideoView.prepare();
            Message message = getHandler().obtainMessage();
            message.what = 8;
            getHandler().sendMessage(message);
            isVideoMono = _isSoundMono;
        }

        @Override
        public void onProgress(String progress) {
            // Blank strings, strings containing a minus sign and updates after completion are
            // dropped before parsing, so only plain numbers reach the progress bar.
            if (StringUtils.isNotBlank(progress) && !progress.contains("-") && !done) {
                double progressPercent = Double.parseDouble(progress);
                Message message = getHandler().obtainMessage();
                message.what = 7;
                message.obj = progressPercent;
                getHandler().sendMessage(message);
            }
        }

        @Override
        public void onFailure() {
            finishHighlightActivity();
        }
    };

    /**
     * Builds a new handler on every call; the no-argument Handler constructor binds to the calling
     * thread's Looper and throws on a thread that has none.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the activity alive; once it is
         * cleared, the dereferences below throw and the catch absorbs it.
         */
        private final WeakReference<MultipleGenerateActivity> myClassWeakReference;

        MyHandler(MultipleGenerateActivity myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        private void updateProgressMsg(ProgressDialog mProgressDialog, String msg) {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(msg);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MultipleGenerateActivity myClass = myClassWeakReference.get();
                String text;
                switch (msg.what) {
                    case 0:
                        updateProgressMsg(myClass.mProgressDialog, myClass.getString(R.string.please_wait));
                        break;

                    case 3:
                        myClass.mProgressDialog.setCancelable(true);
                        myClass.mProgressDialog.setOnCancelListener(dialog -> myClass.cancelPreparingHighlight());
                        updateProgressMsg(myClass.mProgressDialog, myClass.getString(R.string.preparing_your_highlight));
                        break;

                    case 4:
                        myClass.mProgressDialog.setOnCancelListener(dialog -> myClass.cancelPreparingHighlight());
                        text = myClass.getString(R.string.preparing_your_highlight);
                        double preparingProgress = (double) msg.obj;
                        preparingProgress = preparingProgress > 100 ? 100 : preparingProgress;
                        text += "\n\n" + String.format(Locale.getDefault(), "%.1f", preparingProgress) + "% " + myClass.getString(R.string.completed);
                        updateProgressMsg(myClass.mProgressDialog, text);
                        break;

                    case 5:
                        myClass.mProgressDialog.dismiss();
                        break;

                    // Generation started: show the blur overlay
                    case 6:
                        // Any open progress dialog is dismissed so it does not sit on top of the
                        // overlay.
                        myClass.mProgressDialog.dismiss();

                        myClass.mBlurLayout.setVisibility(View.VISIBLE);
                        myClass.showBlurImg();
                        myClass.mBlurStatus.setText(myClass.getString(R.string.preparing_your_highlight));
                        break;

                    // Generation progress in percent
                    case 7:
                        myClass.mProgressDialog.dismiss();

                        double generateProgress = (double) msg.obj;
                        // Clamps at 100; the value arrives boxed as a Double from onProgress and
                        // is unboxed by the cast.
                        generateProgress = generateProgress > 100 ? 100 : generateProgress;

                        myClass.mBlurLayout.setVisibility(View.VISIBLE);
                        myClass.showBlurImg();
                        myClass.mBlurStatus.setText(myClass.getString(R.string.preparing_your_highlight));
                        myClass.mBlurMessage.setVisibility(myClass.hasInvalid ? View.VISIBLE : View.GONE);
                        myClass.mBlurProgressBar.setProgress((int) generateProgress);
                        // One decimal in the default locale; for example 42.35 shows as 42.4 or,
                        // in comma locales, 42,4, followed by the completed label.
                        String ememText = String.format(Locale.getDefault(), "%.1f", generateProgress) + "% " + myClass.getString(R.string.completed);
                        myClass.mBlurProgressPercentText.setText(ememText);
                        break;

                    // Generation finished or cancelled: hide the blur overlay
                    case 8:
                        // The bar and percentage are reset so the next run starts from zero
                        // instead of the last value.
                        myClass.mBlurProgressBar.setProgress(0);
                        myClass.mBlurProgressPercentText.setText("");
                        myClass.mBlurLayout.setVisibility(View.GONE);
                        myClass.hideBlurImg();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showBlurImg() {
        // Checking for GONE keeps repeated progress messages from resetting the visibility on
        // every update.
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlurImg() {
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }

    private void updateBlurImg() {
    }
}
