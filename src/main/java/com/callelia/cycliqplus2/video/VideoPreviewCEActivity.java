/*
 * Lets the user choose a time range of a video, switch Strava metric and route-map overlays on or
 * off, and then export the result to VideoSaveActivity. The setup path runs onCreate, then
 * loadFFMpegBinary, then GetVideoInfoTask, then onGetVideoInfoComplete. From there, seek-bar frame
 * extraction and fetchVideoCreateDate run side by side, and doneInitialize waits for both.
 * Pressing next runs checkVideo, then cropVideo when the range is shorter than the video, then
 * prepareMapData, a capturePerSecond/takeSnapshot loop, prepareStravaData and gotoSaveActivity.
 * These steps share mVideoItem, the positions and mapBitmaps lists, secs and the cancelled flag.
 * Progress is shown by posting numbered messages to MyHandler.
 */
package com.callelia.cycliqplus2.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.adapters.DeviceAdapter;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.TooltipView;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.OnlineStravaListener;
import com.callelia.cycliqplus2.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.models.AvatarData;
import com.callelia.cycliqplus2.models.AvatarItem;
import com.callelia.cycliqplus2.models.CalleliaDeviceModel;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.tasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.tasks.MakeOverlayTask;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.MapImageUtils;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.widget.StravaOverlayNew;
import com.callelia.cycliqplus2.widget.TramlineOverlay;
import com.callelia.cycliqplus2.widget.VideoPlayerView;
import com.callelia.cycliqplus2.widget.VideoSeekBar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import timber.log.Timber;

/**
 * Acts as its own listener for the overlay toggles, the next and cancel clicks, the Strava long
 * press, tooltip closing and the video-info result.
 */
public class VideoPreviewCEActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        GetVideoInfoTask.GetVideoInfoListener, View.OnClickListener, View.OnLongClickListener,
        TooltipView.TooltipViewListener {

    /**
     * Null until onGetVideoInfoComplete builds it. After that it carries the selected range, the
     * overlay flags and the Strava data, and it is handed to the save screen through the shared
     * pool.
     */
    VideoItem mVideoItem;
    private ToggleButton mStravaToggle, mMapToggle;
    private ImageView mStravaImg, mMapImg, mBlurCover, mStravaInfo, mMapInfo, mapViewImage, mBlurBgImg;
    /**
     * Bounds of the selected range in seconds, within 0..duration, written by updateSeekBar and by
     * the seek-bar range listener.
     */
    private int mVideoMinValue, mVideoMaxValue;
    private String mVideoPath;
    private LinearLayout mSelectDeviceLayout;
    private TextView mPreviewText;
    private final String TAG = VideoPreviewCEActivity.class.getSimpleName();
    private VideoPlayerView mVideoView;
    private VideoSeekBar mVideoSeekBar;
    private TramlineOverlay mTramlineCover;
    private StravaOverlayNew mStravaCover;
    private OverlaySharedPrefUtility overlaySharedPrefUtility;
    private MapboxMap map;
    private MapView mapView;
    /**
     * Start of the route; initPathAndPoints replaces it. getPosition uses it as the fallback for
     * malformed entries, and capturePerSecond centres the camera on it for seconds with no
     * position.
     */
    public Point origin = Point.fromLngLat(121.014155, 14.467316);
    private MakeOverlayTask makeOverlayTask;
    /**
     * End of the route, set by initPathAndPoints and marked by asyncMap.
     */
    public Point destination = Point.fromLngLat(121.031154, 14.459005);
    /**
     * One entry per second of the exported clip, filled by prepareMapData, with null where no
     * position was found. Index i lines up with mapBitmaps index i.
     */
    private ArrayList<Point> positions = new ArrayList<>();
    /**
     * Map snapshots appended in second order by takeSnapshot and given to MakeOverlayTask.
     */
    private ArrayList<Bitmap> mapBitmaps = new ArrayList<>();
    private FFmpeg ffmpeg;
    /**
     * Length of the clip being exported, in whole seconds, read from file metadata. It bounds the
     * snapshot loop and is the divisor for map progress.
     */
    private long secs;
    private TooltipView mTooltipView;
    //Blur
    private RelativeLayout mBlurLayout;
    private TextView mBlurStatus, mBlurProgressPercentText;
    private ProgressBar mBlurProgressBar;
    /**
     * doneInitialize needs both fetchDateDone and seekbarInitDone to be true. isVideoValid takes
     * the FFmpeg render result and chooses the preview footnote text.
     */
    private boolean fetchDateDone = false, seekbarInitDone = false, isVideoValid = true;
    private boolean withCrop = false;
    /**
     * Name of the cropped output file inside FileUtils.FOLDER_PHONE_PATH, built from the current
     * time in milliseconds. cancelDownload deletes it.
     */
    private String savedFileName;
    /**
     * Set by cancelDownload and read by capturePerSecond before each snapshot. checkVideo resets
     * it when a new export starts.
     */
    private boolean cancelled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_ce);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewVideo.name());
        // Stays true while this screen edits. finishEditActivity and the failed video-info path
        // set it back to false.
        Values.onEdit = true;
        overlaySharedPrefUtility = OverlaySharedPrefUtility.getInstance(VideoPreviewCEActivity.this);
        // This dialog closes in doneInitialize once setup finishes, or in onGetVideoInfoComplete
        // when the video cannot be read.
        DialogUtils.showProgressDialog(this, getString(R.string.preparing_video), true);
        // Views must be bound before the path is checked, because onResume uses mapView and
        // mVideoView without null checks.
        initialize(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("selected_video_path");
            if (StringUtils.isNotBlank(mVideoPath)) {
                // FFmpeg must be loaded before any command runs. Its success callback starts
                // reading the video info.
                loadFFMpegBinary();
            } else {
                finishEditActivity();
            }
        } else {
            finishEditActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change to the tooltip setting elsewhere takes effect when the
        // user comes back.
        boolean toolTipON = new SharedPrefUtility(this).isTooltipON();
        findViewById(R.id.preview_strava_info).setVisibility(toolTipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_tramline_info).setVisibility(toolTipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_map_info).setVisibility(toolTipON ? View.VISIBLE : View.GONE);

        // Mapbox needs the host's lifecycle calls forwarded to the MapView. The same applies in
        // onPause, onSaveInstanceState, onDestroy and onLowMemory.
        mapView.onResume();
        if (StringUtils.isNotBlank(mVideoPath)) {
            // onPause stops the player, so the path is set and prepared again on each resume. A
            // blank path closes the screen.
            mVideoView.setVideoPath(mVideoPath, true);
            mVideoView.prepare();
        } else {
            finishEditActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (mVideoView != null) mVideoView.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stop();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Binds the views and hides the seek bar, overlays, blur and device picker until the video
     * data is ready. It also fills the device list.
     */
    private void initialize(Bundle savedInstanceState) {
        initToolbar(false, getString(R.string.preview_mode), R.drawable.ico_back);
        mTooltipView = (TooltipView) findViewById(R.id.preview_tooltip_view);
        mTooltipView.setVisibility(View.GONE);
        mStravaToggle = (ToggleButton) findViewById(R.id.preview_strava_toggle);
        mMapToggle = (ToggleButton) findViewById(R.id.preview_map_toggle);
        mStravaImg = (ImageView) findViewById(R.id.preview_strava_img);
        mMapImg = (ImageView) findViewById(R.id.preview_map_img);
        mStravaInfo = (ImageView) findViewById(R.id.preview_strava_info);
        mMapInfo = (ImageView) findViewById(R.id.preview_map_info);
        mStravaToggle.setOnCheckedChangeListener(this);
        mMapToggle.setOnCheckedChangeListener(this);
        mStravaToggle.setOnLongClickListener(this);

        try {
            int width = MainApplication.getInstance().getScreenWidth();
            RelativeLayout layoutVideo = (RelativeLayout) findViewById(R.id.layoutVideo);
            ViewGroup.LayoutParams params = layoutVideo.getLayoutParams();
            params.width = width;
            // Keeps a 440:240 frame scaled to the screen width. For example, width 1080 gives 1080
            // / 440 × 240 = 589.09, which becomes 589 px high.
            params.height = (int) ((width * 1.0f / 440) * 240);
            layoutVideo.setLayoutParams(params);
        } catch (Exception e) {
            onBackPressed();
            Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }

        mVideoView = (VideoPlayerView) findViewById(R.id.preview_videoView);
        mVideoSeekBar = (VideoSeekBar) findViewById(R.id.preview_seekBar);
        mVideoSeekBar.setVisibility(View.GONE);
        mTramlineCover = (TramlineOverlay) findViewById(R.id.preview_tramlineCover);
        mTramlineCover.setVisibility(View.GONE);
        mStravaCover = (StravaOverlayNew) findViewById(R.id.preview_stravaCover);
        // The metric panel stays hidden until the Strava overlay is switched on;
        // setStravaViewVisibility then shows it.
        mStravaCover.hideMetricView();
        mBlurCover = (ImageView) findViewById(R.id.preview_blur_cover);
        mBlurBgImg = (ImageView) findViewById(R.id.preview_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
        // showBlurImg acts only when the background image is GONE, so starting hidden lets the
        // first call capture a blur.
        hideBlurImg();
        mSelectDeviceLayout = (LinearLayout) findViewById(R.id.preview_blur_select_device);
        mSelectDeviceLayout.setVisibility(View.GONE);
        mPreviewText = (TextView) findViewById(R.id.preview_msg);
        mPreviewText.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.preview_next)).setOnClickListener(this);
        mapViewImage = (ImageView) findViewById(R.id.preview_mapViewImage);
        mapViewImage.setVisibility(View.GONE);
        mapView = (MapView) findViewById(R.id.mapViewCover);
        // The MapView has to receive onCreate with the saved state before getMapAsync is called on
        // it in asyncMap.
        mapView.onCreate(savedInstanceState);
        mBlurLayout = (RelativeLayout) findViewById(R.id.preview_blur_download);
        mBlurLayout.setVisibility(View.GONE);
        ImageView mCloseView = (ImageView) findViewById(R.id.blurView_close);
        mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
        mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
        TextView mDismissText = (TextView) findViewById(R.id.blurView_btnText);
        mCloseView.setOnClickListener(this);
        mDismissText.setOnClickListener(this);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.preview_recyclerView);
        // The device adapter gets this activity and the Preview screen type. doneInitialize makes
        // the list visible later.
        runOnUiThread(() -> {
            LinearLayoutManager llm = new LinearLayoutManager(VideoPreviewCEActivity.this);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            List<CalleliaDeviceModel> deviceList = Utility.getDeviceList(false);
            RecyclerView.Adapter adapter = new DeviceAdapter(VideoPreviewCEActivity.this, deviceList, DeviceAdapter.ScreenType.Preview);
            recyclerView.setAdapter(adapter);
        });
    }

    /**
     * Loads the FFmpeg binary, reusing a single instance. A failure callback or a thrown exception
     * closes the screen. Success starts GetVideoInfoTask, which reports back through
     * onGetVideoInfoComplete.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    finishEditActivity();
                }

                @Override
                public void onSuccess() {
                    new GetVideoInfoTask(mVideoPath, VideoPreviewCEActivity.this).execute();
                }
            });
        } catch (Exception e) {
            finishEditActivity();
        }
    }

    /**
     * Common exit for setup failures: clears the editing flag, finishes, and shows the "unable to
     * retrieve" toast.
     */
    private void finishEditActivity() {
        Values.onEdit = false;
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs from onCheckedChanged. If the toggle is turned on but no Strava activity is attached
     * yet, it turns itself back off and calls checkStrava, which turns it on again when data
     * arrives. That setChecked(false) triggers onCheckedChanged again and runs the off branch
     * here.
     */
    private void stravaClicked() {
        if (mStravaToggle.isChecked()) {
            mStravaInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_white);
            if (mVideoItem != null && mVideoItem.getAvatarItem() == null) {
                mStravaToggle.setChecked(false);
                mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
                checkStrava(true);
            } else {
                // If mVideoItem is still null, updateStravaView returns at once, so the toggle has
                // no effect before setup.
                updateStravaView(true, false);
            }
        } else {
            updateStravaView(false, false);
            mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
        }
    }

    /**
     * Same flow as stravaClicked, for the route-map toggle; checkStrava(false) sends the result to
     * updateMapView.
     */
    private void mapClicked() {
        if (mMapToggle.isChecked()) {
            mMapInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mMapImg.setImageResource(R.drawable.ico_map_edit_white);
            if (mVideoItem != null && mVideoItem.getAvatarItem() == null) {
                mMapToggle.setChecked(false);
                mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
                checkStrava(false);
            } else {
                updateMapView(true, false);
            }
        } else {
            updateMapView(false, false);
            mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
        }
    }

    /**
     * Stops whatever export step is running. It kills FFmpeg, cancels the overlay task, hides the
     * progress panel, deletes the cropped file and clears cached watermark images. Any exception
     * is printed and otherwise ignored.
     */
    private void cancelDownload() {
        try {
            cancelled = true;
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
            }
            if (makeOverlayTask != null && mVideoItem != null) {
                makeOverlayTask.cancel(true);
                // cropVideo saved the source path in HdVideoPath before pointing url at the
                // cropped file, so this restores the source for the next attempt.
                mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            }
            //dismiss downloading
            Message msg = getHandler().obtainMessage();
            msg.what = 0;
            getHandler().sendMessage(msg);
            File file = new File(FileUtils.FOLDER_PHONE_PATH + savedFileName);
            boolean success = file.delete();
            Timber.e("Cancelled success = %s", success);
            FileUtils.deleteCachedWaterMarkImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen range and the selected metrics on the item, then crops only when needed.
     * For example, with a 60 s video, range 0–60 skips cropping, while range 10–25 calls
     * cropVideo.
     */
    private void checkVideo() {
        cancelled = false;
        mVideoItem.setSubvideoStratTime(mVideoMinValue);
        mVideoItem.setSubvideoEndTime(mVideoMaxValue);
        setAvatarItemMetrics(mVideoItem.getAvatarItem());
        int subVideoDuration = mVideoMaxValue - mVideoMinValue;
        if (mVideoItem.getDuration() == subVideoDuration) {
            withCrop = false;
            // Without a crop, the HD path and the working url are the same file, so restoring
            // after a cancel is harmless.
            mVideoItem.setHdVideoPath(mVideoItem.getUrl());
            prepareMapData();
        } else {
            cropVideo();
        }
    }

    /**
     * Runs only when no FFmpeg command is active; otherwise it shows the "video saving" toast. The
     * selected seconds are written to a new file named after the current time.
     */
    private void cropVideo() {
        if (!ffmpeg.isFFmpegCommandRunning()) {
            withCrop = true;
            savedFileName = System.currentTimeMillis() + ".mp4";
            VideoUtils.cutVideoViaFFMPEG(ffmpeg, mVideoItem.getUrl(), FileUtils.FOLDER_PHONE_PATH + savedFileName, mVideoMinValue, mVideoMaxValue, new VideoEditListener() {
                @Override
                public void onDone(String outputPath) {
                    if (StringUtils.isNotBlank(savedFileName)) {
                        mVideoItem.setFileName(savedFileName);
                        // The order matters: the source path is saved as HdVideoPath before url is
                        // replaced by the cropped file, which prepareMapData then reads for its
                        // duration.
                        mVideoItem.setHdVideoPath(mVideoItem.getUrl());
                        mVideoItem.setUrl(FileUtils.FOLDER_PHONE_PATH + savedFileName);
                        prepareMapData();
                    }
                }

                @Override
                public void onProgress(String progress) {
                    if (StringUtils.isNotBlank(progress)) {
                        // Progress is read as hours:minutes:seconds of output written so far. For
                        // example, "00:00:07.5" for a 15 s range gives 7.5 / 15 × 100 = 50%.
                        String[] timeArray = progress.split(":");
                        int totalDuration = (mVideoItem.getSubvideoEndTime() - mVideoItem.getSubvideoStratTime());
                        double percentage = 0.0f;
                        if (timeArray.length > 0 && totalDuration > 0) {
                            percentage = (Integer.parseInt(timeArray[0]) * 3600 + Integer.parseInt(timeArray[1]) * 60 + Float.parseFloat(timeArray[2])) * 1.0f / totalDuration * 100f;
                        }
                        // Message 1 shows the cropping status. MyHandler caps the value at 100.
                        Message message = getHandler().obtainMessage();
                        message.what = 1;
                        message.obj = percentage;
                        getHandler().sendMessage(message);
                    }
                }

                @Override
                public void onFailure() {
                    // Sends message 0 to hide the progress panel, then shows the "something went
                    // wrong" toast.
                    dismissMyProgressDialog();
                    Toast.makeText(VideoPreviewCEActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.video_saving), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blurView_close:
            case R.id.blurView_btnText:
                cancelDownload();
                break;
            case R.id.preview_next:
                FirebaseUtility.getInstance(VideoPreviewCEActivity.this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewNext.name());
                // Pressing next before the video info has loaded does nothing.
                if (mVideoItem == null) return;
                //Require at least 3 seconds to be selected
                if (mVideoItem.getDuration() >= 3 && mVideoMaxValue - mVideoMinValue < 3) {
                    Toast.makeText(this, getString(R.string.select_atleast_three), Toast.LENGTH_LONG).show();
                    break;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                // When either overlay is on, the export only starts if Utility.withInternet
                // returns true.
                if (mVideoItem.isMapOn() || mVideoItem.isAvatarOn()) {
                    if (Utility.withInternet(this)) {
                        checkVideo();
                    }
                } else {
                    checkVideo();
                }
                break;
        }
    }

    /**
     * Opens the tooltip that matches the tapped info icon. Any other id keeps the Alarm tooltip.
     */
    public void onPreviewCEClick(View view) {
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        switch (view.getId()) {
            case R.id.preview_strava_info:
                type = TooltipUtils.Type.Strava;
                break;
            case R.id.preview_tramline_info:
                type = TooltipUtils.Type.Tramline;
                break;
            case R.id.preview_map_info:
                type = TooltipUtils.Type.Map;
                break;
        }
        mTooltipView.setDisplay(TooltipUtils.getTooltip(this, type), this);
        // The blurred backdrop goes behind the tooltip; onCloseClick removes both.
        showBlurImg();
        mTooltipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCloseClick() {
        hideBlurImg();
        mTooltipView.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.preview_strava_toggle:
                stravaClicked();
                break;
            case R.id.preview_map_toggle:
                mapClicked();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.preview_strava_toggle) {
            if (Utility.withInternet(this)) {
                ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
            }
        }
        return false;
    }

    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        // A null result means the video could not be read. The dialog is closed and the screen
        // ends.
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.could_not_open), Toast.LENGTH_LONG).show();
            DialogUtils.dismissProgressDialog();
            Values.onEdit = false;
            finish();
            return;
        }
        // A new item is built from the task result, but its url is the path from the intent rather
        // than any path in the result.
        mVideoItem = new VideoItem();
        mVideoItem.setUrl(mVideoPath);
        mVideoItem.setWidth(videoItem.getWidth());
        mVideoItem.setHeight(videoItem.getHeight());
        mVideoItem.setResolution(videoItem.getResolution());
        mVideoItem.setRealWidth(videoItem.getRealWidth());
        mVideoItem.setRealHeight(videoItem.getRealHeight());
        mVideoItem.setDuration(videoItem.getDuration());
        mVideoItem.setFrameRate(videoItem.getFrameRate());
        mVideoItem.setFileName(videoItem.getFileName());
        mVideoItem.setSize(videoItem.getSize());

        int previousTime = mVideoItem.getSeekBarStartTime();
        Timber.e("Previous seek bar time%s", previousTime);
        mVideoItem.setSeekBarStartTime(previousTime);

        // The tramline centre moves to the middle of the frame only when the current centre has y
        // == 0. For example, a 1920×1080 video gives (960, 540).
        if (mTramlineCover.getmCenterPoint() != null && mTramlineCover.getmCenterPoint().y == 0) {
            mTramlineCover.setVideoWidth(mVideoItem.getWidth());
            mTramlineCover.setVideoHeight(mVideoItem.getHeight());
            mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
        }

        // initSeekbar registers the listeners before updateSeekBar sets the range.
        // fetchVideoCreateDate then runs in parallel with frame extraction.
        initSeekbar();
        updateSeekBar();
        fetchVideoCreateDate();
    }

    /**
     * Runs FFmpeg to grab the first frame into test.png. The listener also returns a date string,
     * which becomes the video's start time in milliseconds. Every path sets fetchDateDone and
     * calls doneInitialize, so the setup dialog closes even when the date is missing or
     * unreadable.
     */
    private void fetchVideoCreateDate() {
        final String outputFileName = FileUtils.FOLDER_PHONE_PATH + "test.png";
        File fileOutput = new File(FileUtils.FOLDER_PHONE_PATH);
        if (!fileOutput.exists()) {
            fileOutput.mkdirs();
        }
        // Clears any frame file left from an earlier run before FFmpeg writes a new one.
        FileUtils.deleteCacheFile(outputFileName);
        VideoUtils.executeFFMPEGCommand(new String[]{"-i", mVideoItem.getUrl(), "-ss", "00:00:00", "-vframes", "1", outputFileName}, ffmpeg, new VideoCodecListener() {
            @Override
            public void onDone(boolean isRenderedDone, String command, String dateValue) {
                if (StringUtils.isNotBlank(dateValue)) {
                    try {
                        // The date string is parsed in the device's default time zone and locale,
                        // as yyyy-MM-dd HH:mm:ss.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date dateTime = dateFormat.parse(dateValue);
                        long datetime = dateTime.getTime();
                        mVideoItem.setDatetime(datetime);
                        // isVideoValid only changes when the date parses. Otherwise it keeps its
                        // starting value of true.
                        isVideoValid = isRenderedDone;
                        fetchDateDone = true;
                        FileUtils.deleteCacheFile(outputFileName);
                        checkPreview();
                        doneInitialize();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        fetchDateDone = true;
                        doneInitialize();
                    }
                } else {
                    fetchDateDone = true;
                    doneInitialize();
                }
            }

            @Override
            public void onFailure() {
                fetchDateDone = true;
                doneInitialize();
            }

            @Override
            public void onProgress(String progress) {
            }
        });
    }

    /**
     * Called by both the date callback and the seek-bar frame callback. Only the second of the two
     * calls passes the gate, closes the dialog, and shows the device picker over a blurred screen.
     */
    private void doneInitialize() {
        if (fetchDateDone && seekbarInitDone) {
            DialogUtils.dismissProgressDialog();
            showBlurImg();
            mSelectDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the device picker and shifts the video start time for the chosen position. Only
     * position 5 changes it: 1000 × 10 adds 10,000 ms to the datetime. Every other position leaves
     * it unchanged.
     */
    public void onItemClicked(int position) {
        hideBlurImg();
        mSelectDeviceLayout.setVisibility(View.GONE);
        int totalTime = 0;
        //Offset the recording time for the selected device
        switch (position) {
            case 5:
                totalTime = 1000;
                break;
            default:
                break;
        }
        long time = mVideoItem.getDatetime();
        time = time + (totalTime * 10);
        mVideoItem.setDatetime(time);
    }

    /**
     * Asks Strava for an activity overlapping the video's time window. For example, a datetime of
     * 5,000,000 ms and a 60 s duration give a window of 5000–5060 s. Without a stored token it
     * opens the Strava settings instead, but only when online.
     */
    private void checkStrava(boolean isStrava) {
        long startDateSeconds = mVideoItem.getDatetime() / 1000;
        long endDateSeconds = startDateSeconds + mVideoItem.getDuration();
        String stravaToken = overlaySharedPrefUtility.getStravaToken();
        if (StringUtils.isNotBlank(stravaToken)) {
            if (Utility.withInternet(this)) {
                DialogUtils.showProgressDialog(this, getString(R.string.check_strava), true);
                StravaAPIUtils.matchStrava(stravaToken, startDateSeconds, endDateSeconds, new OnlineStravaListener() {
                    @Override
                    public void onSuccess(AvatarItem avatarItem) {
                        mVideoItem.setAvatarItem(avatarItem);
                        // Offset of the video start from the activity start, in ms. For example,
                        // an activity starting at 1000 s and a video datetime of 1,030,000 ms give
                        // -(1,000,000 - 1,030,000) = 30,000, so the video begins 30 s into the
                        // activity.
                        long relativeTime = Long.parseLong(avatarItem.getDataStartTime()) * 1000 - mVideoItem.getDatetime();
                        relativeTime = relativeTime * -1;
                        mVideoItem.setRelativeAvatarTime(relativeTime);
                        // Callbacks may arrive off the main thread, so the view work is posted to
                        // the UI thread. With coordinates, the map is built and snapshotted first,
                        // and the overlay is turned on from asyncMap.
                        runOnUiThread(() -> {
                            if (StringUtils.isNotBlank(avatarItem.getLatlng()) && avatarItem.getLatlng() != null) {
                                initPathAndPoints(avatarItem.getLatlng(), isStrava);
                            } else {
                                if (isStrava) {
                                    updateStravaView(true, false);
                                } else {
                                    // On the map path the dialog is dismissed here. On the Strava
                                    // path, updateStravaView dismisses it.
                                    updateMapView(true, false);
                                    DialogUtils.dismissProgressDialog();
                                }
                            }
                        });
                    }

                    @Override
                    public void noStrava() {
                        // When no matching activity is found, the overlay stays off and the "no
                        // data" toast is shown.
                        if (isStrava) {
                            updateStravaView(false, true);
                        } else {
                            updateMapView(false, true);
                        }
                        DialogUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onFail() {
                        if (isStrava) {
                            updateStravaView(false, true);
                        } else {
                            updateMapView(false, true);
                        }
                        DialogUtils.dismissProgressDialog();
                    }
                });
            }
        } else {
            if (Utility.withInternet(this)) {
                ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
            }
        }
    }

    /**
     * The frames callback marks the seek bar ready once its thumbnails exist. The range listener
     * copies the new bounds, relabels the bar, and seeks the player to the thumb that moved,
     * checking the lower thumb first.
     */
    private void initSeekbar() {
        mVideoSeekBar.setCreateVideoFramesListener(videoFrameCount -> runOnUiThread(() -> {
            mVideoSeekBar.setVisibility(View.VISIBLE);
            seekbarInitDone = true;
            doneInitialize();
        }));
        mVideoSeekBar.setOnRangeSeekBarChangeListener((bar, newMinValue, newMaxValue) -> {
            // handle changed range values
            int previousMin = mVideoMinValue;
            int previousMax = mVideoMaxValue;
            mVideoMinValue = (Integer) newMinValue;
            mVideoMaxValue = (Integer) newMaxValue;
            bar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
            //Seek the video to the moved thumb
            if (previousMin != mVideoMinValue) {
                mVideoView.setCurrentTime(mVideoMinValue);
            } else if (previousMax != mVideoMaxValue) {
                mVideoView.setCurrentTime(mVideoMaxValue);
            }
            mVideoView.invalidate();
        });
        // mVideoMaxValue is still its default of 0 on the first call, so this block runs and sets
        // the range to 0..duration. updateSeekBar then replaces the selection.
        if (mVideoMaxValue != -1) {
            try {
                mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
                mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
                mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mVideoSeekBar.setNotifyWhileDragging(true);
        // Starts thumbnail extraction across the screen width. The frames listener registered
        // above fires when it completes.
        mVideoSeekBar.initVideoURL(mVideoItem.getUrl(), MainApplication.getInstance().getScreenWidth());
    }

    /**
     * Picks the initial selection from the item's seek-bar start time. Duration 10 gives 0–10.
     * With duration 60, start 0 gives min -7, raised to 0, and range 0–15. With duration 60, start
     * 20 gives 13–28. With duration 20, start 18 gives 5–15.
     */
    private void updateSeekBar() {
        //Select a 15 seconds range around the saved seek bar start time
        mVideoMaxValue = 15;
        mVideoMinValue = mVideoItem.getSeekBarStartTime();
        if (mVideoMaxValue >= mVideoItem.getDuration()) {
            mVideoMaxValue = mVideoItem.getDuration();
            mVideoMinValue = 0;
        } else {
            if (mVideoMinValue + 7 <= mVideoItem.getDuration()) {
                mVideoMinValue = mVideoMinValue - 7;
                mVideoMinValue = mVideoMinValue < 0 ? 0 : mVideoMinValue;
                mVideoMaxValue = mVideoMinValue + 15;
            } else {
                mVideoMinValue = mVideoItem.getDuration() - 15;
                mVideoMaxValue = 15;
            }
        }
        mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
        mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
        mVideoSeekBar.setSelectedMinValue(mVideoMinValue);
        mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
    }

    /**
     * Applies the Strava overlay state on the UI thread and does nothing before setup. Turning it
     * on fills the metric placeholders, builds the per-second data on a background thread, and
     * closes the dialog. Turning it off can show the "no data" toast.
     */
    final void updateStravaView(final boolean showStravaCover, boolean showNoDataMessage) {
        runOnUiThread(() -> {
            if (mVideoItem == null) {
                return;
            }
            mStravaToggle.setChecked(showStravaCover);
            mVideoItem.setAvatarOn(showStravaCover);
            setStravaViewVisibility(showStravaCover);
            if (showStravaCover) {
                AsyncTask.execute(() -> {
                    // The data is built only when the map exists and is still empty, so a null map
                    // or an already filled map is left as it is.
                    if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0) {
                        setAvatarData(mVideoItem.getAvatarItem());
                    }
                });
                DialogUtils.dismissProgressDialog();
            } else {
                if (showNoDataMessage) {
                    Toast.makeText(VideoPreviewCEActivity.this, getString(R.string.no_strava_data), Toast.LENGTH_SHORT).show();
                }
            }
            checkPreview();
        });
    }

    /**
     * Turning the overlay on shows the panel filled with zero values until real metrics are drawn;
     * turning it off hides it.
     */
    private void setStravaViewVisibility(boolean isVisible) {
        if (isVisible) {
            AvatarData avatarData = new AvatarData();
            avatarData.setTime("0.0");
            avatarData.setVelocitySmooth("0");
            avatarData.setAltitude("0");
            avatarData.setHeartrate("0");
            avatarData.setCadence("0");
            avatarData.setGradeSmooth("0");
            avatarData.setWatts("0");
            mStravaCover.updateStravaView(avatarData);
        } else {
            mStravaCover.hideMetricView();
        }
    }

    /**
     * Map counterpart of updateStravaView. mapViewImage shows the route snapshot taken in
     * asyncMap, and this method leaves the progress dialog open.
     */
    final void updateMapView(final boolean showMapCover, boolean showNoDataMessage) {
        runOnUiThread(() -> {
            if (mVideoItem == null) {
                return;
            }
            mMapToggle.setChecked(showMapCover);
            mVideoItem.setMapOn(showMapCover);
            mapViewImage.setVisibility(showMapCover ? View.VISIBLE : View.GONE);
            if (showMapCover) {
                AsyncTask.execute(() -> {
                    if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0) {
                        setAvatarData(mVideoItem.getAvatarItem());
                    }
                });
            } else {
                if (showNoDataMessage) {
                    //Show toast no position data
                    Toast.makeText(VideoPreviewCEActivity.this, getString(R.string.no_map_data), Toast.LENGTH_SHORT).show();
                }
            }
            checkPreview();
        });
    }

    /**
     * The footnote appears when the video failed to render or either overlay is on. The text
     * depends on isVideoValid.
     */
    private void checkPreview() {
        mPreviewText.setText(isVideoValid ? getString(R.string.preview_mode_msg) : getString(R.string.preview_mode_with_audio_msg));
        if (!isVideoValid || mStravaToggle.isChecked() || mMapToggle.isChecked()) {
            //Show footnotes
            mPreviewText.setVisibility(View.VISIBLE);
        } else {
            mPreviewText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the route string by removing spaces and brackets and splitting on "||". For example,
     * "[1.5, 2.5]||[1.6, 2.6]" gives "1.5,2.5" and "1.6,2.6". Each entry is lat,lng, so the values
     * are swapped for fromLngLat. Entries without exactly two parts are left out of the path.
     */
    final void initPathAndPoints(String latlng, final boolean isStrava) {
        String[] positionArray = latlng.replace(" ", "").replace("[", "").replace("]", "").split("\\|\\|");
        if (positionArray.length > 0) {
            origin = getPosition(positionArray[0].split(","));
            destination = getPosition(positionArray[positionArray.length - 1].split(","));

            ArrayList<Point> points = new ArrayList<>();
            for (String position : positionArray) {
                String[] array = position.split(",");
                if (array.length == 2) {
                    double latitude = Double.parseDouble(array[0]);
                    double longitude = Double.parseDouble(array[1]);
                    points.add(Point.fromLngLat(longitude, latitude));
                }
            }
            asyncMap(points, isStrava);
        }
    }

    /**
     * Returns the current origin when the entry doesn't have exactly two parts, so a malformed
     * first entry keeps the previous origin.
     */
    private Point getPosition(String[] positionArray) {
        Point point = this.origin;
        if (positionArray.length == 2) {
            double lat1 = Double.parseDouble(positionArray[0]);
            double lng1 = Double.parseDouble(positionArray[1]);
            point = Point.fromLngLat(lng1, lat1);
        }
        return point;
    }

    /**
     * Waits for the map and its style, then keeps the map in the field that capturePerSecond
     * needs. It locks gestures, eases the camera to the origin, marks origin and destination, and
     * draws the route. Five seconds later it snapshots the view into mapViewImage and turns the
     * overlay on.
     */
    private void asyncMap(final ArrayList<Point> positions, final boolean isStrava) {
        mapView.getMapAsync(mapboxMap -> mapboxMap.setStyle(
                new Style.Builder().fromUrl("mapbox://styles/example-user/example-style-id"),
                style -> {
                    map = mapboxMap;
                    map.getUiSettings().setAttributionEnabled(false);
                    map.getUiSettings().setLogoEnabled(false);
                    map.getUiSettings().setAllGesturesEnabled(false);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(origin.latitude(), origin.longitude()))
                            .tilt(20)
                            .zoom(13)
                            .build();
                    // Tilt 20 and zoom 13 over 2000 ms. The 5000 ms delay below is longer, so the
                    // snapshot is taken after the ease ends.
                    mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);


                    //Origin
                    mapboxMap.addMarker(new MarkerOptions()
                            .position(new LatLng(origin.latitude(), origin.longitude()))
                            .title("Origin"));

                    //Destination
                    mapboxMap.addMarker(new MarkerOptions()
                            .position(new LatLng(destination.latitude(), destination.longitude()))
                            .title("Destination"));

                    //Draw Line
                    drawRoute(mapboxMap, positions);

                    new Handler().postDelayed(() -> {
                        try {
                            mapboxMap.snapshot(bitmap -> {
                                // The snapshot is cropped by MapImageUtils before display; the
                                // update call then also runs checkPreview.
                                Bitmap cropped = MapImageUtils.getCroppedBitmap(bitmap);
                                mapViewImage.setImageBitmap(cropped);
                                if (isStrava) {
                                    updateStravaView(true, false);
                                } else {
                                    updateMapView(true, false);
                                    DialogUtils.dismissProgressDialog();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 5000);
                }));
    }

    /**
     * Copies the points into a polyline of width 3 in one fixed colour. Null seconds are skipped,
     * so the line joins across gaps.
     */
    private void drawRoute(MapboxMap mapboxMap, ArrayList<Point> coordinates) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < coordinates.size(); i++) {
            if (coordinates.get(i) == null) continue;
            points.add(new LatLng(coordinates.get(i).latitude(), coordinates.get(i).longitude()));
        }
        LatLng[] pointsArray = points.toArray(new LatLng[points.size()]);
        mapboxMap.addPolyline(new PolylineOptions()
                .add(pointsArray)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    /**
     * Looks up a route position for each second of the exported clip, then starts the snapshot
     * loop. If the map is on but has no coordinates, the map flag is turned off and the export
     * goes straight to the metric overlays.
     */
    private void prepareMapData() {
        if (mVideoItem.isMapOn()) {
            if (StringUtils.isNotBlank(mVideoItem.getAvatarItem().getLatlng())) {
                Message msg = getHandler().obtainMessage();
                msg.what = 2;
                getHandler().sendMessage(msg);
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(VideoPreviewCEActivity.this, Uri.parse(mVideoItem.getUrl()));
                // Reads the duration of the file at url, which is the cropped file after a crop.
                // For example, 15,480 ms gives 15 s.
                secs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                mediaMetadataRetriever.release();
                long relativeAvatarTime = (int) (mVideoItem.getRelativeAvatarTime() / 1000);
                // Activity second at which the clip starts. For example, an offset of 30,000 ms
                // gives 30, plus a range start of 10 gives 40, so second i looks up 40 + i.
                long startTime = relativeAvatarTime + mVideoItem.getSubvideoStratTime();
                mapBitmaps.clear();
                positions.clear();
                ArrayList<String> avatarTimes = new ArrayList<>(mVideoItem.getAvatarMap().keySet());
                // Exactly secs entries are added, with null where no position is found, so
                // positions.get(index) lines up with each snapshot.
                for (long i = 0; i < secs; i++) {
                    String latLng = VideoUtils.getMapPosition(startTime + i, avatarTimes, mVideoItem.getAvatarMap());
                    if (latLng != null) {
                        String[] latLngArray = latLng.split(",");
                        if (latLngArray.length == 2) {
                            double lat = Double.parseDouble(latLngArray[0]);
                            double lng = Double.parseDouble(latLngArray[1]);
                            positions.add(Point.fromLngLat(lng, lat));
                        }
                    } else {
                        positions.add(null);
                    }
                }
                capturePerSecond(0);
            } else {
                mVideoItem.setMapOn(false);
                prepareStravaData();
            }
        } else {
            prepareStravaData();
        }
    }

    /**
     * Produces one map snapshot per second, one step at a time: each step renders and then waits
     * 300 ms, and takeSnapshot calls back with index + 1. It reports progress, for example index 3
     * of 15 gives 20%. After the last second it moves on to prepareStravaData.
     */
    private void capturePerSecond(int index) {
        // map is only assigned in asyncMap. Without it a toast is shown and the export stops here.
        if (map == null) {
            Toast.makeText(this, getString(R.string.fetching_map), Toast.LENGTH_LONG).show();
            return;
        }
        // A cancel takes effect between snapshots: the frames are dropped, the flag is reset for
        // the next run, and the source path is restored.
        if (cancelled) {
            mapBitmaps.clear();
            cancelled = false;
            if (mVideoItem != null) {
                mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            }
            return;
        }
        if (index < secs) {
            Message msg = getHandler().obtainMessage();
            msg.what = 3;
            double percentageDone = index * 1.0f / secs * 100f;
            msg.obj = percentageDone;
            getHandler().sendMessage(msg);
            Point point = positions.get(index);
            // Each frame starts from a cleared map, so only the current marker and the redrawn
            // route show. A null second is framed on the origin without a marker or route.
            map.clear();
            if (point != null) {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(point.latitude(), point.longitude()))
                        .title("Origin"));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.latitude(), point.longitude()), 14));
                drawRoute(map, positions);
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(origin.latitude(), origin.longitude()), 14));
            }
            //Give the map time to render before taking the snapshot
            new Handler().postDelayed(() -> takeSnapshot(index), 300);
        } else {
            prepareStravaData();
        }
    }

    /**
     * Appends the bitmap and continues the loop. An exception is printed and stops the chain,
     * leaving the progress panel as it is.
     */
    private void takeSnapshot(int i) {
        try {
            map.snapshot(bitmap -> {
                mapBitmaps.add(bitmap);
                capturePerSecond(i + 1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the overlays only when the tramline, Strava or map overlay is on; otherwise it goes
     * straight to the save screen. The task's progress string is read as a percentage for message
     * 4.
     */
    private void prepareStravaData() {
        if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
            makeOverlayTask = new MakeOverlayTask(this, mVideoItem, mTramlineCover, mapBitmaps, new VideoEditListener() {
                @Override
                public void onDone(String outputPath) {
                    gotoSaveActivity();
                }

                @Override
                public void onProgress(String progress) {
                    if (StringUtils.isNotBlank(progress)) {
                        double percentage = Double.parseDouble(progress);
                        Message message = getHandler().obtainMessage();
                        message.what = 4;
                        message.obj = percentage;
                        getHandler().sendMessage(message);
                    }
                }

                @Override
                public void onFailure() {
                    dismissMyProgressDialog();
                    Toast.makeText(VideoPreviewCEActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
            makeOverlayTask.execute();
        } else {
            gotoSaveActivity();
        }
    }

    /**
     * Puts the item in the shared pool under "video_item" and hides the progress panel. It then
     * starts the save screen with the source path and crop flag, and finishes.
     */
    private void gotoSaveActivity() {
        MainApplication.getInstance().getSharedPool().put("video_item", mVideoItem);
        Message msg = getHandler().obtainMessage();
        msg.what = 0;
        getHandler().sendMessage(msg);
        Intent intent = new Intent(this, VideoSaveActivity.class);
        intent.putExtra("fromCEEdit", true);
        intent.putExtra("selected_video_path", mVideoPath);
        intent.putExtra("with_crop", withCrop);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the metric list from the preferences, in the order of the strava_metrics_key array.
     * A null item is ignored.
     */
    private void setAvatarItemMetrics(AvatarItem avatarItem) {
        if (avatarItem == null) return;
        if (avatarItem.getMetricsList() != null) {
            avatarItem.getMetricsList().clear();
        }
        String[] metricKeys = getResources().getStringArray(R.array.strava_metrics_key);
        for (String key : metricKeys) {
            if (overlaySharedPrefUtility.getStravaMetric(key)) {
                avatarItem.getMetricsList().add(key);
            }
        }
    }

    /**
     * Returns null for blank input; otherwise the parts between "||" separators.
     */
    private String[] splitToArray(String value) {
        if (StringUtils.isNotBlank(value))
            return value.split("\\|\\|");
        return null;
    }

    /**
     * Turns the "||"-separated Strava streams into one AvatarData per time entry. The other
     * streams are indexed by the same position i as times. Each entry starts with null values and
     * the empty bar image, and a stream is only copied when it is present.
     */
    private void setAvatarData(AvatarItem avatarItem) {
        if (avatarItem == null) return;
        if (StringUtils.isBlank(avatarItem.getTime())) return;
        LinkedHashMap<String, AvatarData> avatarMap = new LinkedHashMap<>();

        String[] heartRates = splitToArray(avatarItem.getHeartrate());
        String[] wattsList = splitToArray(avatarItem.getWatts());
        String[] kmhList = splitToArray(avatarItem.getVelocitySmooth());
        String[] altitudes = splitToArray(avatarItem.getAltitude());
        String[] grades = splitToArray(avatarItem.getGradeSmooth());
        String[] cadences = splitToArray(avatarItem.getCadence());
        String[] latlngList = splitToArray(avatarItem.getLatlng());
        String[] times = splitToArray(avatarItem.getTime());
        //Create avatar data
        if (times != null) {
            for (int i = 0; i < times.length; i++) {
                AvatarData avatarData = new AvatarData();
                avatarData.setAvatarId(i + 1);
                avatarData.setTime(times[i]);
                //metrics
                avatarData.setHeartrate(null);
                avatarData.setHeartrateImage(R.drawable.metric_bar0);
                avatarData.setWatts(null);
                avatarData.setWattsImage(R.drawable.metric_bar0);
                avatarData.setVelocitySmooth(null);
                avatarData.setVelocitySmoothImage(R.drawable.metric_bar0);
                avatarData.setAltitude(null);
                avatarData.setAltitudeImage(R.drawable.metric_bar0);
                avatarData.setGradeSmooth(null);
                avatarData.setGradeSmoothImage(R.drawable.metric_bar0);
                avatarData.setCadence(null);
                avatarData.setCadenceImage(R.drawable.metric_bar0);
                //Data values - HeartRate, Watts, KM/H, Altitude, Grade, Cadence
                if (heartRates != null && heartRates.length > 0) {
                    avatarData.setHeartrate(heartRates[i]);
                }
                if (wattsList != null && wattsList.length > 0) {
                    avatarData.setWatts(wattsList[i]);
                }
                if (kmhList != null && kmhList.length > 0) {
                    avatarData.setVelocitySmooth(kmhList[i]);
                }
                if (altitudes != null && altitudes.length > 0) {
                    avatarData.setAltitude(altitudes[i]);
                }
                if (grades != null && grades.length > 0) {
                    avatarData.setGradeSmooth(grades[i]);
                }
                if (cadences != null && cadences.length > 0) {
                    avatarData.setCadence(cadences[i]);
                }
                if (latlngList != null && latlngList.length > 0) {
                    avatarData.setLatlng(latlngList[i]);
                }
                // The key is the whole-second part of the time, so "12.7" becomes "12". A
                // duplicate second replaces the value but keeps its first position in the
                // LinkedHashMap.
                avatarMap.put(Long.toString((int) Float.parseFloat(times[i])), avatarData);
            }
        }
        mVideoItem.setAvatarMap(avatarMap);
    }

    /**
     * Hides the progress panel through message 0. If the handler cannot be built, the screen is
     * finished instead.
     */
    private void dismissMyProgressDialog() {
        try {
            Message msg = getHandler().obtainMessage();
            msg.what = 0;
            getHandler().sendMessage(msg);
        } catch (Exception e) {
            //App is destroyed
            finish();
        }
    }

    /**
     * Each call creates a new MyHandler on the calling thread's Looper. Messages are handled on
     * that thread, and Handler() throws on a thread without a Looper.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    /**
     * Turns numbered messages into progress-panel updates: 0 hides it, 1 shows cropping, 2
     * preparing, 3 map overlays and 4 metric overlays. Percentages are capped at 100 and shown
     * with one decimal, for example 33.333 gives "33.3%". It holds the activity weakly.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoPreviewCEActivity> myClassWeakReference;

        MyHandler(VideoPreviewCEActivity myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, get() returns null. The resulting exception
                // is caught below and the message is dropped.
                VideoPreviewCEActivity activity = myClassWeakReference.get();
                switch (msg.what) {
                    case 0://Dismiss
                        activity.mBlurProgressBar.setProgress(0);
                        activity.mBlurProgressPercentText.setText("");
                        activity.mBlurLayout.setVisibility(View.GONE);
                        activity.hideBlurImg();
                        break;
                    case 1://Crop video
                        double cropProgress = (double) msg.obj;
                        if (cropProgress > 100) cropProgress = 100;
                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.cropping_video));
                        activity.mBlurProgressBar.setProgress((int) cropProgress);
                        String percentage = String.format(Locale.getDefault(), "%.1f", cropProgress) + "% " + activity.getString(R.string.completed);
                        activity.mBlurProgressPercentText.setText(percentage);
                        break;
                    case 2://Prepare map
                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.prep_video));
                        break;
                    case 3://Map overlays
                        double mapProgress = (double) msg.obj;
                        if (mapProgress > 100) mapProgress = 100;
                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.preparing_map_overlays));
                        activity.mBlurProgressBar.setProgress((int) mapProgress);
                        String mapPercentage = String.format(Locale.getDefault(), "%.1f", mapProgress) + "% " + activity.getString(R.string.completed);
                        activity.mBlurProgressPercentText.setText(mapPercentage);
                        break;
                    case 4://Metric overlays
                        double exportProgress = (double) msg.obj;
                        if (exportProgress > 100) exportProgress = 100;
                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.preparing_metric_overlays));
                        activity.mBlurProgressBar.setProgress((int) exportProgress);
                        String exportPercentage = String.format(Locale.getDefault(), "%.1f", exportProgress) + "% " + activity.getString(R.string.completed);
                        activity.mBlurProgressPercentText.setText(exportPercentage);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures a blurred copy of the whole layout (radius 25, sampling 5) asynchronously, only
     * while the backdrop is hidden, so repeated calls don't capture again.
     */
    private void showBlurImg() {
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            Blurry.with(this).radius(25).sampling(5).async().capture(findViewById(R.id.preview_ce_layout)).into(mBlurBgImg);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the dark cover and the blurred image, which lets the next showBlurImg capture a
     * fresh blur.
     */
    private void hideBlurImg() {
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }
}
