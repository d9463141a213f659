/*
 * Plays one video named by the "file_model" intent extra, then fills in duration, resolution with
 * frame rate, and size once GetVideoInfoTask returns, and offers share and delete buttons.
 * Rotation switches between a portrait layout with title, buttons and toolbar and a landscape
 * layout where the player fills the screen; in landscape, back returns to portrait instead of
 * closing. Values.onEdit is true from onCreate until onDestroy. Delete removes the file through
 * Utility.documentFile for SD card files or through FileUtils otherwise, flags the saved list
 * fragment to reload, sets RESULT_OK and then calls onBackPressed.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.utils.VideoUtils;

public class VideoPlayActivity extends BaseActivity
        implements View.OnClickListener, GetVideoInfoTask.GetVideoInfoListener {

    private VideoPlayerView mVideoView;

    private TextView mNameTextView, mTimeTextView, mSizeTextView, mRateTextView;
    private LinearLayout mBtnLayout, mShareLayout, mDeleteLayout;

    private FileInfoModel fileModel;

    /**
     * Only when true does a successful delete flag VideoListSavedFragment to reload.
     */
    private boolean fromSavedVideoList = false;
    /**
     * Passed to the share call; it becomes null when the intent has no "highlight_reel_title"
     * extra.
     */
    private String mHighlightReelTitle = "";
    /**
     * Holds the share button width in pixels, which updateViews also uses as the height of the
     * button rows.
     */
    private int screenItemsSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Installs a VmPolicy built with no settings, replacing the VM policy that was in place
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Values.onEdit = true;
        // initData must run first, because initialize reads the fileModel that it sets.
        initData();
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces portrait on resume; getScreenOrientation returns LANDSCAPE only for one of the
        // two sideways rotations, so reverse landscape is left as it is.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        Values.onEdit = false;
        // Null when initialize returned early without a file model.
        if (mVideoView != null) {
            mVideoView.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape the player is stopped, the same path is loaded again and the screen rotates
        // back, so the activity stays open.
        if (mVideoView != null && getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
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
        // Skips layout changes when initialize returned before binding the views.
        if (mVideoView == null)
            return;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitViews();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeViews();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent lacks the extra, fileModel stays null and initialize closes the
            // screen.
            fileModel = (FileInfoModel) intent.getSerializableExtra("file_model");
            fromSavedVideoList = intent.getBooleanExtra("from_video_list", false);
            mHighlightReelTitle = intent.getStringExtra("highlight_reel_title");
        }
    }

    private void initialize() {
        // Without a file model the screen closes after a toast. The views and listeners are left
        // unset.
        if (fileModel == null) {
            Toast.makeText(this, getString(R.string.exception), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initToolbar(false, getString(R.string.toolbar_play_video), R.drawable.ico_back);

        mVideoView = (VideoPlayerView) findViewById(R.id.play_videoView);
        mVideoView.setParentActivity(this);
        // The player receives the host activity before a path is set on it.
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
        // Runs in the background; its result arrives in onGetVideoInfoComplete, which needs the
        // text views bound just above.
        new GetVideoInfoTask(fileModel.mFilePath, this).execute();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sizes are applied on focus because view widths are still zero before the first
            // layout pass.
            updateViews();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_share_container:
                // For USB files both buttons do nothing, and no event is logged.
                if (fileModel.isUSB) {
                    return;
                }
                FirebaseUtility.getInstance(this).logAndroidEvent("video_play",
                        FirebaseUtility.VideoPlayValue.ShareVideo.name());
                // The highlight reel title may be null here when the intent carried none.
                Utility.filteredShare(fileModel.mFilePath, mHighlightReelTitle, this);
                break;
            case R.id.play_delete_container:
                if (fileModel.isUSB) {
                    return;
                }
                FirebaseUtility.getInstance(this).logAndroidEvent("video_play",
                        FirebaseUtility.VideoPlayValue.DeleteVideo.name());
                showDeleteConfirmation();
                break;
        }
    }


    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        // With no info, the three text views keep whatever text the layout gave them.
        if (videoItem == null) {
            return;
        }
        // The duration is formatted into the R.string.seconds template.
        String timeText = getResources()
                .getString(R.string.seconds, videoItem.getDuration());
        mTimeTextView.setText(timeText);
        // Show resolutions by their height (720/1080) instead of their width
        String rateText = getResources()
                .getString(R.string.resolution_fps, videoItem.getResolution(), videoItem.getFrameRate())
                .replace("1280", "720").replace("1920", "1080");
        mRateTextView.setText(rateText);
        // The raw size is turned into display text by VideoUtils.convertVideoSize.
        String sizeText = VideoUtils.convertVideoSize(this, videoItem.getSize());
        mSizeTextView.setText(sizeText);
    }

    public void showDeleteConfirmation() {
        // Only the positive button acts; cancelling just closes the dialog.
        DialogUtils.showDialog(this,
                getString(R.string.delete_video),
                getString(R.string.video_delete_confirmation),
                getString(R.string.delete),
                getString(R.string.cancel),
                null,
                new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        deleteVideo();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
    }

    private void deleteVideo() {
        // SD card files are deleted through the DocumentFile stored by the list click; if it is
        // null, no toast or result is set, but onBackPressed below still runs.
        if (fileModel.mSavedInSDCard) {
            if (Utility.documentFile != null) {
                if (Utility.documentFile.delete()) {
                    Toast.makeText(this, getString(R.string.delete_video_success), Toast.LENGTH_SHORT).show();
                    // The fragment reloads on its next onResume, which comes after this screen
                    // closes.
                    if (fromSavedVideoList && VideoListSavedFragment.videoListSavedFragment != null) {
                        VideoListSavedFragment.videoListSavedFragment.videoDeleted = true;
                    }

                    // RESULT_OK goes back to the activity that started this screen with request
                    // code 8181.
                    setResult(RESULT_OK, new Intent());
                } else {
                    Toast.makeText(this, getString(R.string.exception), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // For other files the path is deleted and then passed to VideoUtils.scanMediaFile, but
            // only when the delete succeeded.
            if (FileUtils.deleteCacheFile(fileModel.mFilePath)) {
                VideoUtils.scanMediaFile(this, fileModel.mFilePath);
                Toast.makeText(this, getString(R.string.delete_video_success), Toast.LENGTH_SHORT).show();
                if (fromSavedVideoList && VideoListSavedFragment.videoListSavedFragment != null) {
                    VideoListSavedFragment.videoListSavedFragment.videoDeleted = true;
                }
                setResult(RESULT_OK, new Intent());
            } else {
                Toast.makeText(this, getString(R.string.exception), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on success and on failure; in portrait it closes the screen, in landscape it only
        // rotates back.
        onBackPressed();
    }

    private void showPortraitViews() {
        mNameTextView.setVisibility(View.VISIBLE);
        mShareLayout.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        // The portrait player has a fixed height of 200 dp with 16 dp margins above and below,
        // each converted to pixels by PixelUtils.dpToPx.
        int heightInDp = 200;
        int heightInPixel = PixelUtils.dpToPx(this, heightInDp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPixel);
        params.topMargin = PixelUtils.dpToPx(this, 16);
        params.bottomMargin = PixelUtils.dpToPx(this, 16);
        mVideoView.setLayoutParams(params);
    }

    private void showLandscapeViews() {
        mNameTextView.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.GONE);
        mDeleteLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        // New params fill the parent in both directions, dropping the portrait margins along with
        // the fixed height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        mVideoView.setLayoutParams(params);
    }

    public void updateViews() {
        if (mShareLayout == null)
            return;
        // The buttons are made square: if the share container is 240 px wide, the button row and
        // both containers get a height of 240 px.
        screenItemsSize = mShareLayout.getWidth();
        // Width is zero before layout, so nothing is resized until a later focus change.
        if (screenItemsSize == 0)
            return;
        mBtnLayout.setLayoutParams(getLayoutParams(mBtnLayout));
        mShareLayout.setLayoutParams(getLayoutParams(mShareLayout));
        mDeleteLayout.setLayoutParams(getLayoutParams(mDeleteLayout));
    }

    private ViewGroup.LayoutParams getLayoutParams(ViewGroup container) {
        // Changes the container's own params object in place and returns it, so setLayoutParams
        // gets the same object back and the view is laid out again.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = screenItemsSize;
        return params;
    }

    // Maps the display rotation to an ActivityInfo orientation, taking the device's natural orientation into account
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // A device is natural-portrait when it is tall at rotation 0 or 180, or wide at 90 or 270;
        // a phone turned sideways (rotation 90, 2000 px wide by 1000 px tall) takes this branch
        // and maps to LANDSCAPE.
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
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
                    break;
            }
        } else {
            // Natural-landscape devices map the other way: a tablet at rotation 0 that is wider
            // than tall is LANDSCAPE, and at rotation 90 it is PORTRAIT.
            switch (rotation) {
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
                    break;
            }
        }
        return orientation;
    }
}
