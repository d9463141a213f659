/*
 * Lets the user pick one or more gallery videos, checks each one and passes the accepted set to
 * the length screen. The selected URIs are turned into file paths, then probed one at a time with
 * an FFmpeg single-frame grab whose listener returns each video's metadata as an FfmpegModel. Each
 * onDone callback checks orientation and resolution, adds the video's duration and calls
 * startFetch for the next index. Because of this, probing runs in order and stops at the first
 * rejected video. Once every path is accepted and the total exceeds 30, the models are sorted by
 * date, serialized to JSON and sent with audio, mono and duration extras to
 * MultipleLengthActivity.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FfmpegModel;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.listeners.FfmpegListener;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleHighlightActivity extends BaseActivity {
    /**
     * Running sum of getDurationInt() over accepted videos. It is reset to 0 for each new gallery
     * result and compared against 30 once all videos are probed.
     */
    private int duration;
    private List<String> mVideoPaths;
    private List<FfmpegModel> mFfmpegModels;
    /**
     * Output path for the FFmpeg frame grab. fetchVideoInfo replaces it with a fresh cache temp
     * file for each video, so this initial path is only used if creating that file fails.
     */
    String tempImage = FileUtils.FOLDER_PHONE_PATH + "test.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_highlight);
        // Keeps the screen awake while the videos are probed one after another.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoPaths = new ArrayList<>();
        mFfmpegModels = new ArrayList<>();

        // Action bar
        this.initToolbar(false,  this.getString(R.string.highlight_reel), R.drawable.ico_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned from Gallery
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            if (data != null) {
                // Show waiting dialog
                DialogUtils.showProgressDialog(this, this.getString(R.string.please_wait), false);

                // Clears the previous selection so a second pick does not append to the earlier
                // models or total.
                mVideoPaths.clear();
                mFfmpegModels.clear();
                duration = 0;

                // Add multiple files
                ClipData clipData = data.getClipData();
                // A multi-select result arrives as ClipData, while a single pick may only set
                // getData(), so both forms are read.
                if(clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri videoUri = clipData.getItemAt(i).getUri();
                        if (videoUri != null) {
                            String path = Utility.getRealPathFromURI(this, videoUri);
                            // URIs that cannot be resolved to a path are skipped without an error.
                            // The dialog appears only if none of the selected URIs resolve.
                            if (StringUtils.isNotBlank(path)) {
                                mVideoPaths.add(path);
                            }
                        }
                    }
                }
                // Add a single file
                else {
                    Uri videoUri = data.getData();
                    if (videoUri != null) {
                        String path = Utility.getRealPathFromURI(this, videoUri);
                        if (StringUtils.isNotBlank(path)) {
                            mVideoPaths.add(path);
                        }
                    }
                }

                // No valid video selected, show error
                if (mVideoPaths.size() == 0) {
                    // The message passed here is always "0", and it is appended after the
                    // unable_retrieve text.
                    this.invalidVideo(String.valueOf(mVideoPaths.size()));
                    return;
                }

                // Start fetching video info
                startFetch(0);
            }
        }
    }

    /**
     * Start highlight gallery multiple selection
     */
    public void onHighlightClick(View view) {
        // Send data to firebase
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel",
                FirebaseUtility.HighlightReelValue.CreateNew.name());

        Toast.makeText(this, getString(R.string.highlight_long_press_multiple), Toast.LENGTH_SHORT).show();
        ActivityUtils.goToGalleryMultiple(this, 1008);
    }

    /**
     * Show video invalid error message dialog
     */
    private void invalidVideo(String errMsg) {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(MultipleHighlightActivity.this, this.getString(R.string.video_invalid_title), this.getString(R.string.unable_retrieve) + " " + errMsg);
    }

    /**
     * Show orientation invalid error message dialog
     */
    private void invalidVideoOrientation() {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(MultipleHighlightActivity.this, this.getString(R.string.video_invalid_title), this.getString(R.string.video_invalid_msg_orientation));
    }

    /**
     * Show resolution invalid error message dialog
     */
    private void invalidVideoResolution() {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(MultipleHighlightActivity.this, this.getString(R.string.video_invalid_title), this.getString(R.string.video_invalid_resolution));
    }

    /**
     * Start fetching video info
     * @param currentIndex - current position
     */
    private void startFetch(int currentIndex) {
        // This index is only reached after every path has been probed and accepted. Any rejection
        // shows a dialog and does not call startFetch again.
        if (currentIndex == mVideoPaths.size()) {
            // Total duration must exceed 30 seconds
            if (duration > 30) {
                // Sort from start to end
                Collections.sort(mFfmpegModels, (o1, o2) -> o1.getDate() - o2.getDate());
                // Convert to string so we can pass to next activity
                Gson gson = new Gson();
                String listSerializedToJson = gson.toJson(mFfmpegModels);

                // Check audio of the selected videos
                boolean hasInvalid = hasInvalidAudio();

                // Dismiss waiting diaog
                DialogUtils.dismissProgressDialog();
                // Proceed to length activity
                Intent intent = new Intent(this, MultipleLengthActivity.class);
                intent.putExtra("multiple_videos_selected", listSerializedToJson);
                // Index 0 exists here, since duration only grows when a model is added and must
                // exceed 30 to reach this branch.
                intent.putExtra("video_mono", mFfmpegModels.get(0).isMono());
                intent.putExtra("has_invalid_audio", hasInvalid);
                intent.putExtra("video_duration", duration);
                startActivity(intent);
            }
            else {
                // Dismis waiting dialog
                DialogUtils.dismissProgressDialog();
                DialogUtils.showDialog(this, this.getString(R.string.video_limit_title), this.getString(R.string.video_limit_msg));
            }
        }
        else {
            // The fetch is asynchronous, and the next index is started from its onDone callback
            // rather than from a loop.
            fetchVideoInfo(currentIndex);
        }
    }

    /**
     * Fetch video info, position is the current index
     */
    private void fetchVideoInfo(int position) {
        try {
            File outputDir = getCacheDir(); // context being the Activity pointer
            // Each video gets its own temp file in the cache directory, and the "-y" flag below
            // lets FFmpeg overwrite the empty file that createTempFile made.
            File outputFile = File.createTempFile("test", ".png", outputDir);
            tempImage = outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Grabs one frame at time zero into tempImage. The metadata used by the checks comes back
        // through the listener's FfmpegModel.
        String[] complexCommand = {"-i", mVideoPaths.get(position), "-ss", "00:00:00", "-vframes", "1", "-y", tempImage};
        VideoUtils.executeFFMPEGCommand(complexCommand, mVideoPaths.get(position), new FfmpegListener() {
            @Override
            public void onProgress(String message) { }

            @Override
            public void onDone(FfmpegModel ffmpegModel) {
                // Delete temporary file
                FileUtils.deleteCacheFile(tempImage);

                // Video must be landscape
                if (ffmpegModel.getHeight() != ffmpegModel.getWidth() && ffmpegModel.getHeight() <= ffmpegModel.getWidth()) {
                    // If video is less than 720p show error message dialog
                    if (ffmpegModel.getHeight() >= 720 && ffmpegModel.getWidth() >= 1280) {
                        // Update duration
                        duration += ffmpegModel.getDurationInt();
                        mFfmpegModels.add(ffmpegModel);

                        // Proceed to next fetch
                        startFetch(position + 1);
                    }
                    else {
                        invalidVideoResolution();
                    }
                }
                else {
                    invalidVideoOrientation();
                }
            }

            @Override
            public void onFailure(String message) {
                // Delete temporary file
                FileUtils.deleteCacheFile(tempImage);
                // Shows the listener's failure message, and the chain stops at this video.
                invalidVideo(message);
            }
        });
    }

    /**
     * Check if all selected videos have the same mono setting
     */
    private boolean areAllSame() {
        // Compares each model's isMono() with the first one's and returns at the first mismatch.
        // An empty or single-item list returns true.
        int counter = 0;
        boolean first = false;
        for (FfmpegModel mFfmpegModel : mFfmpegModels) {
            if (counter == 0) {
                first = mFfmpegModel.isMono();
            }
            else {
                // Boolean.valueOf returns the shared TRUE or FALSE instance, so the != here
                // compares the values.
                if (Boolean.valueOf(first) != Boolean.valueOf(mFfmpegModel.isMono())) {
                    return false;
                }
            }
            counter++;
        }

        return true;
    }

    /**
     * Check if one of the listed videos has invalid audio
     */
    private boolean hasInvalidAudio() {
        // Returns true at the first model whose audio is not valid. An empty list returns false.
        for (FfmpegModel mFfmpegModel : mFfmpegModels) {
            if (!mFfmpegModel.isAudioValid()) {
                return true;
            }
        }

        return false;
    }
}
