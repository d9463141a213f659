/*
 * Plays one video file passed in the file_model intent extra, shows its name, duration, size and
 * resolution, and offers share and delete. onCreate reads the extras before initialize binds the
 * views, starts playback and launches an info task whose callback fills the detail texts.
 * Orientation is handled by hand: portrait shows title, toolbar and buttons around a fixed-height
 * player, landscape hides them for a full-size player, and back in landscape returns to portrait
 * instead of leaving. A successful delete flags the saved-video list for reload when the player
 * was opened from it.
 */
package com.callelia.cycliqplus2.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.models.FileInfoModel;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.tasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.widget.VideoPlayerView;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, GetVideoInfoTask.GetVideoInfoListener {

    private FileInfoModel                       fileModel;
    private TextView                            mTimeTextView;
    private TextView                            mSizeTextView;
    private TextView                            mRateTextView;
    private VideoPlayerView                     mVideoView;
    private TextView                            mNameTextView;
    private LinearLayout                        mBtnLayout;
    private LinearLayout                        mShareLayout;
    private LinearLayout                        mDeleteLayout;
    /**
     * Taken from the from_video_list extra; only when true does a delete mark the saved list for
     * reload.
     */
    private boolean                             fromSavedVideoList = false;
    private String                              mHighlightReelTitle = "";
    /**
     * Height given to the button areas, taken from the share area's measured width so they come
     * out square; zero until layout has run.
     */
    private int                                 screenItemsSize = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections enabled, replacing any earlier one.
        StrictMode.setVmPolicy(builder.build());

        // Raised for this activity's lifetime and lowered again in onDestroy.
        Values.onEdit = true;

        // initData must run first because initialize reads fileModel and closes the screen when it
        // is null.
        initData();
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only SCREEN_ORIENTATION_LANDSCAPE triggers this, so a reverse-landscape rotation is left
        // as it is.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is only paused here when the activity leaves the foreground; onDestroy is where
        // it is stopped.
        if (mVideoView.isPlaying())
            mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Values.onEdit = false;
        // mVideoView stays null when initialize returned early for lack of a file model.
        if (mVideoView != null)
            mVideoView.stop();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen: playback stops, the same file is reloaded and the
        // screen rotates to portrait while the activity stays open; reverse landscape reports
        // another value and leaves as portrait does.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            mVideoView.stop();
            mVideoView.clearAnimation();
            mVideoView.setVideoPath(fileModel.mFilePath, true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Square or undefined orientations change nothing here.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            showPortraitViews();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            showLandscapeViews();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            fileModel = (FileInfoModel) intent.getSerializableExtra("file_model");
            fromSavedVideoList = intent.getBooleanExtra("from_video_list", false);
            // getStringExtra gives null when the extra is absent, so the title passed to sharing
            // may be null rather than the empty default.
            mHighlightReelTitle = intent.getStringExtra("highlight_reel_title");
        }
    }

    private void initialize() {
        // Without a file model the screen closes with a toast; no views are bound and no info task
        // starts.
        if (fileModel == null) {
            Toast.makeText(
                    this,
                    getString(R.string.exception),
                    Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        initToolbar(false, getString(R.string.toolbar_play_video), R.drawable.ico_back);
        mVideoView = (VideoPlayerView) findViewById(R.id.play_videoView);
        mVideoView.setParentActivity(this);
        mVideoView.setVideoPath(fileModel.mFilePath, true);

        mNameTextView = (TextView) findViewById(R.id.play_title);
        mNameTextView.setText(fileModel.mFileName);

        mTimeTextView = (TextView) findViewById(R.id.play_textTime);
        mSizeTextView = (TextView) findViewById(R.id.play_textSize);
        mRateTextView = (TextView) findViewById(R.id.play_textRez);

        mBtnLayout = (LinearLayout) findViewById(R.id.play_btn_container);
        mShareLayout = (LinearLayout) findViewById(R.id.play_share_container);
        mDeleteLayout = (LinearLayout) findViewById(R.id.play_delete_container);

        mShareLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);

        // The task calls onGetVideoInfoComplete with the file's details, which fill the three
        // detail text views.
        new GetVideoInfoTask(fileModel.mFilePath, this).execute();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Runs on focus because the share area's width is known only after layout; before that
            // updateViews skips the resize.
            updateViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_share_container:
                FirebaseUtility.getInstance(this).logAndroidEvent("video_play", FirebaseUtility.VideoPlayValue.ShareVideo.name());
                // Shares the file path together with the reel title read from the intent.
                Utility.filteredShare(fileModel.mFilePath, mHighlightReelTitle, this);
                break;
            case R.id.play_delete_container:
                // The event is logged on the click, before the user confirms or cancels.
                FirebaseUtility.getInstance(this).logAndroidEvent("video_play", FirebaseUtility.VideoPlayValue.DeleteVideo.name());
                showDeleteConfirmation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        // With no info, the detail texts keep whatever the layout gave them.
        if (videoItem == null) return;

        String time = getResources().getString(R.string.seconds, videoItem.getDuration());
        mTimeTextView.setText(time);
        String size = VideoUtils.convertVideoSize(this, videoItem.getSize());
        mSizeTextView.setText(size);
        String string = getResources().getString(R.string.resolution_fps, videoItem.getResolution(), videoItem.getFrameRate());
        // String.replace swaps every occurrence in the whole formatted text, frame rate included,
        // so any 1920 becomes 1080; the two swaps cannot affect each other, since neither result
        // contains the other's search text.
        string = string.replace("1280", "720");
        string = string.replace("1920", "1080");

        mRateTextView.setText(string);
    }

    public void showDeleteConfirmation(){
        DialogUtils.showDialog(
                this,
                getString(R.string.delete_video),
                getString(R.string.video_delete_confirmation),
                getString(R.string.delete),
                getString(R.string.cancel),
                new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        deleteVideo();
                    }

                    // Cancel closes the dialog with nothing deleted.
                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }

    private void deleteVideo() {
        // SD-card files are deleted through the document file stored by the list click; if none is
        // stored, nothing is deleted and no toast shows, but the screen still goes back.
        if (fileModel.mSavedInSDCard) {
            if (Utility.documentFile != null) {
                if (Utility.documentFile.delete()) {
                    Toast.makeText(
                            this,
                            getString(R.string.delete_video_success),
                            Toast.LENGTH_SHORT)
                            .show();
                    // Flagged only when opened from the saved list and that fragment still exists;
                    // it then reloads in its onResume.
                    if (fromSavedVideoList && VideoListSavedFragment.videoListSavedFragment != null)
                        VideoListSavedFragment.videoListSavedFragment.videoDeleted = true;
                } else {
                    Toast.makeText(
                            this,
                            getString(R.string.exception),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            // The media scan runs only after the delete by path has succeeded.
            if (FileUtils.deleteCacheFile(fileModel.mFilePath)) {
                VideoUtils.scanMediaFile(this, fileModel.mFilePath);
                Toast.makeText(
                        this,
                        getString(R.string.delete_video_success),
                        Toast.LENGTH_SHORT)
                        .show();
                if (fromSavedVideoList && VideoListSavedFragment.videoListSavedFragment != null)
                    VideoListSavedFragment.videoListSavedFragment.videoDeleted = true;
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.exception),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Runs after success and failure alike: in portrait the player closes, in landscape it
        // reloads and rotates back to portrait.
        onBackPressed();
    }

    private void showPortraitViews(){
        mNameTextView.setVisibility(View.VISIBLE);
        mShareLayout.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);

        // Fixed 200 dp player with 16 dp above and below, replacing the match-parent params set
        // for landscape.
        int height = PixelUtils.dpToPx(this, 200);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.topMargin = PixelUtils.dpToPx(this, 16);
        layoutParams.bottomMargin = PixelUtils.dpToPx(this, 16);
        mVideoView.setLayoutParams(layoutParams);
    }

    private void showLandscapeViews(){
        mNameTextView.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.GONE);
        mDeleteLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);

        // The player fills its parent once the title, buttons and toolbar are gone.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(layoutParams);
    }

    public void updateViews() {
        // For example, a share area laid out 300 px wide makes the button row and the share and
        // delete areas each 300 px tall.
        screenItemsSize = mShareLayout.getWidth();
        if (screenItemsSize != 0) {
            mBtnLayout.setLayoutParams(getLayoutParams(mBtnLayout));
            mShareLayout.setLayoutParams(getLayoutParams(mShareLayout));
            mDeleteLayout.setLayoutParams(getLayoutParams(mDeleteLayout));
        }
    }

    /**
     * Changes the view's existing params in place and returns that same object; the caller's
     * setLayoutParams makes the view apply the new height.
     */
    private ViewGroup.LayoutParams getLayoutParams(ViewGroup linearLayout) {
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = screenItemsSize;
        return params;
    }

    /**
     * @return the ActivityInfo screen orientation matching the current display rotation
     */
    private int getScreenOrientation(){
        // Natural orientation is judged from rotation and aspect: a natural-portrait phone at
        // ROTATION_90 reports width above height, takes the first branch and yields
        // SCREEN_ORIENTATION_LANDSCAPE, while a natural-landscape tablet at ROTATION_0, also wider
        // than tall, takes the second branch and yields the same value.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

}
