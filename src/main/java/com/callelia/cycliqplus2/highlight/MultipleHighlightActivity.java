/*
 * Lets the user pick several gallery videos, checks each one with FFmpeg, and passes the accepted
 * set to the length screen. onHighlightClick opens the picker with request code 1008, and
 * onActivityResult turns the returned URIs into file paths. If any paths remain, it loads the
 * FFmpeg binary, and a successful load starts the check chain at index 0. startFetch and
 * fetchVideoInfo call each other one clip at a time: each clip is checked only after the previous
 * clip's onDone has added its model and duration to shared fields, which are reset on every new
 * pick. The first invalid clip or FFmpeg failure ends the chain with a dialog. Reaching the end of
 * the list either opens MultipleLengthActivity or shows the length-limit dialog.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.FfmpegListener;
import com.callelia.cycliqplus2.models.FfmpegModel;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleHighlightActivity extends BaseActivity {

    private final String TAG = MultipleHighlightActivity.class.getSimpleName();
    private FFmpeg ffmpeg;
    /**
     * File paths resolved from the picker result, in pick order; the check chain walks this list
     * by index.
     */
    private List<String> mVideoPaths;
    /**
     * Results for clips that passed both checks, appended in path order and reset on each pick.
     */
    private List<FfmpegModel> mFfmpegModels;

    /**
     * Running sum of getDurationInt over accepted clips, compared against 30 once the chain
     * reaches the end.
     */
    private int duration;
    /**
     * Output path for the frame FFmpeg writes. fetchVideoInfo replaces it with a fresh cache temp
     * file for each clip, and keeps the previous path if creating one fails.
     */
    String tempImage = FileUtils.FOLDER_PHONE_PATH +  "test.png";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoPaths = new ArrayList<>();
        mFfmpegModels = new ArrayList<>();
        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1008 must match the request code passed to goToGalleryMultiple in onHighlightClick;
        // cancelled picks and other requests are ignored.
        if (requestCode == 1008 && resultCode == RESULT_OK && data != null) {
            DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false);
            // Clearing here stops a second pick from adding to the first pick's paths, models or
            // total.
            mVideoPaths.clear();
            mFfmpegModels.clear();
            duration = 0;
            // Multi-select results arrive as ClipData, while a single pick may set only getData,
            // which the else branch handles.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        String filePath = Utility.getRealPathFromURI(this, uri);
                        // URIs that resolve to a blank path are dropped silently; the error dialog
                        // appears only when none of them resolve.
                        if (StringUtils.isNotBlank(filePath)) {
                            mVideoPaths.add(filePath);
                        }
                    }
                }
            } else {
                Uri beam = data.getData();
                if (beam != null) {
                    String filePath = Utility.getRealPathFromURI(this, beam);
                    if (StringUtils.isNotBlank(filePath)) {
                        mVideoPaths.add(filePath);
                    }
                }
            }
            if (mVideoPaths.size() == 0) {
                invalidVideo();
            } else {
                loadFFMpegBinary();
            }
        }

    }

    public void onHighlightClick(View view) {
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel", FirebaseUtility
                .HighlightReelValue.CreateNew.name());
        Toast.makeText(this, getString(R.string.highlight_long_press_multiple), Toast.LENGTH_LONG).show();
        ActivityUtils.goToGalleryMultiple(this, 1008);
    }

    private void invalidVideo() {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(this, getString(R.string.video_invalid_title), getString(R.string.unable_retrieve));
    }

    private void invalidVideoOrientation() {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(this, getString(R.string.video_invalid_title), getString(R.string
                .video_invalid_msg_orientation));
    }

    private void invalidVideoResolution() {
        DialogUtils.dismissProgressDialog();
        DialogUtils.showDialog(this, getString(R.string.video_invalid_title), getString(R.string
                .video_invalid_resolution));
    }


    //***********************************************************************************
    //****************************** FFMPEG START ***************************************
    //*********************************************************************************
    private void loadFFMpegBinary() {
        // The FFmpeg instance is created once and reused, but loadBinary is requested on every
        // pick. A failed load or a thrown exception ends with the invalid-video dialog, which also
        // dismisses the progress dialog.
        try {
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(this);

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    invalidVideo();
                }

                @Override
                public void onSuccess() {
                    startFetch(0);
                }
            });
        } catch (Exception e) {
            invalidVideo();
        }
    }

    private void startFetch(int index) {
        // Reaching the list size means every path produced an accepted model, because any
        // rejection stops the chain before this call.
        if (index == mVideoPaths.size()) {
            // A total of exactly 30 fails: clips of 12 and 18 sum to 30 and get the limit dialog,
            // while 12 and 19 sum to 31 and continue. A total above 30 also means at least one
            // model was added, so get(0) below has an element.
            if (duration > 30) {
                // Models are reordered by getDate before serialising, so the following screens see
                // them in that order rather than pick order.
                Collections.sort(mFfmpegModels, (o1, o2) -> (int) (o1.getDate() - o2.getDate()));
                String toJson = new Gson().toJson(mFfmpegModels);

                boolean hasInvalid = hasInvalidAudio();
                DialogUtils.dismissProgressDialog();
                Intent intent = new Intent(this, MultipleLengthActivity.class);
                intent.putExtra("multiple_videos_selected", toJson);
                // The mono flag is taken from the first model after sorting only.
                intent.putExtra("video_mono", mFfmpegModels.get(0).isMono());
                intent.putExtra("has_invalid_audio", hasInvalid);
                intent.putExtra("video_duration", duration);
                startActivity(intent);
            } else {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showDialog(this, getString(R.string.video_limit_title), getString(R.string.video_limit_msg));
            }
        } else
            fetchVideoInfo(index);
    }

    private void fetchVideoInfo(int index) {
        try {
            // Each clip gets a new temp file, and FFmpeg's -y flag lets it overwrite the empty
            // file that createTempFile already made.
            File temp = File.createTempFile("test", ".png", getCacheDir());
            tempImage = temp.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Grabs a single frame at time zero. The frame file is deleted in both callbacks, and the
        // clip's details come back in the model.
        String[] complexCommand = {"-i", mVideoPaths.get(index), "-ss", "00:00:00", "-vframes", "1", "-y", tempImage};
        VideoUtils.executeFFMPEGCommand(complexCommand, ffmpeg, new FfmpegListener() {

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onDone(FfmpegModel model) {
                FileUtils.deleteCacheFile(tempImage);

                // Square and portrait clips are rejected: width 1080 with height 1920 fails here,
                // and so does 1080 by 1080.
                if (model.getHeight() == model.getWidth() || model.getHeight() > model.getWidth()) {
                    invalidVideoOrientation();
                    return;
                }

                // Width must reach 1280 and height 720: 1920x1080 and 1280x720 pass, 854x480
                // fails.
                if (model.getHeight() < 720 || model.getWidth() < 1280) {
                    invalidVideoResolution();
                    return;
                }

                // Only accepted clips add to the total and the list; the next index is then
                // checked from inside this callback.
                duration = duration + model.getDurationInt();
                mFfmpegModels.add(model);
                startFetch(index + 1);
            }

            @Override
            public void onFailure() {
                // A failed run skips the remaining clips, and models already collected stay until
                // the next pick clears them.
                FileUtils.deleteCacheFile(tempImage);
                invalidVideo();
            }
        });
    }

    //check if all videos have the same mono/stereo
    @SuppressWarnings("unused")
    private boolean areAllSame() {
        // Compares every model's isMono with the first one's; an empty or single-model list
        // returns true.
        boolean mono = false;
        int index = 0;
        for (FfmpegModel videos : mFfmpegModels) {
            if (index == 0) {
                mono = videos.isMono();
            } else {
                if (mono != videos.isMono())
                    return false;
            }
            index++;
        }
        return true;
    }

    /**
     * Returns true as soon as any model reports isAudioValid false, and false for an empty list.
     * The result is forwarded as has_invalid_audio.
     */
    private boolean hasInvalidAudio() {
        boolean invalid = false;
        for (FfmpegModel videos : mFfmpegModels) {
            if (!videos.isAudioValid()) {
                invalid = true;
                break;
            }
        }
        return invalid;
    }

    //***********************************************************************************
    //****************************** FFMPEG END ***************************************
    //*********************************************************************************

}
