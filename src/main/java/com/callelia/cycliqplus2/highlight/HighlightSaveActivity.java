/*
 * Builds the screen where a trimmed highlight video gets a title and is exported with a bumper
 * clip. onCreate shows a wait dialog and reads the intent extras, then starts GetVideoInfoTask.
 * When it reports back, doneInit loads the swear-word list, wires up the title field and renders a
 * blurred first-frame preview with an empty title overlay. Pressing save copies the bumper
 * resource to a temp file, renders the real title image and hands everything to MergeBumperTask2.
 * Its progress reaches the UI through MyHandler messages 6 (show overlay), 7 (percent) and 8
 * (hide), and on success the result opens in VideoPlayActivity.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.databinding.ActivityHighlightSaveBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.FfmpegListener;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.models.FfmpegModel;
import com.callelia.cycliqplus2.models.FileInfoModel;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.tasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.tasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.tasks.HighlightTitleTask;
import com.callelia.cycliqplus2.tasks.MergeBumperTask2;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.video.VideoPlayActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import jp.wasabeef.blurry.Blurry;

public class HighlightSaveActivity extends BaseActivity implements View.OnClickListener, GetVideoInfoTask.GetVideoInfoListener,
        GetVideoFirstFrameTask.GetFirstFrameListener {

    /**
     * Turns the numbered save-progress messages into changes on the blurred overlay, holding the
     * activity only weakly so a queued message does not keep it in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HighlightSaveActivity> mChildActivity;

        MyHandler(HighlightSaveActivity childActivity) {
            mChildActivity = new WeakReference<>(childActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, get() returns null and the resulting
            // exception is caught and printed below, so the message is dropped.
            try {
                HighlightSaveActivity highlightSaveActivity = mChildActivity.get();

                double dProgress;
                switch (msg.what) {
                    // Message 6 comes from copyRawToSDCard when saving starts: it shows the
                    // overlay with a "preparing" status before any progress arrives.
                    case 6:
                        highlightSaveActivity.showBlurImg();
                        highlightSaveActivity.mBlurStatus.setText(highlightSaveActivity.getString(R.string.preparing_your_highlight));
                        break;
                    // Message 7 carries a Double percent from withTitleListener.onProgress.
                    case 7:
                        dProgress = (Double) msg.obj;

                        // Values above 100 are clamped, e.g. 104.3 becomes 100.0 and shows
                        // "100.0%" followed by the completed string.
                        if (dProgress > 100.0) {
                            dProgress = 100.0;
                        }
                        String sProgress = String.format(Locale.getDefault(), "%.1f", dProgress) + "% " +
                                highlightSaveActivity.getString(R.string.completed);
                        highlightSaveActivity.showBlurImg();
                        highlightSaveActivity.mBlurStatus.setText(highlightSaveActivity.getString(R.string.saving_video));
                        // The cast truncates, so 42.56 moves the bar to 42 while the text reads
                        // "42.6%".
                        highlightSaveActivity.mBlurProgressBar.setProgress((int) dProgress);
                        highlightSaveActivity.mBlurProgressPercentText.setText(sProgress);
                        break;
                    // Message 8 resets the bar and hides the overlay, both after a finished save
                    // and after a cancel.
                    case 8:
                        highlightSaveActivity.mBlurProgressBar.setProgress(0);
                        highlightSaveActivity.mBlurProgressPercentText.setText("");
                        highlightSaveActivity.hideBlurImg();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Chooses the mono bumper resource and is passed on to the merge task.
     */
    private boolean isVideoMono;
    /**
     * Set only once valid video info has arrived; doneInit does nothing before that.
     */
    private boolean doneVideoInfoTask = false;
    private ActivityHighlightSaveBinding binding;
    /**
     * Highlight length from the caller, shown as seconds and passed to the merge.
     */
    private int mSelectedDuration;
    private VideoItem mVideoItem;
    private String mVideoPath;
    /**
     * Bumper copied from raw resources; it and the .MTS path below are deleted after success,
     * failure or cancel.
     */
    private String mVideoBumperPath;
    private String mVideoBumperFinalPath;
    private String mVideoFinalOutputPath;
    /**
     * Filled line by line from R.raw.swearing_filter in doneInit and compared against lower-cased
     * title words.
     */
    private List<String> mSwearingWords = new ArrayList<>();
    private File titleFile = null;
    /**
     * Clip file names decoded from the "output_filenames" JSON extra and handed unchanged to
     * MergeBumperTask2.
     */
    private List<String> mOutputFileNames = new ArrayList<>();
    private String dateString;
    private String dateTimeString;
    /**
     * Title drawn on the video; it can differ from finalOutputName, which is cleaned for use as a
     * file name.
     */
    private String highlightTitle;
    private String finalOutputName;
    /**
     * Cache PNG holding the blurred preview frame made by ffmpeg in loadThumbnailBlur.
     */
    private String tempImage = "";

    private ProgressBar mBlurProgressBar;
    private TextView mBlurProgressPercentText;
    private TextView mBlurStatus;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_highlight_save);

        // Keeps the display on because ffmpeg work can run for a long time while the user only
        // watches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar(false, getString(R.string.toolbar_export_video), R.drawable.ico_back);
        // The dialog stays up until the preview has loaded or finishHighlightSaveActivity
        // dismisses it.
        DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false);
        init();
        initialize();
    }


    /**
     * Reads the extras and starts the video-info lookup; without a video path the screen closes
     * with an error toast. Without any extras nothing starts, and the dialog stays up.
     */
    private void init() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("video_path");
            mSelectedDuration = getIntent().getExtras().getInt("video_highlight_duration");
            isVideoMono = getIntent().getExtras().getBoolean("video_highlight_ismono");
            Gson gson = new Gson();
            String resJson = getIntent().getExtras().getString("output_filenames");
            String[] mOutputFileNamesAr = gson.fromJson(resJson, String[].class);
            mOutputFileNames.addAll(Arrays.asList(mOutputFileNamesAr));

            // Both strings come from one timestamp: "dd/MM/yy" for the visible default title and
            // "ddMMyyHHmmss" for the default file name.
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault());
            dateString = sdf.format(new Date(currentTimeMillis));
            dateTimeString = sdf2.format(new Date(currentTimeMillis));

            if (mVideoPath != null) {
                // Get Video Info Task
                new GetVideoInfoTask(mVideoPath, this).execute();
            } else {
                finishHighlightSaveActivity();
            }
        }
    }

    /**
     * Puts the screen in its pre-load state: save disabled, blur overlay hidden and preview hidden
     * until loadThumbnailBlur succeeds.
     */
    private void initialize() {
        binding.saveButton.setEnabled(false);
        binding.blurCoverImageView.setVisibility(View.GONE);
        binding.blurImageView.setImageDrawable(getResources().getDrawable(R.drawable.blur_save));
        binding.blurImageView.setVisibility(View.GONE);
        binding.blurDownloadLayout.setVisibility(View.GONE);

        ImageView saveCancel = (ImageView) findViewById(R.id.blurView_close);
        mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
        mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
        TextView downloadCancel = (TextView) findViewById(R.id.blurView_btnText);

        // Both the close icon and the cancel text route to onClick, which cancels any save in
        // progress.
        saveCancel.setOnClickListener(this);
        downloadCancel.setOnClickListener(this);

        RelativeLayout thumbLayout = (RelativeLayout) findViewById(R.id.layoutVideo);
        // Fixes the preview box at 230dp tall with 16dp top and bottom margins, whatever the
        // video's aspect ratio.
        int size = PixelUtils.dpToPx(this, 230);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, size);
        param.topMargin = PixelUtils.dpToPx(this, 16);
        param.bottomMargin = PixelUtils.dpToPx(this, 16);
        thumbLayout.setLayoutParams(param);

        binding.thumbnailImageView.setVisibility(View.INVISIBLE);
        binding.thumbnailTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from doneInit only after video info exists, so typing updates the preview caption and
     * Done or keyboard hiding runs the swear check.
     */
    private void initEditText() {
        binding.titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the typed title onto the preview caption; an empty field brings back the
                // placeholder text.
                if (binding.titleEditText.getText().toString().length() > 0) {
                    binding.thumbnailTitle.setText(binding.titleEditText.getText().toString());
                } else {
                    binding.thumbnailTitle.setText(getString(R.string.hr_text_appear));
                }
            }
        });

        final HighlightSaveActivity activity = this;

        // Clears the hint while editing and restores the "tap here" hint when focus leaves.
        binding.titleEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                activity.binding.titleEditText.setHint("");
            } else {
                activity.binding.titleEditText.setHint(activity.getString(R.string.hr_tap_here));
            }
        });

        binding.titleEditText.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                activity.onDone();
            }
            // Returning false lets the default Done action still run after onDone.
            return false;
        });

        // Treats the keyboard as closed when the root view is less than 200dp taller than this
        // layout, and then runs onDone. This runs on every layout pass, not just once.
        binding.highlightSaveLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = activity.binding.highlightSaveLayout.getRootView().getHeight() - activity.binding.highlightSaveLayout.getHeight();
            if (heightDiff < PixelUtils.dpToPx(activity, 200)) {
                activity.onDone();
            }
        });
    }

    /**
     * Splits the trimmed title on single spaces and lower-cases each piece before an exact lookup
     * in the list. For example, "Great Ride" checks "great" and "ride". List lines are used as
     * read, without trimming or lower-casing, and punctuation stuck to a word stops it from
     * matching.
     */
    private boolean withSwearingWords() {
        String content = binding.titleEditText.getText().toString();
        String[] words = content.trim().split(" ");

        boolean isWLHLT = false;
        for (String tmpWords : words) {
            if (mSwearingWords.contains(tmpWords.toLowerCase())) {
                isWLHLT = true;
                break;
            }
        }
        return isWLHLT;
    }

    /**
     * Shared end-of-editing step: warns about banned words, otherwise drops focus and hides the
     * keyboard.
     */
    private void onDone() {
        if (withSwearingWords()) {
            Toast.makeText(this, getString(R.string.hr_contains_swear_word), Toast.LENGTH_LONG).show();
        } else {
            binding.titleEditText.clearFocus();
            View view = this.getCurrentFocus();
            if (view != null) {
                Utility.hideKeyboard(this, view);
            }
        }
    }

    /**
     * Click handler for the save button. It repeats the swear check, then starts the export only
     * if no ffmpeg command is running, since the merge and the preview both use the same FFmpeg
     * instance.
     */
    public void onHighlightSaveClick(View view) {
        if (view.getId() == R.id.saveButton) {
            if (withSwearingWords()) {
                Toast.makeText(this, getString(R.string.hr_contains_swear_word), Toast.LENGTH_LONG).show();
            } else {
                binding.titleEditText.clearFocus();
                View viewF = this.getCurrentFocus();
                if (viewF != null) {
                    Utility.hideKeyboard(this, viewF);
                }

                if (!FFmpeg.getInstance(this).isFFmpegCommandRunning()) {
                    try {
                        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel", FirebaseUtility.HighlightReelValue.SaveVideo.name());
                        copyRawToSDCard();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException from copying the bumper goes through the same
                        // cleanup-and-close path as a failed merge.
                        withTitleListener.onFailure();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.video_saving), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        cancelSave();
    }

    /**
     * Common exit for any setup or save failure: closes the dialog and the screen, then shows a
     * generic error toast.
     */
    private void finishHighlightSaveActivity() {
        DialogUtils.dismissProgressDialog();
        finish();
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
    }

    /**
     * A null result means the video could not be read, so the screen closes instead of continuing.
     */
    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        if (videoItem != null) {
            doneVideoInfoTask = true;
            mVideoItem = videoItem;
            doneInit();
        } else {
            finishHighlightSaveActivity();
        }
    }

    @Override
    public void onGetFirstFrameComplete(Bitmap bmp) {
        doneInit();
    }

    /**
     * Runs the setup that depends on video info, so it waits for doneVideoInfoTask; the
     * try-with-resources closes the raw resource stream after the list is read.
     */
    private void doneInit() {
        if (doneVideoInfoTask) {
            try (Scanner s = new Scanner(getResources().openRawResource(R.raw.swearing_filter))) {
                while (s.hasNextLine()) {
                    mSwearingWords.add(s.nextLine());
                }
            }
            initEditText();
            loadThumbnailBlur();
        }
    }

    /**
     * Builds the preview in two async stages. First HighlightTitleTask renders an empty-title
     * image at the video's real size. Then ffmpeg blurs frame zero and lays that image on it, and
     * Picasso shows the PNG. A zero width or height closes the screen at once.
     */
    private void loadThumbnailBlur() {
        if (mVideoItem.getRealWidth() != 0 && mVideoItem.getRealHeight() != 0) {
            new HighlightTitleTask(this, mVideoItem.getRealWidth(), mVideoItem.getRealHeight(), "", new VideoEditListener() {
                @Override
                public void onDone(String result) {
                    // The task's output is picked up by a fixed name in the images folder rather
                    // than from the result string; a missing file counts as failure.
                    File dir = new File(FileUtils.FOLDER_PHONE_PATH + "images");
                    if (dir.exists()) {
                        titleFile = new File(dir, "temp_highlight_title.png");
                    }
                    if (!titleFile.exists()) {
                        finishHighlightSaveActivity();
                        return;
                    }
                    try {
                        File outputFile = File.createTempFile("tempImg", ".png", getCacheDir());
                        tempImage = outputFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Takes one frame at 00:00:00, blurs it with boxblur radius 25, and places the
                    // title image at x=0 with its bottom 5 pixels above the frame's bottom edge.
                    // -y overwrites the temp PNG.
                    String[] command = new String[]{
                            "-i", mVideoPath,
                            "-i", titleFile.getAbsolutePath(),
                            "-ss", "00:00:00",
                            "-filter_complex", "[0:v]boxblur=25 [fg];[fg][1:v] overlay=0:main_h-overlay_h-5 [out]",
                            "-map", "[out]",
                            "-vframes", "1",
                            "-y", tempImage};
                    VideoUtils.executeFFMPEGCommand(command, FFmpeg.getInstance(HighlightSaveActivity.this), new FfmpegListener() {
                        @Override
                        public void onProgress(String message) {}

                        @Override
                        public void onFailure() {
                            finishHighlightSaveActivity();
                        }

                        @Override
                        public void onDone(FfmpegModel ffmpegModel) {
                            // Only after the PNG loads does the screen become usable: save and
                            // title field enabled, details filled in, dialog dismissed.
                            Picasso.with(HighlightSaveActivity.this).load(new File(tempImage)).noPlaceholder().into(binding.thumbnailImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    binding.saveButton.setEnabled(true);
                                    binding.titleEditText.setEnabled(true);
                                    binding.titleEditText.setHintTextColor(Color.WHITE);

                                    binding.thumbnailImageView.setVisibility(View.VISIBLE);
                                    binding.thumbnailTitle.setVisibility(View.VISIBLE);
                                    String duration = getResources().getString(R.string.seconds, mSelectedDuration);
                                    binding.durationTextView.setText(duration);
                                    String fps = getResources().getString(R.string.resolution_fps, mVideoItem.getResolution(), mVideoItem.getFrameRate());
                                    // Rewrites 1280 to 720 and 1920 to 1080 in the resolution
                                    // text, e.g. "1920x1080" becomes "1080x1080".
                                    fps = fps.replace("1280", "720").replace("1920", "1080");
                                    binding.fpsTextView.setText(fps);
                                    String size = VideoUtils.convertVideoSize(HighlightSaveActivity.this, mVideoItem.getSize());
                                    binding.sizeTextView.setText(size);

                                    DialogUtils.dismissProgressDialog();
                                }

                                @Override
                                public void onError() {
                                    finishHighlightSaveActivity();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onProgress(String message) {}

                @Override
                public void onFailure() {
                    finishHighlightSaveActivity();
                }
            })
                    .execute();
        } else {
            finishHighlightSaveActivity();
        }
    }

    /**
     * Receives progress and results from MergeBumperTask2, and also handles failure while
     * rendering the title image. Every outcome removes the bumper temp files and the cached
     * watermark images.
     */
    private VideoEditListener withTitleListener = new VideoEditListener() {
        @Override
        public void onProgress(String message) {
            if (StringUtils.isNotBlank(message)) {
                // Progress arrives as numeric text, e.g. "37.25", and is sent to MyHandler as
                // message 7; blank messages are skipped.
                double progress = Double.parseDouble(message);
                Handler primaryHandler = getHandler();
                Message msg = primaryHandler.obtainMessage();
                msg.what = 7;
                msg.obj = progress;
                primaryHandler.sendMessage(msg);
            }
        }

        @Override
        public void onFailure() {
            FileUtils.deleteCacheFile(mVideoBumperPath);
            FileUtils.deleteCacheFile(mVideoBumperFinalPath);
            FileUtils.deleteCachedWaterMarkImages();
            finishHighlightSaveActivity();
        }

        @Override
        public void onDone(String output) {
            // notify file gallery
            VideoUtils.scanMediaFile(HighlightSaveActivity.this, mVideoFinalOutputPath);
            // delete cache
            FileUtils.deleteCacheFile(mVideoPath);
            FileUtils.deleteCacheFile(mVideoBumperPath);
            FileUtils.deleteCacheFile(mVideoBumperFinalPath);
            FileUtils.deleteCachedWaterMarkImages();
            Handler primaryHandler = getHandler();
            Message msg = primaryHandler.obtainMessage();
            msg.what = 8;
            primaryHandler.sendMessage(msg);
            goToPlayActivity(mVideoFinalOutputPath, finalOutputName);
        }
    };

    /**
     * Starts the save: shows the overlay with message 6, then copies the chosen 1080p60 bumper
     * resource to a temp file before building the titled output.
     */
    private void copyRawToSDCard() throws IOException {
        Handler primaryHandler = getHandler();
        Message msg = primaryHandler.obtainMessage();
        msg.what = 6;
        primaryHandler.sendMessage(msg);

        // These folder paths stay in use only if creating the cache temp files below throws.
        mVideoBumperPath = FileUtils.FOLDER_PHONE_PATH + "bumperTemp.mp4";
        mVideoBumperFinalPath = FileUtils.FOLDER_PHONE_PATH + "bumperFinal.MTS";

        try {
            File outputFile = File.createTempFile("bumperTemp", ".mp4", getCacheDir());
            mVideoBumperPath = outputFile.getAbsolutePath();

            outputFile = File.createTempFile("bumperFinal", ".MTS", getCacheDir());
            mVideoBumperFinalPath = outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int videoIntroPath = isVideoMono ? R.raw.bumper_1080p60fps_mono : R.raw.bumper_1080p60fps;
        byte[] buffer = new byte[1024];
        int read;
        try (InputStream inputStream = getResources().openRawResource(videoIntroPath)) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(mVideoBumperPath)) {
                // Copies in 1KB chunks until read returns -1; both streams close even if a write
                // fails.
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
            }
        }
        saveVideoWithTitle2();
    }

    /**
     * Works out the output name, renders the real title image, and then runs the merge, which must
     * start after the title PNG exists.
     */
    private void saveVideoWithTitle2() {
        String title = binding.titleEditText.getText().toString();
        // An empty title shows "Highlight Reel dd/MM/yy" on the video but names the file
        // "Highlight_Reel_ddMMyyHHmmss.mp4" after cleaning.
        highlightTitle = title.length() > 0 ? title : "Highlight Reel " + dateString;
        if (title.length() <= 0) {
            title = "Highlight Reel_" + dateTimeString;
        }
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe and control characters 0x00-0x1F with underscores, e.g. "Hill: Day 1?" becomes
        // "Hill__Day_1_" once spaces are replaced.
        title = title.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
        finalOutputName = title.replace(" ", "_") + ".mp4";
        mVideoFinalOutputPath = FileUtils.FOLDER_PHONE_PATH + finalOutputName;
        // On a name clash, tries "name(1).mp4" through "name(30).mp4" and stops at the first free
        // one. If all are taken, the "(30)" name stays set.
        if (new File(mVideoFinalOutputPath).exists()) {
            for (int i = 1; i <= 30; i++) {
                finalOutputName = title.replace(" ", "_") + "(" + i + ").mp4";
                mVideoFinalOutputPath = FileUtils.FOLDER_PHONE_PATH + finalOutputName;
                if (new File(mVideoFinalOutputPath).exists()) {
                    continue;
                } else {
                    break;
                }
            }
        }
        new HighlightTitleTask(this, mVideoItem.getRealWidth(), mVideoItem.getRealHeight(), highlightTitle, new VideoEditListener() {
            @Override
            public void onDone(String result) {
                // As in the preview, the title image is found by its fixed file name; without it
                // the save fails through withTitleListener.
                File dir = new File(FileUtils.FOLDER_PHONE_PATH + "images");
                if (dir.exists()) {
                    titleFile = new File(dir, "highlight_title.png");
                }
                if (!titleFile.exists()) {
                    withTitleListener.onFailure();
                    return;
                }
                new MergeBumperTask2(HighlightSaveActivity.this,
                        FFmpeg.getInstance(HighlightSaveActivity.this),
                        mSelectedDuration,
                        isVideoMono,
                        mOutputFileNames,
                        titleFile.getAbsolutePath(),
                        mVideoBumperPath,
                        mVideoFinalOutputPath,
                        withTitleListener).execute();
            }

            @Override
            public void onProgress(String message) {}

            @Override
            public void onFailure() {
                withTitleListener.onFailure();
            }
        })
                .execute();
    }

    /**
     * Kills any running ffmpeg process, hides the overlay, and deletes the copied bumper and the
     * partly written output file.
     */
    private void cancelSave() {
        try {
            if (FFmpeg.getInstance(this).isFFmpegCommandRunning()) {
                FFmpeg.getInstance(this).killRunningProcesses();
            }

            Handler primaryHandler = getHandler();
            Message msg = primaryHandler.obtainMessage();
            msg.what = 8;
            primaryHandler.sendMessage(msg);
            // delete cache
            FileUtils.deleteCacheFile(mVideoBumperPath);
            FileUtils.deleteCacheFile(mVideoFinalOutputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets RESULT_OK for the caller before finishing, and passes the output path, file name and
     * display title to the player. Duration, size and resolution/fps come from the source video's
     * info.
     */
    private void goToPlayActivity(String outputPath, String title) {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        String resolution = mVideoItem.getResolution() + "/" + mVideoItem.getFrameRate();
        FileInfoModel fileModel = new FileInfoModel(outputPath, title,
                mVideoItem.getDuration(), mVideoItem.getSize(), resolution, mVideoItem.savedInSDCard());
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("file_model", fileModel);
        intent.putExtra("highlight_reel_title", highlightTitle);
        startActivity(intent);
        finish();
    }

    /**
     * Each call builds a new MyHandler, so every message uses its own handler bound to the looper
     * of the calling thread.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    /**
     * Captures and blurs the layout only when the overlay is hidden, so the repeated progress
     * messages don't re-capture the screen. Blurry works asynchronously with radius 25 and
     * sampling 5.
     */
    private void showBlurImg() {
        if (binding.blurImageView.getVisibility() == View.GONE) {
            binding.blurCoverImageView.setVisibility(View.VISIBLE);

            Blurry.with(this)
                    .radius(25)
                    .sampling(5)
                    .async()
                    .capture(findViewById(R.id.highlight_save_layout))
                    .into(binding.blurImageView);
            binding.blurImageView.setVisibility(View.VISIBLE);

            binding.blurDownloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all three overlay views; it does not touch the progress values, which message 8 resets
     * first.
     */
    private void hideBlurImg() {
        binding.blurCoverImageView.setVisibility(View.GONE);
        binding.blurImageView.setVisibility(View.GONE);
        binding.blurDownloadLayout.setVisibility(View.GONE);
    }
}
