/*
 * Builds a highlight reel from several recorded clips passed in as JSON, previews it and hands it
 * to the save screen. onCreate binds the views and reads the extras, and loadFFMpegBinary loads
 * the FFmpeg binary. generate then splits the combined timeline into ranges once, and regenerate
 * picks a second in each range, maps it into a clip and starts GetHighlightMultipleTask2, whose
 * listener plays the result. Progress and overlay changes go as numbered messages to MyHandler,
 * which reaches the activity through a weak reference. Each new result deletes the files of the
 * one before it, backing out deletes the cached outputs, and a successful save deletes the
 * combined file.
 */
package com.callelia.cycliqplus2.highlight;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.listeners.VideoHighlightTitleListener;
import com.callelia.cycliqplus2.models.FfmpegModel;
import com.callelia.cycliqplus2.models.HighlightMultipleVideoModel2;
import com.callelia.cycliqplus2.tasks.GetHighlightMultipleTask2;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.HighlightUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.widget.VideoPlayerView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import jp.wasabeef.blurry.Blurry;

public class MultipleGenerateActivity extends BaseActivity {
    private final String TAG = MultipleGenerateActivity.class.getSimpleName();

    private VideoPlayerView mVideoView;
    private ProgressDialog mProgressDialog;
    private ImageView mBlurCover, mBlurBgImg;
    private RelativeLayout mBlurLayout;
    private TextView mBlurStatus, mBlurMessage;
    private ProgressBar mBlurProgressBar;
    private TextView mBlurProgressPercentText;
    private GetHighlightMultipleTask2 getHighlightMultipleTask;

    private FFmpeg ffmpeg;
    /**
     * Selected clips in the order the JSON array lists them; their durations laid end to end form
     * the combined timeline that picked seconds are mapped into.
     */
    private List<FfmpegModel> mFfmpegModels = new ArrayList<>();

    /**
     * Combined timeline length in seconds and the requested reel length; the reel length selects
     * the variation list, which sets how many ranges are cut.
     */
    private int mVideoDuration, mSelectedDuration;
    /**
     * Stays empty until the first onDone, and every empty check on it skips file cleanup and
     * playback before a result exists.
     */
    private String mVideoTempOutputPath = "";
    /**
     * Segment files reported with the current output; they are deleted when a new result replaces
     * them or when the user backs out.
     */
    private List<String> mOutputFileNames = new ArrayList<>();
    /**
     * One list of consecutive seconds per range, built once by generate and reused by every
     * regenerate.
     */
    private List<List<Integer>> frames;
    private int sizePerArr;
    /**
     * regenerate turns true on the first regenerate click and is not reset in this class, so a
     * later cancel replays the previous reel instead of closing; done blocks progress updates once
     * a result has arrived.
     */
    private boolean regenerate = false, isVideoMono, hasInvalid, done = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_video);
        // Keeps the display awake while this window is shown, including through long encoding
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel", FirebaseUtility.HighlightReelValue.GenerateHighlight.name());
        String title = getString(R.string.highlight_reel);
        initToolbar(false, title, R.drawable.ico_back);

        // Called from onCreate, which runs on the UI thread, so runOnUiThread executes the block
        // at once and the views and progress dialog exist before the extras are read below.
        runOnUiThread(() -> {
            try {
                mVideoView = findViewById(R.id.highlight_videoView);
                int width = MainApplication.getInstance().getScreenWidth();
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = width;
                // Fixed 440:240 aspect from the screen width, e.g. width 1080 gives 1080 / 440 *
                // 240 = 589.09, truncated to 589.
                params.height = (int) ((float) width * 1.0f / 440.0f * 240.0f);
                mVideoView.setLayoutParams(params);

                mBlurCover = findViewById(R.id.highlight_blur_cover);
                mBlurBgImg = findViewById(R.id.highlight_blur_img);
                // Captures a blur of the video area into the background image, then hides it until
                // an overlay message shows it again.
                mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
                updateBlurImg();
                hideBlurImg();

                mBlurLayout = findViewById(R.id.highlight_blur_download);
                mBlurLayout.setVisibility(View.GONE);
                ImageView cancel = findViewById(R.id.blurView_close);
                mBlurStatus = findViewById(R.id.blurView_grayText);
                mBlurMessage = findViewById(R.id.blur_video_msg);
                mBlurProgressBar = findViewById(R.id.blur_video_progress);
                mBlurProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
                TextView cancelBtn = findViewById(R.id.blurView_btnText);

                cancel.setOnClickListener(v -> onHighlightVideoClick(v));
                cancelBtn.setOnClickListener(v -> onHighlightVideoClick(v));

                initProgressDialog();
            } catch (Exception e) {
                // A failure while binding views goes through the back confirmation dialog and also
                // shows an error toast.
                onBackPressed();
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
        if (getIntent() != null && getIntent().getExtras() != null) {
            String videos = getIntent().getExtras().getString("multiple_videos_selected");
            // The extra is a JSON array of FfmpegModel objects; its order is kept and defines the
            // order of clips on the timeline.
            FfmpegModel[] ffmpegs = new Gson().fromJson(videos, FfmpegModel[].class);
            mFfmpegModels.addAll(Arrays.asList(ffmpegs));
            mVideoDuration = getIntent().getExtras().getInt("video_duration");
            mSelectedDuration = getIntent().getExtras().getInt("selected_duration");
            hasInvalid = getIntent().getExtras().getBoolean("has_invalid_audio");

            // With no clips there is nothing to cut, so the activity closes with the
            // unable-to-retrieve toast.
            if (mFfmpegModels.size() > 0) {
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
        // Back always asks for confirmation; on yes FFmpeg and the task are stopped first, and
        // only then are the cached files deleted.
        DialogUtils.showDialog(this, null, getString(R.string.highlight_back_message), getString(R.string.yes),
                getString(R.string.cancel), new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
                            ffmpeg.killRunningProcesses();
                        }
                        if (getHighlightMultipleTask != null) {
                            getHighlightMultipleTask.cancel(true);
                        }
                        // Segment files and watermark images are deleted only when a combined
                        // output exists.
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
        super.onActivityResult(requestCode, resultCode, data);
        if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {
            // 1007 is the request code goToSaveActivity uses; a successful save deletes the cached
            // combined file and closes, a cancel reloads the preview that was stopped before
            // leaving, and any other result does nothing.
            if (requestCode == 1007 && resultCode == RESULT_OK) {
                FileUtils.deleteCacheFile(mVideoTempOutputPath);
                finish();
            } else {
                if (resultCode == RESULT_CANCELED) {
                    mVideoView.setVideoPath(mVideoTempOutputPath, true);
                }
            }
        }
    }

    public void onHighlightVideoClick(View v) {
        switch (v.getId()) {
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelPreparingHighlight();
                break;

            case R.id.highlight_save:
                mVideoView.stop();
                mVideoView.clearAnimation();
                goToSaveActivity();
                break;

            case R.id.highlight_regenerate:
                // The flag is set before regenerate so that the regenerate event is logged and a
                // later cancel returns to the current reel.
                regenerate = true;
                regenerate();
                break;
        }
    }

    private void finishHighlightActivity() {
        // Relies on initProgressDialog having run in onCreate.
        mProgressDialog.dismiss();
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    /**
     * Initialize ProgressDialog to be used between FFMPEG processes.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Loads FFMpeg binary, upon successful loading, start executing FFMpeg commands.
     */
    private void loadFFMpegBinary() {
        try {
            // Message 0 shows the "please wait" dialog while the binary loads; generate runs only
            // from onSuccess.
            getHandler().sendMessage(getHandler().obtainMessage(0));

            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }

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

    private void generate() {
        getHandler().sendMessage(getHandler().obtainMessage(6));
        // Split the total duration into equal, overlapping-at-the-edge ranges of seconds
        int size = HighlightUtils.getVariationList(mSelectedDuration).size() + 1;
        // Integer division, e.g. mVideoDuration 100 with four variations gives size 5 and
        // sizePerArr 20, so the ranges are 0..20, 20..40, 40..60, 60..80 and 80..100.
        sizePerArr = mVideoDuration / size;
        frames = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < size; i++) {
            List<Integer> arr = new ArrayList<>();
            // The bound is inclusive, so each range holds sizePerArr + 1 seconds and its last
            // second is the next range's first.
            for (int k = start; k <= sizePerArr + start; k++) {
                arr.add(k);
            }
            frames.add(arr);
            start += sizePerArr;
        }

        regenerate();
    }

    private void regenerate() {
        if (regenerate)
            FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel", FirebaseUtility.HighlightReelValue.RegenerateHighlight.name());
        cleanupVideoView();
        getHandler().sendMessage(getHandler().obtainMessage(6));
        // One offset is shared by all ranges; nextInt requires sizePerArr of at least 1 and throws
        // IllegalArgumentException otherwise. Because rand is below sizePerArr, it is always a
        // valid index, e.g. rand 7 with sizePerArr 20 picks seconds 7, 27, 47, 67 and 87.
        int rand = ThreadLocalRandom.current().nextInt(0, sizePerArr);
        List<Integer> randoms = new ArrayList<>();
        List<Integer> variations = HighlightUtils.getVariationList(mSelectedDuration);
        for (int i = 0; i < frames.size(); i++) {
            randoms.add(frames.get(i).get(rand));
        }

        List<HighlightMultipleVideoModel2> totalList = new ArrayList<>();

        // Map each picked second of the combined timeline to the clip that contains it
        for (int f : randoms) {
            int durInt = 0;
            for (FfmpegModel fModel : mFfmpegModels) {
                // The match is half-open, so a clip's last second is never matched; e.g. clips of
                // 30 and 50 seconds cover 0..28 and 30..78, and second 45 falls in the second
                // clip.
                int nextDuration = durInt + fModel.getDurationInt() - 1;
                // Clip ranges do not overlap, so each picked second matches at most one clip; a
                // second matching none is dropped and the list may hold fewer entries than ranges.
                if (f >= durInt && f < nextDuration) {
                    // This equals f - durInt + 1, e.g. 45 - (79 - 50) = 16 for the second clip
                    // above.
                    int newLoc = f - (nextDuration - fModel.getDurationInt());
                    if(totalList.size() == 0){
                        // The first matched segment always gets the value 5 instead of one drawn
                        // from the variations.
                        totalList.add(new HighlightMultipleVideoModel2(fModel, newLoc, 5));
                    }else {
                        // The index is drawn below size, so every remaining entry can be picked.
                        // The ranges number variations + 1 and at most one entry is added per
                        // range, so the list is not empty when read here.
                        int variant = variations.size() == 1 ? 0 : ThreadLocalRandom.current().nextInt(0, variations.size());
                        int variantValue = variations.get(variant);
                        totalList.add(new HighlightMultipleVideoModel2(fModel, newLoc, variantValue));
                        // Integer.valueOf selects remove(Object), which drops the first equal
                        // value; a plain int would be taken as an index. Removing it keeps each
                        // variation to one use per run.
                        variations.remove(Integer.valueOf(variantValue));
                    }
                }
                // The running start advances for every clip, matched or not, so later clips keep
                // correct offsets.
                durInt += fModel.getDurationInt();
            }
        }

        // Reset so that progress reports from the new task reach the overlay again.
        done = false;
        // Results come back through generateListener, which plays the output or closes on failure.
        getHighlightMultipleTask = new GetHighlightMultipleTask2(this, ffmpeg, mVideoDuration,
            mSelectedDuration, totalList, generateListener);
        getHighlightMultipleTask.execute();
    }

    private void goToSaveActivity() {
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel", FirebaseUtility.HighlightReelValue.HighlightNext.name());
        Intent saveVideo = new Intent(this, HighlightSaveActivity.class);
        saveVideo.putExtra("video_path", mVideoTempOutputPath);
        saveVideo.putExtra("video_highlight_duration", mSelectedDuration);
        saveVideo.putExtra("video_highlight_ismono", isVideoMono);
        // The file list is passed only when the task reported any segment files.
        if(mOutputFileNames.size() > 0){
            saveVideo.putExtra("output_filenames", new Gson().toJson(mOutputFileNames));
        }
        // The result returns to onActivityResult under request code 1007.
        startActivityForResult(saveVideo, 1007);
    }

    private void cancelPreparingHighlight() {
        try {
            // An exception at any step is printed, and the steps after it are skipped.
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
            }
            getHandler().sendMessage(getHandler().obtainMessage(8));
            if (getHighlightMultipleTask != null) {
                getHighlightMultipleTask.cancel(true);
            }

            // Without a regenerate there is no earlier reel to return to, so the activity closes;
            // otherwise the previous output is loaded again.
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
        // Only a visible player is stopped and detached from its file before a new result replaces
        // it.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.stop();
            mVideoView.clearAnimation();
            mVideoView.setVideoPath(null, false);
        }
    }

    /**
     * Each call makes a new handler bound to the calling thread's Looper, since the no-argument
     * Handler constructor uses it. A message is delivered by the handler that sends it, so
     * obtaining from one instance and sending through another still works.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference does not keep the activity alive; once it is collected, get() returns
         * null and the resulting NullPointerException is caught below, dropping the message.
         */
        private final WeakReference<MultipleGenerateActivity> myClassWeakReference;

        MyHandler(MultipleGenerateActivity mainActivity) {
            myClassWeakReference = new WeakReference<MultipleGenerateActivity>(mainActivity);
        }

        private void updateProgressMsg(ProgressDialog progressDialog, String text) {
            if (progressDialog != null) {
                progressDialog.setMessage(text);
                // Sets the text each time but calls show only when the dialog is not already
                // visible.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MultipleGenerateActivity myClass = myClassWeakReference.get();
                switch (msg.what) {
                    case 0: // show "please wait"
                        String msgToShow = myClass.getString(R.string.please_wait);
                        updateProgressMsg(myClass.mProgressDialog, msgToShow);
                        break;

                    // Makes the dialog cancellable, and cancelling it runs
                    // cancelPreparingHighlight.
                    case 3: // cancellable preparing message
                        myClass.mProgressDialog.setCancelable(true);
                        myClass.mProgressDialog.setOnCancelListener(dialog -> myClass.cancelPreparingHighlight());

                        msgToShow = myClass.getString(R.string.preparing_your_highlight);
                        updateProgressMsg(myClass.mProgressDialog, msgToShow);
                        break;

                    // Resets the bar and percentage so the next run starts from zero, then hides
                    // the overlay and blur.
                    case 8: // hide blur overlay
                        myClass.mBlurProgressBar.setProgress(0);
                        myClass.mBlurProgressPercentText.setText("");
                        myClass.mBlurLayout.setVisibility(View.GONE);
                        myClass.hideBlurImg();
                        break;

                    // Swaps the modal dialog for the blur overlay with its status text.
                    case 6: // show blur overlay while generating
                        myClass.mProgressDialog.dismiss();
                        myClass.mBlurLayout.setVisibility(View.VISIBLE);
                        myClass.showBlurImg();
                        msgToShow = myClass.getString(R.string.preparing_your_highlight);
                        myClass.mBlurStatus.setText(msgToShow);
                        break;

                    case 5: // hide progress dialog
                        myClass.mProgressDialog.dismiss();
                        break;

                    case 7: // update blur overlay progress
                        myClass.mProgressDialog.dismiss();
                        // msg.obj is a boxed Double from onProgress; values above 100 are clamped,
                        // e.g. 37.26 sets the bar to 37 and the text to "37.3% completed".
                        double progress = (double) msg.obj;
                        if (progress > 100) {
                            progress = 100;
                        }

                        myClass.mBlurLayout.setVisibility(View.VISIBLE);
                        myClass.showBlurImg();
                        msgToShow = myClass.getString(R.string.preparing_your_highlight);
                        myClass.mBlurStatus.setText(msgToShow);
                        // The invalid-audio note appears only when the caller passed
                        // has_invalid_audio as true.
                        myClass.mBlurMessage.setVisibility(myClass.hasInvalid ? View.VISIBLE : View.GONE);
                        myClass.mBlurProgressBar.setProgress((int) progress);
                        // Formatted in the default locale, so some locales show a comma, e.g.
                        // "37,3".
                        String percentage = String.format(Locale.getDefault(), "%.1f", progress);
                        percentage += "% " + myClass.getString(R.string.completed);
                        myClass.mBlurProgressPercentText.setText(percentage);
                        break;

                    case 4: // update progress dialog percentage
                        myClass.mProgressDialog.setOnCancelListener(dialog -> myClass.cancelPreparingHighlight());
                        // Same clamping and formatting as message 7, but shown inside the progress
                        // dialog under the preparing text.
                        progress = (double) msg.obj;
                        if (progress > 100) {
                            progress = 100;
                        }

                        percentage = String.format(Locale.getDefault(), "%.1f", progress);
                        msgToShow = myClass.getString(R.string.preparing_your_highlight) + "\n\n";
                        msgToShow += percentage + "% " + myClass.getString(R.string.completed);
                        updateProgressMsg(myClass.mProgressDialog, msgToShow);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private VideoHighlightTitleListener generateListener = new VideoHighlightTitleListener() {
        @Override
        public void onDone(String outputPath, boolean isMono, List<String> fileNames) {
            // The previous combined file and its segment files are deleted before the new paths
            // are stored.
            if (mVideoTempOutputPath != null && !mVideoTempOutputPath.isEmpty()) {
                FileUtils.deleteCacheFile(mVideoTempOutputPath);
            }
            if(mOutputFileNames.size() > 0){
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mOutputFileNames.clear();
            }
            mOutputFileNames.addAll(fileNames);

            // Set before playback so that any late onProgress calls from this run are ignored.
            done = true;
            mVideoTempOutputPath = outputPath;
            mVideoView.updateFromHighlight(mSelectedDuration);
            mVideoView.setVideoPath(mVideoTempOutputPath, true);
            mVideoView.prepare();
            getHandler().sendMessage(getHandler().obtainMessage(8));
            isVideoMono = isMono;
        }

        @Override
        public void onProgress(String progress) {
            // Blank strings and reports arriving after onDone are ignored; a non-numeric string
            // throws NumberFormatException from Double.parseDouble.
            if (StringUtils.isNotBlank(progress) && !done) {
                double parsedProgress = Double.parseDouble(progress);
                getHandler().sendMessage(getHandler().obtainMessage(7, parsedProgress));
            }
        }

        @Override
        public void onFailure() {
            // Any task failure closes the screen with the unable-to-retrieve toast.
            finishHighlightActivity();
        }
    };

    private void updateBlurImg(){
        // Blurs a capture of the video layout, radius 25 and sampling 5, off the UI thread into
        // the background image.
        Blurry.with(this).radius(25)
                .sampling(5)
                .async().capture(findViewById(R.id.highlight_video_layout))
                .into(mBlurBgImg);
    }

    private void showBlurImg(){
        // Capturing only when the image is hidden means the repeated message 7 updates do not
        // re-blur the layout on every progress tick.
        if(mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            Blurry.with(this).radius(25)
                    .sampling(5)
                    .async().capture(findViewById(R.id.highlight_video_layout))
                    .into(mBlurBgImg);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlurImg(){
        // Hides the cover and the blurred image together; showBlurImg checks only the image's
        // visibility.
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }
}
