/*
 * Exports a highlight reel from a source video. The intent extras give the path, duration, mono
 * flag and a JSON list of output names, and a GetVideoInfoTask fetches the video's details. When
 * those arrive, doneInit loads the swear-word list, wires the title box and renders a blurred
 * preview frame with a title overlay through FFmpeg and Glide. Until that frame loads, the save
 * button stays disabled and the progress dialog stays up. Saving copies a bumper clip from raw
 * resources into the cache, renders the title image and hands everything to MergeBumperTask.
 * withTitleListener relays its progress through MyHandler messages to a blur overlay, then opens
 * VideoPlayActivity on success or closes the screen on failure.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.asynctasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.asynctasks.HighlightTitleTask;
import com.callelia.cycliqplus2.asynctasks.MergeBumperTask;
import com.callelia.cycliqplus2.data.model.FfmpegModel;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.databinding.ActivityHighlightSaveBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.listeners.FfmpegListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.ui.video.VideoPlayActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.google.gson.Gson;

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

/**
 * Acts as click listener for the overlay's close icon and button text, and as the callback target
 * for the video-info and first-frame tasks.
 */
public class HighlightSaveActivity extends BaseActivity implements View.OnClickListener, GetVideoInfoTask.GetVideoInfoListener, GetVideoFirstFrameTask.GetFirstFrameListener {

    private final String TAG = "HighlightSaveActivity";
    private ActivityHighlightSaveBinding binding;

    private String mVideoPath;
    private VideoItem mVideoItem;
    private boolean isVideoMono;
    /**
     * Seconds value shown in the duration label and passed to MergeBumperTask.
     */
    private int mSelectedDuration;
    /**
     * Holds the dd/MM/yy date, used only in the displayed default title, never in a file name.
     */
    private String dateString;
    /**
     * Holds the ddMMyyHHmmss stamp, which has digits only, so it can go into the default output
     * file name.
     */
    private String dateTimeString;
    private String finalOutputName;
    private String highlightTitle;
    /**
     * Both bumper paths are replaced by cache temp files when those can be created, and are
     * deleted after success, failure or cancel.
     */
    private String mVideoBumperPath;
    private String mVideoBumperFinalPath;
    private String mVideoFinalOutputPath;

    /**
     * Gate for doneInit: nothing there runs until the video info has arrived.
     */
    private boolean doneVideoInfoTask = false;

    /**
     * Filled line by line from a raw resource in doneInit, then matched against lowercased title
     * words.
     */
    private List<String> mSwearingWords = new ArrayList<>();

    /**
     * Points first at the preview title image and later at the final title image, depending on
     * which render finished last.
     */
    private File titleFile = null;

    private ProgressBar mBlurProgressBar;
    private TextView mBlurProgressPercentText;
    private TextView mBlurStatus;
    /**
     * Passed unchanged to MergeBumperTask.
     */
    private List<String> mOutputFileNames = new ArrayList<>();

    /**
     * Cache path of the single FFmpeg preview frame that Glide loads into the thumbnail.
     */
    private String tempImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_highlight_save);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar(false, getString(R.string.toolbar_export_video), R.drawable.ico_back);
        // The dialog stays up until the preview frame loads or finishHighlightSaveActivity
        // dismisses it.
        DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false);
        // init starts the async info task and initialize sets the views' starting state; neither
        // depends on the other's result.
        init();
        initialize();
    }

    private void init() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("video_path");
            mSelectedDuration = getIntent().getExtras().getInt("video_highlight_duration");
            isVideoMono = getIntent().getExtras().getBoolean("video_highlight_ismono");

            String outputFileNameList = getIntent().getExtras().getString("output_filenames");
            Gson gson = new Gson();
            // Parses a JSON string array, so ["clip1","clip2"] adds two names to mOutputFileNames.
            String[] theNames = gson.fromJson(outputFileNameList, String[].class);
            mOutputFileNames.addAll(Arrays.asList(theNames));

            // A single timestamp feeds both formats, so the display date and the file stamp
            // describe the same moment.
            long now = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault());
            dateString = simpleDateFormat.format(new Date(now));
            dateTimeString = simpleTimeFormat.format(new Date(now));
            // Without a source path there is nothing to export, so the screen closes with the
            // error toast.
            if (mVideoPath != null) {
                new GetVideoInfoTask(mVideoPath, this).execute();
            } else {
                finishHighlightSaveActivity();
            }
        }
    }

    private void initialize() {
        // Enabled only in onResourceReady, once the preview frame has loaded.
        binding.saveButton.setEnabled(false);

        // The overlay stays hidden until a handler message 6 or 7 shows it.
        binding.blurCoverImageView.setVisibility(View.GONE);
        Drawable clearBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_save, null);
        binding.blurImageView.setImageDrawable(clearBlur);
        binding.blurImageView.setVisibility(View.GONE);
        binding.blurDownloadLayout.setVisibility(View.GONE);
        ImageView blurClose = (ImageView) findViewById(R.id.blurView_close);
        mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
        mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
        TextView blurBtnText = (TextView) findViewById(R.id.blurView_btnText);
        // Both views route to onClick, which cancels a running save.
        blurClose.setOnClickListener(this);
        blurBtnText.setOnClickListener(this);

        RelativeLayout layoutVideo = (RelativeLayout) findViewById(R.id.layoutVideo);
        // Fixes the preview area at 230dp tall with 16dp margins above and below, whatever the
        // video's aspect ratio.
        int videoHeight = PixelUtils.dpToPx(this, 230);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        params.topMargin = PixelUtils.dpToPx(this, 16);
        params.bottomMargin = PixelUtils.dpToPx(this, 16);
        layoutVideo.setLayoutParams(params);

        // INVISIBLE rather than GONE, so the thumbnail and its title keep their space while the
        // preview renders.
        binding.thumbnailImageView.setVisibility(View.INVISIBLE);
        binding.thumbnailTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from doneInit after the video info arrives, so the listeners attach only to a screen
     * that has data.
     */
    private void initEditText() {
        binding.titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the typed title onto the thumbnail as a live preview, and falls back to
                // a placeholder string when the box is empty.
                if (binding.titleEditText.getText().toString().length() > 0) {
                    binding.thumbnailTitle.setText(binding.titleEditText.getText().toString());
                } else {
                    binding.thumbnailTitle.setText(getString(R.string.hr_text_appear));
                }
            }
        });

        // Clears the hint while focused, so it does not sit behind the cursor, and restores it on
        // blur.
        binding.titleEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                binding.titleEditText.setHint("");
            } else {
                binding.titleEditText.setHint(getString(R.string.hr_tap_here));
            }
        });

        binding.titleEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onDone();
            }
            // Returning false leaves the action unconsumed, so the system's default Done handling
            // still runs after onDone.
            return false;
        });

        // Treats the keyboard as closed when the root view is less than 200dp taller than this
        // layout, and then runs the same swear check and blur as Done. This fires on every layout
        // pass.
        binding.highlightSaveLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    // Example: a 2000px root and a 1900px layout give 100px, below 200dp on most
                    // screens, so onDone runs.
                    int heightDiff = binding.highlightSaveLayout.getRootView().getHeight() - binding.highlightSaveLayout.getHeight();
                    if (heightDiff < PixelUtils.dpToPx(HighlightSaveActivity.this, 200)) {
                        onDone();
                    }
                });

    }

    /**
     * Splits the trimmed title on single spaces and lowercases each word before the lookup. The
     * first match ends the scan.
     */
    private boolean withSwearingWords() {
        String[] words = binding.titleEditText.getText().toString().trim().split(" ");
        boolean hasSwear = false;
        for (String word : words) {
            if (mSwearingWords.contains(word.toLowerCase())) {
                hasSwear = true;
                break;
            }
        }

        return hasSwear;
    }

    /**
     * Shows a toast while a listed word is present; otherwise drops focus from the title and hides
     * the keyboard.
     */
    private void onDone() {
        if (withSwearingWords()) {
            Toast.makeText(HighlightSaveActivity.this, getString(R.string.hr_contains_swear_word), Toast.LENGTH_LONG).show();
        } else {
            binding.titleEditText.clearFocus();
            final View view = getCurrentFocus();
            if (view != null) {
                Utility.hideKeyboard(HighlightSaveActivity.this, view);
            }
        }
    }

    /**
     * Only saveButton is handled; it repeats the swear check, because the title may have changed
     * since the last Done.
     */
    public void onHighlightSaveClick(final View view) {
        switch (view.getId()) {
            case R.id.saveButton:
                if (withSwearingWords()) {
                    Toast.makeText(HighlightSaveActivity.this, getString(R.string.hr_contains_swear_word), Toast.LENGTH_LONG).show();
                } else {
                    binding.titleEditText.clearFocus();
                    final View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        Utility.hideKeyboard(HighlightSaveActivity.this, focusedView);
                    }
                    try {
                        // Logs the save event before the copy starts, so it is recorded even if
                        // the copy fails.
                        FirebaseUtility.getInstance(this).logAndroidEvent(
                                "highlight_reel",
                                FirebaseUtility.HighlightReelValue.SaveVideo.name()
                        );
                        copyRawToSDCard();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed bumper copy takes the same cleanup-and-close path as a failed
                        // merge.
                        withTitleListener.onFailure(e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        cancelSave();
    }

    // Close View
    private void finishHighlightSaveActivity() {
        DialogUtils.dismissProgressDialog();
        finish();
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        // A null result means the info task failed, so the screen closes.
        if (videoItem != null) {
            doneVideoInfoTask = true;
            mVideoItem = videoItem;
            doneInit();
        } else {
            finishHighlightSaveActivity();
        }
    }

    @Override
    public void onGetFirstFrameComplete(Bitmap bitmap) {
        doneInit();
    }

    private void doneInit() {
        if (doneVideoInfoTask) {
            //check swearing words
            try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.swearing_filter))) {
                while (scanner.hasNextLine()) {
                    mSwearingWords.add(scanner.nextLine());
                }
            }
            //text box
            initEditText();
            //make thumbnail
            loadThumbnailBlur();
        }
    }

    private void loadThumbnailBlur() {
        // A zero dimension cannot size the title image, so the screen closes before any render.
        if (mVideoItem.getRealWidth() == 0 || mVideoItem.getRealHeight() == 0) {
            finishHighlightSaveActivity();
            return;
        }

        // An empty title renders a placeholder title image. onDone ignores outputPath and looks
        // for temp_highlight_title.png in the images folder instead.
        new HighlightTitleTask(this, mVideoItem.getRealWidth(), mVideoItem.getRealHeight(), "", new VideoEditListener() {
            @Override
            public void onProgress(String percent) {

            }

            @Override
            public void onFailure(String failed) {

            }

            @Override
            public void onDone(String outputPath) {
                File appDir = new File(FileUtils.FOLDER_PHONE_PATH + "images");

                if (appDir.exists()) {
                    titleFile = new File(appDir, "temp_highlight_title.png");
                }

                if (!titleFile.exists()) {
                    finishHighlightSaveActivity();
                    return;
                }

                File tempTitleFile = null;
                try {
                    tempTitleFile = File.createTempFile("tempImg", ".png", getCacheDir());
                    tempImage = tempTitleFile.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Blurs the source's first frame with boxblur radius 25 and overlays the title
                // image 5px above the bottom edge. It writes one frame to tempImage, and -y
                // overwrites any existing file. Example: a 1080px-high frame and a 200px-high
                // title place the overlay at y = 1080 - 200 - 5 = 875.
                String[] commands = new String[]{"-i", mVideoPath, "-i", titleFile.getAbsolutePath(), "-ss", "00:00:00", "-filter_complex",
                        "[0:v]boxblur=25 [fg];[fg][1:v] overlay=0:main_h-overlay_h-5 [out]", "-map", "[out]", "-vframes", "1",
                        "-y", tempImage};

                VideoUtils.executeFFMPEGCommand(commands, mVideoPath, new FfmpegListener() {
                    @Override
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onFailure(String failed) {
                        finishHighlightSaveActivity();
                    }

                    @Override
                    public void onDone(FfmpegModel result) {
                        File file = new File(tempImage);
                        // Returning false from both listener methods lets Glide carry on with its
                        // normal handling, so the drawable still lands in thumbnailImageView.
                        Glide.with(HighlightSaveActivity.this)
                                .load(file)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.e(TAG, "Error loading image", e);
                                        finishHighlightSaveActivity();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.d(TAG, "Success loading image");
                                        // The preview is ready, so saving and title editing are
                                        // unlocked.
                                        binding.saveButton.setEnabled(true);

                                        binding.titleEditText.setEnabled(true);
                                        binding.titleEditText.setHintTextColor(Color.WHITE);

                                        binding.thumbnailImageView.setVisibility(View.VISIBLE);
                                        binding.thumbnailTitle.setVisibility(View.VISIBLE);
                                        binding.durationTextView.setText(getResources().getString(R.string.seconds, mSelectedDuration));
                                        String fpsVal = getResources().getString(R.string.resolution_fps, mVideoItem.getResolution(), mVideoItem.getFrameRate());
                                        // Rewrites any "1280" in the label to "720" and any "1920"
                                        // to "1080" before showing it.
                                        fpsVal = fpsVal.replace("1280", "720");
                                        fpsVal = fpsVal.replace("1920", "1080");
                                        binding.fpsTextView.setText(fpsVal);
                                        String sizeVal = VideoUtils.convertVideoSize(HighlightSaveActivity.this, mVideoItem.getSize());
                                        binding.sizeTextView.setText(sizeVal);

                                        // The only place on the success path where the startup
                                        // dialog is dismissed.
                                        DialogUtils.dismissProgressDialog();
                                        return false;
                                    }
                                })
                                .fitCenter()
                                .into(binding.thumbnailImageView);
                    }
                });
            }
        }).execute();
    }

    /**
     * The IOException from the copy goes to onHighlightSaveClick, which passes it to
     * withTitleListener.onFailure.
     */
    private void copyRawToSDCard() throws IOException {
        // Message 6 shows the blur overlay with the preparing text before any file work starts.
        Message msg = getHandler().obtainMessage();
        msg.what = 6;
        getHandler().sendMessage(msg);

        // Fallback paths under the phone folder, used only if the cache temp files below cannot be
        // created.
        mVideoBumperPath = FileUtils.FOLDER_PHONE_PATH + "bumperTemp.mp4";
        mVideoBumperFinalPath = FileUtils.FOLDER_PHONE_PATH + "bumperFinal.MTS";

        File tempVideoFile = null;
        File tempFinalFile = null;
        try {
            tempVideoFile = File.createTempFile("bumperTemp", ".mp4", getCacheDir());
            tempFinalFile = File.createTempFile("bumperFinal", ".MTS", getCacheDir());
            mVideoBumperPath = tempVideoFile.getAbsolutePath();
            mVideoBumperFinalPath = tempFinalFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // get the bumper video
        int resId = R.raw.bumper_1080p60fps;
        // The mono variant is chosen when the source was flagged mono, and the same flag goes to
        // MergeBumperTask.
        if (isVideoMono) {
            resId = R.raw.bumper_1080p60fps_mono;
        }

        byte[] buffer = new byte[1024];
        try (InputStream in = getResources().openRawResource(resId);
             FileOutputStream outputStream = new FileOutputStream(mVideoBumperPath)) {
            int length;
            // Copies in 1024-byte chunks until read returns -1, which fails the > 0 test.
            while ((length = in.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);
        }

        // Reached only after a complete copy, because an IOException skips it.
        saveVideoWithTitle();
    }

    private void saveVideoWithTitle() {
        String titleText = binding.titleEditText.getText().toString();
        // highlightTitle keeps the raw text for display; only the file name below is sanitized.
        highlightTitle = titleText.length() > 0 ? titleText : "Highlight Reel " + dateString;
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe and control characters 0x00–0x1F with underscores.
        titleText = titleText.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");

        finalOutputName =  titleText.length() > 0 ? titleText : "Highlight Reel_" + dateTimeString;
        // Example: the title "Ride: a/b" becomes "Ride_ a_b", then "Ride__a_b", then
        // "Ride__a_b.mp4".
        finalOutputName = finalOutputName.replace(" ", "_");
        finalOutputName = finalOutputName + ".mp4";
        mVideoFinalOutputPath = FileUtils.FOLDER_PHONE_PATH + finalOutputName;

        File finalFile = new File(mVideoFinalOutputPath);
        // When the name is taken, it tries suffixes (1) through (30) and stops at the first free
        // path. Example: "Ride.mp4" existing leads to "Ride(1).mp4".
        if (finalFile.exists()) {
            // Append a number "(i)" until the file name is free
            for(int i = 1; i <= 30; i++) {
                finalOutputName =  titleText.length() > 0 ? titleText : "Highlight Reel_" + dateTimeString;
                finalOutputName = finalOutputName.replace(" ", "_") + "(" + i + ")" + ".mp4";
                mVideoFinalOutputPath = FileUtils.FOLDER_PHONE_PATH + finalOutputName;
                finalFile = new File(mVideoFinalOutputPath);
                if (!finalFile.exists()) {
                    break;
                }
            }
        }

        //create the title first
        new HighlightTitleTask(this, mVideoItem.getRealWidth(), mVideoItem.getRealHeight(), highlightTitle, new VideoEditListener() {
            @Override
            public void onProgress(String percent) {

            }

            @Override
            public void onFailure(String failed) {

            }

            // The title is rendered to highlight_title.png in the images folder; the merge starts
            // only once that file exists.
            @Override
            public void onDone(String outputPath) {
                File appDir = new File(FileUtils.FOLDER_PHONE_PATH + "images");

                if (appDir.exists()) {
                    titleFile = new File(appDir, "highlight_title.png");
                }

                // A null message still runs the full failure cleanup and closes the screen.
                if (!titleFile.exists()) {
                    withTitleListener.onFailure(null);
                    return;
                }

                // merge bumper with title image
                new MergeBumperTask(HighlightSaveActivity.this, mSelectedDuration, isVideoMono, mOutputFileNames, titleFile.getAbsolutePath(),
                        mVideoBumperPath, mVideoFinalOutputPath, withTitleListener).execute();
            }
        }).execute();
    }

    /**
     * Shared by MergeBumperTask and the copy's IOException path, so both reach the same cleanup.
     */
    private VideoEditListener withTitleListener = new VideoEditListener() {
        @Override
        public void onProgress(String percent) {
            if (StringUtils.isNotBlank(percent)) {
                // Progress arrives as text; a blank value is skipped, and any other value is
                // parsed and sent as message 7.
                double percentValue = Double.parseDouble(percent);
                Message msg = getHandler().obtainMessage();
                msg.what = 7;
                msg.obj = percentValue;
                getHandler().sendMessage(msg);
            }
        }

        @Override
        public void onDone(String outputPath) {
            // Registers the new file with the media scanner, then deletes the source cache video,
            // the bumper temps and the cached watermark images.
            VideoUtils.scanMediaFile(HighlightSaveActivity.this, mVideoFinalOutputPath);
            FileUtils.deleteCacheFile(mVideoPath);
            FileUtils.deleteCacheFile(mVideoBumperPath);
            FileUtils.deleteCacheFile(mVideoBumperFinalPath);
            FileUtils.deleteCachedWaterMarkImages();

            // Message 8 resets and hides the overlay before navigation.
            Message msg = getHandler().obtainMessage();
            msg.what = 8;
            getHandler().sendMessage(msg);

            goToPlayActivity(mVideoFinalOutputPath, finalOutputName);
        }

        @Override
        public void onFailure(String failed) {
            // Unlike onDone, this leaves the source video at mVideoPath in place.
            FileUtils.deleteCacheFile(mVideoBumperPath);
            FileUtils.deleteCacheFile(mVideoBumperFinalPath);
            FileUtils.deleteCachedWaterMarkImages();
            finishHighlightSaveActivity();
        }
    };

    /**
     * Stops FFmpeg, hides the overlay and deletes the bumper copy and any partial output, while
     * the screen stays open. Exceptions are printed, not rethrown.
     */
    private void cancelSave() {
        try {
            FFmpeg.cancel();
            Message msg = getHandler().obtainMessage();
            msg.what = 8;
            getHandler().sendMessage(msg);
            FileUtils.deleteCacheFile(mVideoBumperPath);
            FileUtils.deleteCacheFile(mVideoFinalOutputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToPlayActivity(String path, String name) {

        // The result is set before finish, so the caller receives RESULT_OK.
        setResult(RESULT_OK, new Intent());

        //goto video play
        String fileResolution = mVideoItem.getResolution() + "/" + mVideoItem.getFrameRate();

        // Duration, size and resolution come from the source video's info, not from the merged
        // file.
        FileInfoModel fileInfoModel = new FileInfoModel(path, name, mVideoItem.getDuration(), mVideoItem.getSize(), fileResolution, mVideoItem.savedInSDCard());
        Intent thisIntent = new Intent(this, VideoPlayActivity.class);
        thisIntent.putExtra("file_model", fileInfoModel);
        thisIntent.putExtra("highlight_reel_title", highlightTitle);

        startActivity(thisIntent);
        // Finishing removes this screen, so back from the player skips it.
        finish();
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep a finished activity in
     * memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HighlightSaveActivity> myClassWeakReference;

        MyHandler(HighlightSaveActivity classInstance) {
            myClassWeakReference = new WeakReference<>(classInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, get returns null; the resulting exception is
                // caught and printed.
                HighlightSaveActivity theActivity = myClassWeakReference.get();
                switch (msg.what) {
                    case 6:
                        theActivity.showBlurImg();
                        theActivity.mBlurStatus.setText(theActivity.getString(R.string.preparing_your_highlight));
                        break;
                    case 7:
                        // Unboxes the Double placed in msg.obj by withTitleListener.onProgress.
                        double percentage = (double) msg.obj;
                        // Clamps values above 100, so 103.4 shows a full bar and "100.0%".
                        if (percentage > 100) {
                            percentage = 100;
                        }
                        theActivity.showBlurImg();
                        theActivity.mBlurStatus.setText(theActivity.getString(R.string.saving_video));
                        theActivity.mBlurProgressBar.setProgress((int) percentage);
                        // One decimal in the default locale, so 42.26 becomes "42.3% " followed by
                        // the completed string.
                        String percentageText = String.format(Locale.getDefault(), "%.1f", percentage) + "% " + theActivity.getString(R.string.completed);
                        theActivity.mBlurProgressPercentText.setText(percentageText);
                        break;
                    case 8:
                        // Clears the bar and text, so the next save starts from zero.
                        theActivity.mBlurProgressBar.setProgress(0);
                        theActivity.mBlurProgressPercentText.setText("");

                        theActivity.hideBlurImg();
                        break;
                    default:
                        break;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Each call builds a new MyHandler bound to the calling thread's looper.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    private void showBlurImg() {
        // Acts only while the overlay is hidden, so repeated progress messages do not reset
        // visibility on each update.
        if (binding.blurImageView.getVisibility() == View.GONE) {
            binding.blurCoverImageView.setVisibility(View.VISIBLE);
            binding.blurImageView.setVisibility(View.VISIBLE);
            binding.blurDownloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all three overlay views together, so they stay in step with showBlurImg.
     */
    private void hideBlurImg() {
        binding.blurCoverImageView.setVisibility(View.GONE);
        binding.blurImageView.setVisibility(View.GONE);
        binding.blurDownloadLayout.setVisibility(View.GONE);
    }
}
