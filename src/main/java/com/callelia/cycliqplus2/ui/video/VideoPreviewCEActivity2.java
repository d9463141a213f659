/*
 * Runs the video-edit preview screen. It loads a video's properties on a background task, lets the
 * user trim a range on a frame seek bar and switch tramline, ride-metric and map overlays, then
 * exports the result to the save screen. At startup, GetVideoInfoTask leads to seek-bar frame
 * loading and an FFmpeg first-frame probe; doneInitialize reveals the device picker only after
 * both have set their flags. Ride data is matched by footage time through StravaAPIUtils, stored
 * on the shared mVideoItem, and drawn on a Mapbox map whose snapshots become per-second map
 * frames. Pressing Next runs checkVideo, then cropVideo when trimmed, then prepareMapData,
 * capturePerSecond/takeSnapshot, prepareStravaData and gotoSaveActivity, each started from the
 * previous step's callback. Progress is shown through MyHandler message codes 0–4.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.asynctasks.MakeOverlayTask;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.adapters.DeviceAdapter;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.custom.StravaOverlayNew;
import com.callelia.cycliqplus2.ui.custom.TramlineOverlay;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.callelia.cycliqplus2.ui.custom.VideoSeekBar;
import com.callelia.cycliqplus2.ui.listeners.OnlineStravaListener;
import com.callelia.cycliqplus2.ui.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.ui.settings.SettingTramlineActivity;
import com.callelia.cycliqplus2.ui.strava.StravaSettingsActivity;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The activity is its own listener for toggle changes, clicks, long clicks, tooltip closing and
 * video-info results, so all callbacks share the fields below. mVideoItem is only created in
 * onGetVideoInfoComplete, and most handlers need it to be set.
 */
public class VideoPreviewCEActivity2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        GetVideoInfoTask.GetVideoInfoListener, View.OnClickListener, View.OnLongClickListener,
        TooltipView.TooltipViewListener {

    /**
     * Info and overlay icons beside each toggle. Their drawables switch between white and gray
     * variants to mirror the toggle state. These six fields and the three toggles are replaced
     * every time updateToggleLayout inflates a new toggle row.
     */
    private ImageView mTramlineInfo, mStravaInfo, mMapInfo, mTramlineImg, mStravaImg, mMapImg;
    private ToggleButton mTramlineToggle, mStravaToggle, mMapToggle;
    private ConstraintLayout mStravaConstraintLayout, mMapConstraintLayout;
    private RelativeLayout mToggleLayout, mBlurLayout;
    /**
     * Working model of the clip being edited. The trim range, overlay flags, ride data, per-second
     * ride map and current/HD file paths all accumulate here, and the object is passed on to the
     * save screen.
     */
    private VideoItem mVideoItem;
    private VideoPlayerView mVideoView;
    private VideoSeekBar mVideoSeekBar;
    private ImageView mapViewImage;
    private StravaOverlayNew mStravaCover;
    private TramlineOverlay mTramlineCover;
    /**
     * Path taken from the launching intent. onResume reloads it into the player on every resume
     * and closes the screen when it is blank.
     */
    private String mVideoPath;
    /**
     * Selected trim range, in the same units as mVideoItem.getDuration(). The range seek bar
     * listener updates it, and checkVideo reads it when Next is pressed.
     */
    private int mVideoMinValue, mVideoMaxValue;

    // Map
    private MapView mapView;
    /**
     * One entry per second of the exported clip, filled by prepareMapData. An entry is null when
     * no coordinate exists for that second; capturePerSecond then centers on origin without a
     * marker.
     */
    private ArrayList<Point> positions = new ArrayList<>();
    /**
     * Map snapshots collected by takeSnapshot, one per second in the same order as positions, and
     * handed to MakeOverlayTask.
     */
    private ArrayList<Bitmap> mapBitmaps = new ArrayList<>();
    /**
     * Set once the map style has loaded in asyncMap. capturePerSecond stops with a toast while it
     * is still null.
     */
    private MapboxMap map;
    /**
     * Length of the file being exported in whole seconds, read from its metadata. It bounds both
     * the positions list and the snapshot loop.
     */
    private long secs;
    // Preview Screen
    private TextView mPreviewText;
    private LinearLayout mSelectDeviceLayout;
    private TooltipView mTooltipView;
    private ImageView mBlurBgImg, mBlurCover;
    /**
     * fetchDateDone and seekbarInitDone together gate doneInitialize. isVideoValid comes from the
     * FFmpeg probe and picks the preview-mode message text.
     */
    private boolean fetchDateDone = false, seekbarInitDone = false, isVideoValid = true;
    // blur tutorial view
    private TextView mBlurStatus;
    private ProgressBar mBlurProgressBar;
    private TextView mBlurProgressPercentText;
    /**
     * Boxed, so both stay null until the window first gains focus and the real player size has
     * been measured.
     */
    Integer videoViewWidth, videoViewHeight;
    /**
     * True when the selection was cut into a new file. It is passed to the save screen as
     * with_crop.
     */
    private boolean withCrop = false;
    /**
     * Set by cancelDownload and checked between snapshot steps. capturePerSecond resets it to
     * false when it stops the loop, so the next export starts clean.
     */
    private boolean cancelled = false;
    /**
     * Set once the ride-data toggle is touched, so onResume repeats the ride match after returning
     * from another screen.
     */
    private boolean fromStravaActivity = false;
    /**
     * True only after a successful match in checkStrava. Until then, mapClicked refuses to turn
     * the map on.
     */
    private boolean stravaDetected = false;
    private OverlaySharedPrefUtility overlaySharedPrefUtility;
    private SharedPrefUtility sharedPrefUtility;
    /**
     * savedFileName is the name of the cut output inside FileUtils.FOLDER_PHONE_PATH.
     * cancelDownload deletes the same file.
     */
    private String token, savedFileName;
    private boolean isTooltipON;

    /**
     * Kept so cancelDownload can cancel a running overlay build.
     */
    private MakeOverlayTask makeOverlayTask;

    /**
     * Route ends drawn on the map, replaced by the first and last parsed points in
     * initPathAndPoints. origin is also the camera target for seconds without a position and the
     * fallback in getPosition.
     */
    public Point origin = Point.fromLngLat(121.014155, 14.467316);
    public Point destination = Point.fromLngLat(121.031154, 14.459005);

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// PREVIEW ACTIVITY LIFE CYCLE //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in initialize before the intent path is read, because the video-info
        // callback writes into the seek bar and tramline views. A missing or blank path closes the
        // screen with a toast.
        Timber.i("Running VideoPreviewCEActivity2.onCreate()...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_ce2);
        // Keeps the display awake while this window is visible, including during long crop and
        // overlay jobs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewVideo.name());
        // Global edit flag. finishEditActivity and the failed-load branch of
        // onGetVideoInfoComplete set it back to false.
        Values.onEdit = true;
        overlaySharedPrefUtility = OverlaySharedPrefUtility.getInstance(this);
        sharedPrefUtility = SharedPrefUtility.getInstance(this);
        // The dialog stays up until doneInitialize or one of the ride-check callbacks dismisses
        // it.
        DialogUtils.showProgressDialog(this, getString(R.string.preparing_video), true);
        Timber.i("Video Preview CEActivity2");
        initialize(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("selected_video_path");
            if (StringUtils.isNotBlank(mVideoPath)) {
                loadFFMpegBinary();
            }else{
                finishEditActivity();
            }
        }else{
            finishEditActivity();
        }
    }

    @Override
    protected void onResume() {
        Timber.i("Running VideoPreviewCEActivity2.onResume()...");
        super.onResume();
        // The tooltip preference is read again on each resume. Toggle rows built after this point
        // show or hide their info icons accordingly.
        isTooltipON = new SharedPrefUtility(this).isTooltipON();
        // Mapbox's MapView needs every activity lifecycle call forwarded to it; the other
        // lifecycle overrides below do the same for their own events.
        mapView.onResume();
        Timber.i("mVideoPath: %s", mVideoPath);
        if (StringUtils.isNotBlank(mVideoPath)) {
            // The player is reloaded on each resume because onPause stops it.
            mVideoView.setVideoPath(mVideoPath, true);
            mVideoView.prepare();
            // After the ride toggle has been touched and a token now exists, the match is repeated
            // unless both the ride and map toggles are already on.
            if (fromStravaActivity) {
                if (StringUtils.isNotBlank(overlaySharedPrefUtility.getStravaToken())) {
                    if (!mStravaToggle.isChecked() || !mMapToggle.isChecked()) {
                        checkStrava(true);
                    }
                }
            }
        } else {
            finishEditActivity();
        }
    }

    @Override
    protected void onPause() {
        Timber.i("Running VideoPreviewCEActivity2.onPause()...");
        super.onPause();
        mapView.onPause();
        if (mVideoView != null) {
            mVideoView.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.i("Running onStart()...");
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.i("Running onStop()...");
        mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.i("Running onSaveInstanceState()...");
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.i("Running onDestroy()...");
        // Playback is stopped before the map view is torn down.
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
        Timber.i("Running onLowMemory()...");
        mapView.onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Timber.i("Running onWindowFocusChanged()...");
        super.onWindowFocusChanged(hasFocus);
        // Only when focus is gained are the player's on-screen dimensions measured, so the
        // tramline overlay is sized to the view rather than to the file's pixel size.
        if (hasFocus) {
            videoViewHeight = mVideoView.getHeight();
            videoViewWidth = mVideoView.getWidth();
            initTramlineView();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// INITIALIZATION AND FINISH //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////
    private void initialize(Bundle savedInstanceState) {
        Timber.i("Running VideoPreviewCEActivity2.initialize()...");
        initToolbar(false, getString(R.string.toolbar_edit_video), R.drawable.ico_back);

        // Tooltip
        mTooltipView = (TooltipView) findViewById(R.id.preview_tooltip_view);
        mTooltipView.setVisibility(View.GONE);

        mToggleLayout = (RelativeLayout) findViewById(R.id.toggleLayout);
        // Builds the toggle row once with the argument 5. onResume has not run yet, so isTooltipON
        // still holds its default false and the info icons start hidden.
        updateToggleLayout(5);

        // Sizes the video area to the full screen width at a 440:240 ratio. For example, a 1080 px
        // screen gives 1080 × 240 / 440 ≈ 589 px of height. Any failure backs out of the screen
        // with a toast.
        try {
            int screenWidth = MainApplication.getInstance().getScreenWidth();
            RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.layoutVideo);
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth * 1.f / 440f * 240f);
            videoLayout.setLayoutParams(params);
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
        // The metric panel stays hidden until the ride overlay is switched on.
        mStravaCover.hideMetricView();

        // Initialize tutorial blur view
        mBlurCover = (ImageView)  findViewById(R.id.preview_blur_cover);
        mBlurBgImg = (ImageView) findViewById(R.id.preview_blur_img);
        mBlurBgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp,null));
        // The tutorial background stays hidden until doneInitialize or a tooltip shows it.
        hideBlurImg();

        mSelectDeviceLayout = (LinearLayout) findViewById(R.id.preview_blur_select_device);
        mSelectDeviceLayout.setVisibility(View.GONE);

        // Preview mode message
        mPreviewText = (TextView) findViewById(R.id.preview_msg);
        mPreviewText.setVisibility(View.INVISIBLE);


        TextView nextButton = (TextView) findViewById(R.id.preview_next);
        nextButton.setOnClickListener(this);

        mapViewImage = (ImageView) findViewById(R.id.preview_mapViewImage);
        mapViewImage.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.mapViewCover);
        // The MapView must receive onCreate before any of the other forwarded lifecycle calls.
        mapView.onCreate(savedInstanceState);

        mBlurLayout = (RelativeLayout) findViewById(R.id.preview_blur_download);
        mBlurLayout.setVisibility(View.GONE);

        ImageView cancelButton = (ImageView) findViewById(R.id.blurView_close);
        mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
        mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
        TextView cancelText = (TextView) findViewById(R.id.blurView_btnText);

        // The close icon and its text both route through onClick to cancelDownload.
        cancelButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.preview_recyclerView);
        // Fills the device picker list that doneInitialize later reveals, using the devices
        // returned by Utility.getDeviceList.
        runOnUiThread(() -> {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);
            List<CalleliaDeviceModel> deviceList = Utility.getDeviceList(this, false);
            DeviceAdapter deviceAdapter = new DeviceAdapter(this, deviceList, DeviceAdapter.ScreenType.Preview);
            recyclerView.setAdapter(deviceAdapter);
        });
    }

    /**
     * Starts GetVideoInfoTask on mVideoPath. The result arrives in onGetVideoInfoComplete, because
     * this activity is passed as the listener.
     */
    private void loadFFMpegBinary() {
        Timber.i("Running VideoPreviewCEActivity2.loadFFMpegBinary()...");
        GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(mVideoPath, this);
        getVideoInfoTask.execute();
    }

    /**
     * Clears the edit flag, closes the screen and shows the unable-to-retrieve toast. It is used
     * for every case where no usable path exists.
     */
    private void finishEditActivity() {
        Timber.i("Running finishEditActivity()...");
        Values.onEdit = false;
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// ON CLICK / MOTION / CHECKED //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////
    private void stravaClicked() {
        // Handles the ride-data toggle. If it is turned on while no ride has been matched yet, it
        // is flipped back off and checkStrava runs; that check's success path turns the overlay on
        // again via asyncMap or updateStravaView. With data already present, the overlay is shown
        // directly.
        Timber.i("Running stravaClicked()...");
        fromStravaActivity = true;
        if (mStravaToggle.isChecked()) {
            mStravaInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_white);
            if (mVideoItem != null && mVideoItem.getAvatarItem() == null) {
                // setChecked(false) fires onCheckedChanged again, running this method's off branch
                // and hiding the overlay before the check begins.
                mStravaToggle.setChecked(false);
                mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
                checkStrava(true);
            } else {
                updateStravaView(true, false);
            }
        } else {
            updateStravaView(false, false);
            mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
        }
    }

    /**
     * Mirrors the tramline toggle into mVideoItem and into the overlay's visibility. It requires
     * mVideoItem to be set.
     */
    private void tramlineClicked() {
        Timber.i("Running tramlineClicked()...");
        if (mTramlineToggle.isChecked()) {
            mTramlineInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mTramlineImg.setImageResource(R.drawable.ico_tramline_edit_white);
            mVideoItem.setTramlineOn(true);
            mTramlineCover.setVisibility(View.VISIBLE);
        } else {
            mTramlineInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mTramlineImg.setImageResource(R.drawable.ico_tramline_edit_gray);
            mVideoItem.setTramlineOn(false);
            mTramlineCover.setVisibility(View.GONE);
        }
    }

    /**
     * The map overlay can only be switched on after a ride match. Without one, only the toggle's
     * background is restyled and a toast is shown.
     */
    private void mapClicked() {
        Timber.i("Running mapClicked()...");
        Timber.i("stravaDetected: %s", stravaDetected);
        if (stravaDetected) {
            if (mMapToggle.isChecked()) {
                mMapInfo.setImageResource(R.drawable.ico_info_white_wpadding);
                mMapImg.setImageResource(R.drawable.ico_map_edit_white);
                updateMapView(true, false);
            } else {
                // mMapToggle can only be enable if strava has been detected
                mMapToggle.setBackgroundResource(R.drawable.round_rect_default);

                updateMapView(false, false);
                mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
            }
        } else {

            // mMapToggle can only be enable if strava has been detected
            mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);

            Toast.makeText(this, getString(R.string.dialog_no_strava_detected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restyles the map toggle from stravaDetected. It runs after each toggle-row rebuild so the
     * new toggle reflects the current match state.
     */
    private void checkMapState() {
        Timber.i("Running checkMapState()...");
        // mMapToggle can only be enable if strava has been detected
        if (!stravaDetected) {
            mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);
        } else {
            mMapToggle.setBackgroundResource(R.drawable.round_rect_default);
        }
    }

    /**
     * Stops whichever export stage is running: FFmpeg cutting, the overlay task, and the snapshot
     * loop through the cancelled flag. It then hides the progress panel with message 0 and deletes
     * the partial cut file and cached watermark images.
     */
    private void cancelDownload() {
        Timber.i("Running cancelDownload()...");
        FFmpeg.cancel();
        try {
            cancelled = true;
            FFmpeg.cancel();
            if (makeOverlayTask != null && mVideoItem != null) {
                makeOverlayTask.cancel(true);
                // Points the item back at the uncut source that the export chain stored in
                // HdVideoPath.
                mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            }
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
            File file = new File(FileUtils.FOLDER_PHONE_PATH + savedFileName);
            boolean deleteCancelled = file.delete();
            Timber.d("Cancelled success = %s", deleteCancelled);
            FileUtils.deleteCachedWaterMarkImages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First step of the export chain. It stores the trim range on the item, filters the ride
     * metrics, and then either skips cutting or cuts first. Both paths continue into
     * prepareMapData.
     */
    private void checkVideo() {

        Timber.i("Running checkVideo()...");
        Log.e("SAVING", "check");
        cancelled = false;
        mVideoItem.setSubvideoStratTime(mVideoMinValue);
        mVideoItem.setSubvideoEndTime(mVideoMaxValue);

        // Keep only the enabled metrics
        setAvatarItemMetrics(mVideoItem.getAvatarItem());

        int currentDuration = (mVideoMaxValue - mVideoMinValue);
        // For example, a duration of 120 with range 0–120 gives 120, so there is no cut and the HD
        // path is the current file. A range of 10–60 gives 50, so the clip is cut.
        if (mVideoItem.getDuration() == (currentDuration)) {
            withCrop = false;
            mVideoItem.setHdVideoPath(mVideoItem.getUrl());
            prepareMapData();
        } else {
            cropVideo();
        }
    }

    /**
     * Cuts the selected range with FFmpeg into a new mp4 in the phone folder. On success, the
     * item's url switches to the cut file while HdVideoPath keeps the source, and the chain
     * continues into prepareMapData.
     */
    private void cropVideo() {
        Timber.i("Running cropVideo()...");
        withCrop = true;

        // The millisecond timestamp gives each cut output its own file name.
        savedFileName = System.currentTimeMillis() + ".mp4";
        VideoUtils.cutVideoViaFFMPEG(mVideoItem.getUrl(), FileUtils.FOLDER_PHONE_PATH + savedFileName, mVideoMinValue, mVideoMaxValue, new VideoEditListener() {
            @Override
            public void onDone(String dummy) {
                if (StringUtils.isNotBlank(savedFileName)) {
                    mVideoItem.setFileName(savedFileName);
                    mVideoItem.setHdVideoPath(mVideoItem.getUrl());
                    mVideoItem.setUrl(FileUtils.FOLDER_PHONE_PATH + savedFileName);
                    prepareMapData();
                }
            }

            @Override
            public void onProgress(String progress) {
                if (StringUtils.isNotBlank(progress)) {
                    double percentage;
                    // FFmpeg reports time as hours:minutes:seconds. For example, "00:01:30.50"
                    // gives 0·3600 + 1·60 + 30.5 = 90.5, and a selection length of 181 makes that
                    // about 50%.
                    String[] videoProgressArry = progress.split(":");
                    int duration = mVideoItem.getSubvideoEndTime() - mVideoItem.getSubvideoStratTime();
                    // An empty split or a zero-length selection reports 0% instead of dividing by
                    // zero.
                    if (videoProgressArry.length > 0 && duration > 0) {
                        float progressSeconds = (Integer.parseInt(videoProgressArry[0]) * 60 * 60) + (Integer.parseInt(videoProgressArry[1]) * 60)
                                + (Float.parseFloat(videoProgressArry[2]));
                        percentage = (progressSeconds * 1f / (float) duration) * 100f;
                    } else {
                        percentage = 0;
                    }

                    double finalPercentage = percentage;
                    // Posting to the UI thread makes getHandler build its handler on the main
                    // looper, whatever thread delivered the progress.
                    runOnUiThread(() -> {
                        Message message = getHandler().obtainMessage();
                        message.what = 1;
                        message.obj = finalPercentage;
                        getHandler().sendMessage(message);
                    });
                }
            }

            @Override
            public void onFailure(String error) {
                // Message 0 hides the progress panel before the error toast appears.
                dismissMyProgressDialog();
                Toast.makeText(VideoPreviewCEActivity2.this, getString(R.string.something_went_wrong) + " " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Timber.i("Running onClick()...");
        Timber.i("view.getId: %s", view.getId());
        switch (view.getId()) {
            case R.id.preview_next:
                Log.e("SAVING ", "next");
                FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewNext.name());
                if (mVideoItem == null) {
                    return;
                }
                // Clips of 3 or more require a selection of at least 3; shorter clips are exported
                // whole. For example, duration 10 with range 4–6 is rejected, while duration 2
                // passes.
                if (mVideoItem.getDuration() >= 3 && (mVideoMaxValue - mVideoMinValue) < 3) {
                    Toast.makeText(this, getString(R.string.select_atleast_three), Toast.LENGTH_LONG).show();
                    return;
                }

                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }

                // When the map or ride overlay is on, export only starts if Utility.withInternet
                // reports a connection.
                if (!mVideoItem.isMapOn() && !mVideoItem.isAvatarOn()){
                    checkVideo();
                } else {
                    if (Utility.withInternet(this)){
                        checkVideo();
                    }
                }
                break;
            case R.id.blurView_close:
                cancelDownload();
                break;
            case R.id.blurView_btnText:
                cancelDownload();
                break;
        }
    }


    ///////////////// TOOLTIPS


    public void onPreviewCEClick(View view){
        // Shows the tooltip that matches the tapped info icon over the blur background. Any other
        // id falls back to the Alarm tooltip.
        Timber.i("Running onPreviewCEClick()...");
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;

        switch(view.getId()){
            case R.id.preview_tramline_info:
                type = TooltipUtils.Type.Tramline;
                break;
            case R.id.preview_strava_info:
                type = TooltipUtils.Type.Strava;
                break;
            case R.id.preview_map_info:
                type = TooltipUtils.Type.Map;
                break;
        }
        mTooltipView.setDisplay(TooltipUtils.getTooltip(this, type), this);
        showBlurImg();
        mTooltipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCloseClick() {
        Timber.i("Running onCloseClick()...");
        // Reverses what onPreviewCEClick showed.
        hideBlurImg();
        mTooltipView.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Every setChecked call made in code on these toggles also arrives here, so programmatic
        // state changes run the same logic as taps.
        Timber.i("Running onCheckedChanged()...");
        switch (compoundButton.getId()) {
            case R.id.preview_tramline_toggle:
                tramlineClicked();
                break;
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
        // A long press opens the settings screen for a toggle; ride settings open only when
        // online. The map toggle has no long-click listener attached.
        Timber.i("Running onLongClick()...");
        switch (v.getId()) {
            case R.id.preview_strava_toggle:
                if (Utility.withInternet(this)) {
                    ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
                }
                break;
            case R.id.preview_tramline_toggle:
                ActivityUtils.navigateToActivity(this, SettingTramlineActivity.class);
                break;
        }
        // Returning true marks the long press as consumed.
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// INTERFACE CALLBACKS //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onGetVideoInfoComplete(VideoItem video) {
        // Runs after GetVideoInfoTask. A null result closes the screen. Otherwise a fresh
        // VideoItem copies the probed fields, with the intent path as its url, and then seek-bar
        // setup and the date probe start; both later meet in doneInitialize.
        Timber.i("Running onGetVideoInfoComplete()...");
        if (video == null) {
            Toast.makeText(this, getString(R.string.could_not_open), Toast.LENGTH_LONG).show();
            DialogUtils.dismissProgressDialog();
            Values.onEdit = false;
            finish();
        } else {
            mVideoItem = new VideoItem();
            mVideoItem.setUrl(mVideoPath);
            mVideoItem.setWidth(video.getWidth());
            mVideoItem.setHeight(video.getHeight());
            mVideoItem.setResolution(video.getResolution());
            mVideoItem.setRealWidth(video.getRealWidth());
            mVideoItem.setRealHeight(video.getRealHeight());
            mVideoItem.setDuration(video.getDuration());
            mVideoItem.setFrameRate(video.getFrameRate());
            mVideoItem.setFileName(video.getFileName());
            mVideoItem.setSize(video.getSize());
            int seekBarStartTime = mVideoItem.getSeekBarStartTime();
            Timber.d("Previous seek bar time%s", seekBarStartTime);
            mVideoItem.setSeekBarStartTime(seekBarStartTime);
            // Centers the tramline in video pixel units only when its center point exists and has
            // no vertical position yet. initTramlineView later re-centers it in on-screen units.
            if (mTramlineCover.getmCenterPoint() != null && mTramlineCover.getmCenterPoint().y == 0) {
                mTramlineCover.setVideoWidth(mVideoItem.getWidth());
                mTramlineCover.setVideoHeight(mVideoItem.getHeight());
                mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
            }
            initSeekbar();
            updateSeekBar();
            fetchVideoCreateDate();
        }
    }

    /**
     * Runs FFmpeg to write the first frame to a temporary test.png. The listener reports whether
     * the video is valid and the footage creation date, which sets the ride-match time window and
     * the preview message.
     */
    private void fetchVideoCreateDate() {
        Timber.i("Running fetchVideoCreateDate()...");
        String tempImage = FileUtils.FOLDER_PHONE_PATH + "test.png";
        File imageDir = new File(FileUtils.FOLDER_PHONE_PATH);

        // Creates the phone folder if it is missing, so FFmpeg has somewhere to write the frame.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // Removes a frame left over from an earlier run before extracting a new one.
        FileUtils.deleteCacheFile(tempImage);
        // Extract the first frame; the callback reports the footage creation date
        String[] command = new String[]{"-i", mVideoItem.getUrl(), "-ss", "00:00:00", "-vframes", "1", tempImage};
        VideoUtils.executeFFMpegCommand(command, new VideoCodecListener() {
            @Override
            public void onProgress(String progress) {

            }

            @Override
            public void onDone(boolean isVideoValid, String msg, String date) {
                // With a blank date the date step still counts as done, so doneInitialize can
                // show the device picker.
                if (StringUtils.isNotBlank(date)) {
                    try {
                        // Parses a timestamp with milliseconds and a literal Z suffix. The epoch
                        // milliseconds become mVideoItem's datetime, which is the base for the
                        // ride match window.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                        long footageStartDate = sdf.parse(date).getTime();

                        mVideoItem.setDatetime(footageStartDate);
                        Timber.tag("Footage data ").i(date);
                        // isVideoValid is taken from the probe only when the date parses; every
                        // other path keeps its previous value.
                        VideoPreviewCEActivity2.this.isVideoValid = isVideoValid;
                        fetchDateDone = true;
                        FileUtils.deleteCacheFile(tempImage);
                        checkStravaPreview();
                        doneInitialize();

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Timber.tag("Footage ParseException ").e(e.getLocalizedMessage());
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
        });
    }

    /**
     * Resizes the tramline overlay to the measured player size and centers it. init() runs only
     * once the center has a positive height, which requires a laid-out player.
     */
    private void initTramlineView() {
        Timber.i("Running initTramlineView()...");
        if (mVideoItem == null) {
            return;
        }

        if (videoViewWidth != null || videoViewHeight > 0) {
            mVideoItem.setWidth(videoViewWidth);
            mVideoItem.setHeight(videoViewHeight);
        }

        mTramlineCover.setVideoWidth(mVideoItem.getWidth());
        mTramlineCover.setVideoHeight(mVideoItem.getHeight());
        mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
        if (mTramlineCover.getmCenterPoint().y > 0) {
            mTramlineCover.init();
        }
    }

    /**
     * Called from both the seek-bar frames callback and the date probe. Whichever finishes second
     * finds both flags true and shows the blurred device picker. The progress dialog is dismissed
     * on every call.
     */
    private void doneInitialize() {
        Timber.i("Running doneInitialize()...");
        if (fetchDateDone && seekbarInitDone) {
            showBlurImg();
            mSelectDeviceLayout.setVisibility(View.VISIBLE);
        }
        DialogUtils.dismissProgressDialog();
    }

    // Select device layout
    public void onItemClicked(int position) {
        // Applies the picked device: hides the picker, shifts the footage start by 10000 ms when
        // row 5 is chosen (0 otherwise), and rebuilds the toggle row. For example, a datetime of T
        // becomes T + 10000 for row 5. A second call adds the offset again.
        Timber.i("Running onItemClicked()...");
        hideBlurImg();
        mSelectDeviceLayout.setVisibility(View.GONE);

        int dataSpeedMode = 0;
        if (position == 5) {
            dataSpeedMode = 10000;
        } else {
            dataSpeedMode = 0;
        }

        long startTimeInMilliseconds = mVideoItem.getDatetime() + dataSpeedMode;
        mVideoItem.setDatetime(startTimeInMilliseconds);

        updateToggleLayout(position);
    }

    /**
     * Discards the current toggle row and inflates a new one, rebinding every toggle and icon
     * field and its listeners, so checked states from the old row are not carried over. The ride
     * and map toggles and their layouts show only in developer mode; tramline visibility is left
     * as inflated.
     */
    private void updateToggleLayout(int dataSpeed) {
        Timber.i("Running updateToggleLayout()...");
        mToggleLayout.removeAllViews();
        View toggleAll = LayoutInflater.from(this).inflate(R.layout.view_toggle_all, mToggleLayout, false);
        mTramlineToggle = (ToggleButton) toggleAll.findViewById(R.id.preview_tramline_toggle);
        mTramlineInfo = (ImageView) toggleAll.findViewById(R.id.preview_tramline_info);
        mTramlineInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mTramlineImg = (ImageView) toggleAll.findViewById(R.id.preview_tramline_img);

        mTramlineToggle.setOnCheckedChangeListener(this);
        mTramlineToggle.setOnLongClickListener(this);

        mStravaConstraintLayout = (ConstraintLayout) toggleAll.findViewById(R.id.strava_toggle_layout);
        mMapConstraintLayout = (ConstraintLayout) toggleAll.findViewById(R.id.map_toggle_layout);
        mStravaToggle = (ToggleButton) toggleAll.findViewById(R.id.preview_strava_toggle);
        mStravaInfo = (ImageView) toggleAll.findViewById(R.id.preview_strava_info);
        mStravaInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mStravaImg = (ImageView) toggleAll.findViewById(R.id.preview_strava_img);
        mMapToggle = (ToggleButton) toggleAll.findViewById(R.id.preview_map_toggle);
        mMapInfo = (ImageView) toggleAll.findViewById(R.id.preview_map_info);
        mMapInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mMapImg = (ImageView) toggleAll.findViewById(R.id.preview_map_img);

        mStravaToggle.setOnCheckedChangeListener(this);
        mMapToggle.setOnCheckedChangeListener(this);

        mStravaToggle.setOnLongClickListener(this);

        if (sharedPrefUtility.isDevelopersModeOn()) {
            //for developers
            mStravaConstraintLayout.setVisibility(View.VISIBLE);
            mMapConstraintLayout.setVisibility(View.VISIBLE);

            mStravaToggle.setVisibility(View.VISIBLE);
            mMapToggle.setVisibility(View.VISIBLE);

        } else {
            mStravaConstraintLayout.setVisibility(View.GONE);
            mMapConstraintLayout.setVisibility(View.GONE);

            mStravaToggle.setVisibility(View.GONE);
            mMapToggle.setVisibility(View.GONE);
        }

        mToggleLayout.addView(toggleAll);
        checkMapState();
    }

    /**
     * Looks for a ride overlapping the footage through StravaAPIUtils. Without a token it opens
     * ride settings when online; with a token but no connection, nothing happens. On a miss or
     * failure, isOnline chooses whether the ride overlay (true) or the map overlay (false) is
     * turned off with a message.
     */
    private void checkStrava(boolean isOnline) {
        Timber.i("Running checkStrava()...");
        // The start time is in seconds and the duration is added as is. For example, a datetime of
        // 90,000 ms with duration 30 gives the window 90–120.
        long startTime = mVideoItem.getDatetime() / 1000L;
        long endTime = startTime + mVideoItem.getDuration();
        token = overlaySharedPrefUtility.getStravaToken();
        if (StringUtils.isNotBlank(token)) {
            if (Utility.withInternet(this)) {
                DialogUtils.showProgressDialog(this, getString(R.string.check_strava), true);
                StravaAPIUtils.matchStrava(token, startTime, endTime, new OnlineStravaListener() {
                    @Override
                    public void onSuccess(AvatarItem avatarItem) {
                        // mMapToggle can only be enable if strava has been detected
                        VideoPreviewCEActivity2.this.stravaDetected = true;
                        mMapToggle.setBackgroundResource(R.drawable.round_rect_default);

                        mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                        mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
                        mVideoItem.setAvatarItem(avatarItem);

                        // Offset of the ride start from the video start, in ms, stored negated.
                        // For example, a ride at 1,000 s (1,000,000 ms) and a video at 1,060,000
                        // ms give −60,000, saved as 60,000: the video begins 60 s into the ride.
                        long startDate = (Long.parseLong(avatarItem.getDataStartTime()) * 1000L) - mVideoItem.getDatetime();

                        // Set the relative start date of avatarItem according to video startdate
                        mVideoItem.setRelativeAvatarTime(startDate * -1);
                        // Map work must run on the UI thread. A ride without a route skips the map
                        // and, when isOnline is true, turns the ride overlay on directly. The
                        // dialog stays up until updateStravaView(true, …) dismisses it.
                        runOnUiThread(() -> {
                            if (StringUtils.isNotBlank(avatarItem.getLatlng()) && avatarItem.getLatlng() != null) {
                                initPathAndPoints(avatarItem.getLatlng(), isOnline);
                            } else {
                                if (isOnline) {
                                    updateStravaView(true, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void noStrava() {
                        // mMapToggle can only be enable if strava has been detected
                        VideoPreviewCEActivity2.this.stravaDetected = false;
                        mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);

                        if (isOnline) {
                            updateStravaView(false, true);
                        } else {
                            updateMapView(false, true);
                        }
                        DialogUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onFail() {
                        // mMapToggle can only be enable if strava has been detected
                        VideoPreviewCEActivity2.this.stravaDetected = false;
                        mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);

                        if (isOnline) {
                            updateStravaView(false, true);
                        } else {
                            updateMapView(false, true);
                        }
                        DialogUtils.dismissProgressDialog();
                    }

                    @Override
                    public void errorMessage(String message) {
                        // mMapToggle can only be enable if strava has been detected
                        VideoPreviewCEActivity2.this.stravaDetected = false;
                        mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);

                        try {
                            // The error text is read as a number. Up to 30000 shows the
                            // strava_exceed_15min toast and above it the daily-limit toast;
                            // non-numeric text only closes the dialog.
                            if (Integer.parseInt(message) <= 30000) {
                                DialogUtils.dismissProgressDialog();
                                Toast.makeText(VideoPreviewCEActivity2.this, getString(R.string.strava_exceed_15min), Toast.LENGTH_LONG).show();
                            } else {
                                DialogUtils.dismissProgressDialog();
                                Toast.makeText(VideoPreviewCEActivity2.this, getString(R.string.strava_exceed_dailyLimit), Toast.LENGTH_LONG).show();
                            }
                        } catch (NumberFormatException nfe) {
                            DialogUtils.dismissProgressDialog();
                        }
                    }
                });
            }
        } else {
            if (Utility.withInternet(this)) {
                ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
            }
        }
    }

    private void initSeekbar() {
        // The frame-creation callback marks seekbarInitDone on the UI thread. initVideoURL at the
        // end starts the frame loading that eventually fires it.
        mVideoSeekBar.setCreateVideoFramesListener(percentage -> runOnUiThread(() -> {
            mVideoSeekBar.setVisibility(View.VISIBLE);
            seekbarInitDone = true;
            doneInitialize();
        }));
        // When the range changes, the trim range is updated and the player seeks to whichever end
        // moved. If both ends moved, the new minimum wins.
        mVideoSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
                    int preMin = mVideoMinValue;
                    int preMax = mVideoMaxValue;
                    mVideoMinValue = minValue;
                    mVideoMaxValue = maxValue;
                    bar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
                    if (preMin != mVideoMinValue) {
                        mVideoView.setCurrentTime(mVideoMinValue);
                    } else if (preMax != mVideoMaxValue) {
                        mVideoView.setCurrentTime(mVideoMaxValue);
                    }
                    mVideoView.invalidate();
                }
        );
        if (mVideoMaxValue != -1) {
            try {
                mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
                mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
                mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mVideoSeekBar.setNotifyWhileDragging(true);
        mVideoSeekBar.initVideoURL(mVideoItem.getUrl(), MainApplication.getInstance().getScreenWidth());
    }

    private void updateSeekBar() {
        // The maximum starts at the full duration, so the first branch is taken and the selection
        // covers the whole clip. For example, duration 90 gives 0–90.
        mVideoMaxValue = mVideoItem.getDuration();
        mVideoMinValue = mVideoItem.getSeekBarStartTime();
        if (mVideoMaxValue >= mVideoItem.getDuration()) {
            mVideoMaxValue = mVideoItem.getDuration();
            mVideoMinValue = 0;
        } else {
            int length = mVideoMaxValue / 2;
            if ((mVideoMinValue + length) <= mVideoItem.getDuration()) {
                mVideoMinValue = mVideoMinValue - length;
                mVideoMinValue = mVideoMinValue < 0 ? 0 : mVideoMinValue;
                mVideoMaxValue = mVideoMinValue + mVideoItem.getDuration();
            } else {
                mVideoMinValue = mVideoItem.getDuration() - mVideoItem.getDuration();
                mVideoMaxValue = mVideoItem.getDuration();
            }
        }
        mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
        mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
        mVideoSeekBar.setSelectedMinValue(mVideoMinValue);
        mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
    }

    private void updateStravaView(boolean isOn, boolean showMessage) {
        // Applies the ride overlay on or off on the UI thread. It syncs the toggle and the item
        // flag (setChecked re-enters stravaClicked when the state changes), shows or hides the
        // metric panel and refreshes the preview message.
        runOnUiThread(() -> {
            if (mVideoItem == null) {
                return;
            }
            mStravaToggle.setChecked(isOn);
            mVideoItem.setAvatarOn(isOn);
            setStravaViewVisibility(isOn);
            if (isOn) {
                AsyncTask.execute(() -> {
                    // Builds the per-second ride map on a background thread, and only when the
                    // current map exists and is empty, so repeated toggling reuses earlier
                    // parsing.
                    if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0) {
                        setAvatarData(mVideoItem.getAvatarItem());
                    }
                });
                DialogUtils.dismissProgressDialog();
            } else {
                if (showMessage) {
                    Toast.makeText(this, getString(R.string.no_strava_data), Toast.LENGTH_SHORT).show();
                }
            }

            checkStravaPreview();
        });
    }

    private void setStravaViewVisibility(boolean show) {
        // Turning it on shows the metric panel with zero in every reading.
        if (show) {
            AvatarData data = new AvatarData();
            data.setTime(String.valueOf(0.0));
            data.setVelocitySmooth(String.valueOf(0));
            data.setAltitude(String.valueOf(0));
            data.setHeartrate(String.valueOf(0));
            data.setCadence(String.valueOf(0));
            data.setGradeSmooth(String.valueOf(0));
            data.setWatts(String.valueOf(0));
            mStravaCover.updateStravaView(data);
        } else {
            mStravaCover.hideMetricView();
        }
    }

    private void updateMapView(boolean show, boolean showMessage) {
        // Applies the map overlay on or off on the UI thread, syncing the toggle, the item flag
        // and the snapshot preview image. The per-second ride map is built in the background when
        // empty, as in updateStravaView.
        runOnUiThread(() -> {
            if (mVideoItem == null) {
                return;
            }

            mMapToggle.setChecked(show);
            mVideoItem.setMapOn(show);

            mapViewImage.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                mMapToggle.setBackgroundResource(R.drawable.round_rect_yellow);
                AsyncTask.execute(() -> {
                    if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0) {
                        setAvatarData(mVideoItem.getAvatarItem());
                    }
                });
            } else {
                // The disabled style and the no-map toast appear only when showMessage is set.
                if (showMessage) {
                    mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);
                    Toast.makeText(this, getString(R.string.no_map_data), Toast.LENGTH_SHORT).show();
                }
            }
            checkStravaPreview();
        });
    }

    private void checkStravaPreview() {
        // The text depends on isVideoValid. The label is visible only in developer mode, and only
        // when the video is valid or either data toggle is on.
        mPreviewText.setText(isVideoValid ? getString(R.string.preview_mode_msg) : getString(R.string.preview_mode_with_audio_msg));
        if ((isVideoValid || mStravaToggle.isChecked() || mMapToggle.isChecked()) && sharedPrefUtility.isDevelopersModeOn()) {
            mPreviewText.setVisibility(View.VISIBLE);
        } else {
            mPreviewText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the route string: spaces and brackets are stripped and points are split on ||, each
     * given as lat,lng. For example, "[1.5, 2.5]||[3.5, 4.5]" becomes "1.5,2.5||3.5,4.5", giving
     * origin (1.5, 2.5) and destination (3.5, 4.5). Entries without exactly two parts are skipped.
     */
    private void initPathAndPoints(String path, boolean isOn) {
        String tempRes = path.replace(" ", "");
        tempRes = tempRes.replace("[", "");
        tempRes = tempRes.replace("]", "");
        String[] pointsArray = tempRes.split("\\|\\|");
        if (pointsArray.length > 0) {
            String[] originPoints = pointsArray[0].split(",");
            String[] destPoints = pointsArray[pointsArray.length - 1].split(",");
            origin = getPosition(originPoints);
            destination = getPosition(destPoints);
            ArrayList<Point> latLngList = new ArrayList<>();
            for (String pointText : pointsArray) {
                String[] points = pointText.split(",");
                if (points.length == 2) {
                    double lat = Double.parseDouble(points[0]);
                    double lng = Double.parseDouble(points[1]);
                    // Point takes longitude first, hence the swapped argument order.
                    latLngList.add(Point.fromLngLat(lng, lat));
                }
            }
            asyncMap(latLngList, isOn);
        }
    }

    private Point getPosition(String[] posArry) {
        // Falls back to the current origin when the entry is not a two-part lat,lng pair.
        Point point = origin;
        if (posArry.length == 2) {
            double lat = Double.parseDouble(posArry[0]);
            double lng = Double.parseDouble(posArry[1]);
            point = Point.fromLngLat(lng, lat);
        }
        return point;
    }

    private void asyncMap(ArrayList<Point> latLngList, boolean isOn) {
        // Once the map and its style are ready, stores the map and turns off attribution, logo and
        // gestures. It then eases the camera onto origin (tilt 20, zoom 13, over 2000 ms), marks
        // both ends and draws the route.
        mapView.getMapAsync(mapboxMap -> {
            mapboxMap.setStyle(new Style.Builder().fromUrl("mapbox://styles/example-account/example-style-id"), style -> {
                map = mapboxMap;
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(false);
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(origin.latitude(), origin.longitude()))
                        .tilt(20)
                        .zoom(13)
                        .build();
                mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position), 2000);

                // origin
                mapboxMap.addMarker(new MarkerOptions().position(new LatLng(origin.latitude(), origin.longitude())).title("Origin"));

                // destination
                mapboxMap.addMarker(new MarkerOptions().position(new LatLng(destination.latitude(), destination.longitude())).title("Destination"));

                drawRoute(map, latLngList);

                // The snapshot waits 5000 ms, well past the 2000 ms camera ease. It is cropped
                // round, set as the map preview image and, when isOn is true, the ride overlay is
                // turned on afterwards.
                new Handler().postDelayed(() -> {
                    try {
                        mapboxMap.snapshot(bitmap -> {
                            Bitmap rounded = MapImageUtils.getCroppedBitmap(bitmap);
                            mapViewImage.setImageBitmap(rounded);
                            if (isOn) {
                                updateStravaView(true, false);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DialogUtils.dismissProgressDialog();
                    }
                }, 5000);
            });
        });
    }

    private void drawRoute(MapboxMap map, ArrayList<Point> routePoints) {
        // Draws the points as a single polyline, skipping null entries such as seconds in
        // positions that have no coordinate.
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < routePoints.size(); i++) {
            final Point p = routePoints.get(i);
            if (p != null) {
                points.add(new LatLng(routePoints.get(i).latitude(), routePoints.get(i).longitude()));
            }
        }
        LatLng[] pointsArray = points.toArray(new LatLng[points.size()]);
        map.addPolyline(new PolylineOptions()
                .add(pointsArray)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    /**
     * Only a map overlay needs per-second positions. With the map off it goes straight to overlay
     * building. With the map on and a blank route string, the map is turned off and overlay
     * building starts.
     */
    private void prepareMapData() {
        if (mVideoItem.isMapOn()) {
            if (StringUtils.isNotBlank(mVideoItem.getAvatarItem().getLatlng())) {
                // Message 2 shows the progress panel with the preparing-video status and no
                // percentage.
                Message message = getHandler().obtainMessage();
                message.what = 2;
                getHandler().sendMessage(message);
                // Reads the duration of the file to be exported, which is the cut file after
                // cropping. A missing value counts as 0, giving no positions, so capturePerSecond
                // moves straight on once the map exists.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(this, Uri.parse(mVideoItem.getUrl()));
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long millSecond = Long.parseLong(durationStr != null ? durationStr : "0");
                // Converts milliseconds to whole seconds, e.g. 65,400 ms → 65.
                secs = millSecond / 1000;
                // Ride second where the export begins. For example, an offset of 60,000 ms plus a
                // trim start of 10 gives 70, so positions cover ride seconds 70 to 70 + secs − 1.
                final long seconds = (int) (mVideoItem.getRelativeAvatarTime() / 1000) + mVideoItem.getSubvideoStratTime();

                // Discards results from any earlier export.
                mapBitmaps.clear();
                positions.clear();

                LinkedHashMap<String, AvatarData> map = mVideoItem.getAvatarMap();
                ArrayList<String> keyList = new ArrayList<>(map.keySet());
                // A missing or malformed coordinate adds null, so each index stays aligned with
                // its second of video.
                for (int i = 0; i < secs; i++) {
                    long index = seconds + i;
                    String path = VideoUtils.getMapPosition(index, keyList, map);
                    if (path != null) {
                        String[] points = path.split(",");
                        if (points.length == 2) {
                            double lat = Double.parseDouble(points[0]);
                            double lng = Double.parseDouble(points[1]);
                            positions.add(Point.fromLngLat(lng, lat));
                        } else {
                            positions.add(null);
                        }
                    } else {
                        positions.add(null);
                    }
                }
                capturePerSecond(0);
            } else {
                // Without coordinate data no map overlay can be rendered.
                mVideoItem.setMapOn(false);
                prepareStravaData();
            }
        } else {
            prepareStravaData();
        }
    }

    private void capturePerSecond(int index) {
        // Without a loaded map, the chain stops here with a toast.
        if (map == null) {
            Toast.makeText(this, getString(R.string.fetching_map), Toast.LENGTH_LONG).show();
            return;
        }
        // Cancellation is seen only between steps: the bitmaps are dropped, the flag is reset for
        // the next export, and the url is restored to the HD source.
        if (cancelled) {
            mapBitmaps.clear();
            cancelled = false;
            if (mVideoItem != null) {
                mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            }
            return;
        }

        // One loop step: report progress with message 3, redraw the map for this second, and after
        // 300 ms take the snapshot. Past the last second, the chain moves on to prepareStravaData.
        if (index < secs) // secs - duration
        {
            Message message = getHandler().obtainMessage();
            message.what = 3;
            // For example, index 15 of 60 seconds gives 25%.
            double percentage = (index * 1.f / (float) secs) * 100.f;
            message.obj = percentage;
            getHandler().sendMessage(message);

            final Point p = positions.get(index);
            // Clearing removes the previous marker and line before this second is drawn.
            map.clear();
            if (p != null) {
                map.addMarker(new MarkerOptions().position(new LatLng(p.latitude(), p.longitude())).title("Origin"));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.latitude(), p.longitude()), 14));
                // The full route is redrawn from positions at every step, around a marker at zoom
                // 14.
                drawRoute(map, positions);
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(origin.latitude(), origin.longitude()), 14));
            }

            new Handler().postDelayed(() -> takeSnapshot(index), 300);
        } else {
            prepareStravaData();
        }
    }

    private void takeSnapshot(int index) {
        // Snapshot completion drives the loop forward, so each second's image is added in order
        // before the next second is drawn.
        try {
            map.snapshot(bitmap -> {
                mapBitmaps.add(bitmap);
                capturePerSecond(index + 1);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void prepareStravaData() {
        // Last processing step. With tramline, ride or map overlays on, MakeOverlayTask renders
        // them from the item, the tramline view and the map snapshots, reporting progress as
        // message 4, before the save screen opens; otherwise the save screen opens directly.
        if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
            makeOverlayTask = new MakeOverlayTask(this, mVideoItem, mTramlineCover, mapBitmaps, new VideoEditListener() {
                @Override
                public void onDone(String dummy) {
                    gotoSaveActivity();
                }

                @Override
                public void onProgress(String progress) {
                    if (StringUtils.isNotBlank(progress)) {
                        // Progress arrives as a decimal string such as "42.5"; the handler caps it
                        // at 100.
                        double percentage = Double.parseDouble(progress);
                        Message message = getHandler().obtainMessage();
                        message.what = 4;
                        message.obj = percentage;
                        getHandler().sendMessage(message);
                    }
                }

                @Override
                public void onFailure(String error) {
                    dismissMyProgressDialog();
                    Toast.makeText(VideoPreviewCEActivity2.this, "f:" + error + " " + getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
            makeOverlayTask.execute();
        } else {
            gotoSaveActivity();
        }
    }


    private void gotoSaveActivity() {
        // The finished item travels to VideoSaveActivity through the application's shared pool
        // under "video_item", while the intent carries the source path and crop flag. The progress
        // panel is hidden and this screen closes.
        Log.e("SAVING", "SAVE ACTIVITY");
        MainApplication.getInstance().getSharedPool().put("video_item", mVideoItem);
        Message message = getHandler().obtainMessage();
        message.what = 0;
        getHandler().sendMessage(message);

        Intent intent = new Intent(VideoPreviewCEActivity2.this, VideoSaveActivity.class);
        intent.putExtra("fromCEEdit", true);
        intent.putExtra("selected_video_path", mVideoPath);
        intent.putExtra("with_crop", withCrop);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the item's metric list in the order of the strava_metrics_key array, keeping only
     * metrics enabled in overlay preferences. A null item leaves everything unchanged.
     */
    private void setAvatarItemMetrics(AvatarItem avatarItem) {
        if (avatarItem == null) {
            return;
        }

        if (avatarItem.getMetricsList() != null) {
            avatarItem.getMetricsList().clear();
        }

        String[] metricList = getResources().getStringArray(R.array.strava_metrics_key);
        for (String metric : metricList) {
            if (overlaySharedPrefUtility.getStravaMetric(metric)) {
                avatarItem.getMetricsList().add(metric);
            }
        }
    }

    private String[] splitToArray(final String data) {
        // Splits a ||-separated series. Blank or null input gives null, which setAvatarData reads
        // as "metric absent".
        String[] dataArry = null;
        if (StringUtils.isNotBlank(data)) {
            dataArry = data.split("\\|\\|");
        }
        return dataArry;
    }

    /**
     * Turns the item's parallel ||-separated series into one AvatarData per time sample, keyed by
     * whole second. Each metric starts null with the metric_bar0 image and is filled from the same
     * index when its series exists, so any present series must be at least as long as time. A
     * missing item or blank time leaves the map untouched.
     */
    private void setAvatarData(AvatarItem avatarItem) {
        if (avatarItem == null) {
            return;
        }

        if (StringUtils.isBlank(avatarItem.getTime())) {
            return;
        }

        LinkedHashMap<String, AvatarData> avatarMap = new LinkedHashMap<>();
        String[] heartrate = splitToArray(avatarItem.getHeartrate());
        String[] watts = splitToArray(avatarItem.getWatts());
        String[] velocity = splitToArray(avatarItem.getVelocitySmooth());
        String[] altitude = splitToArray(avatarItem.getAltitude());
        String[] grade = splitToArray(avatarItem.getGradeSmooth());
        String[] cadence = splitToArray(avatarItem.getCadence());
        String[] latlng = splitToArray(avatarItem.getLatlng());
        String[] time = splitToArray(avatarItem.getTime());

        if (time != null) {
            for (int i = 0; i < time.length; i++) {
                AvatarData data = new AvatarData();
                data.setAvatarId((i + 1));
                data.setTime(time[i]);
                data.setHeartrate(null);
                data.setHeartrateImage(R.drawable.metric_bar0);
                data.setWatts(null);
                data.setWattsImage(R.drawable.metric_bar0);
                data.setVelocitySmooth(null);
                data.setVelocitySmoothImage(R.drawable.metric_bar0);
                data.setAltitude(null);
                data.setAltitudeImage(R.drawable.metric_bar0);
                data.setGradeSmooth(null);
                data.setGradeSmoothImage(R.drawable.metric_bar0);
                data.setCadence(null);
                data.setCadenceImage(R.drawable.metric_bar0);

                if (heartrate != null && heartrate.length > 0) {
                    data.setHeartrate(heartrate[i]);
                }

                if (watts != null && watts.length > 0) {
                    data.setWatts(watts[i]);
                }

                if (velocity != null && velocity.length > 0) {
                    data.setVelocitySmooth(velocity[i]);
                }

                if (altitude != null && altitude.length > 0) {
                    data.setAltitude(altitude[i]);
                }

                if (grade != null && grade.length > 0) {
                    data.setGradeSmooth(grade[i]);
                }

                if (cadence != null && cadence.length > 0) {
                    data.setCadence(cadence[i]);
                }

                if (latlng != null && latlng.length > 0) {
                    data.setLatlng(latlng[i]);
                }

                // The key truncates the sample time, e.g. "12.7" → 12 → "12". Two samples in the
                // same second share a key, and the later one replaces the earlier.
                String key = Long.toString((int) Float.parseFloat(time[i]));
                avatarMap.put(key, data);
            }
        }
        mVideoItem.setAvatarMap(avatarMap);
    }

    private void dismissMyProgressDialog() {
        try {
            // Message 0 hides the progress panel; if even that throws, the screen closes.
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
        } catch (Exception ex) {
            finish();
        }
    }

    public Handler getHandler() {
        // Returns a new handler on every call, bound to the looper of the calling thread, so
        // messages are handled on that thread.
        return new MyHandler(this);
    }

    /**
     * Static, holding only a weak reference, so queued messages don't keep the activity alive.
     * Codes: 0 resets and hides the panel, 1 cropping progress, 2 preparing status, 3 map-overlay
     * progress, 4 metric-overlay progress. Any exception, such as from a collected activity, is
     * caught and printed.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoPreviewCEActivity2> myClassWeakReference;

        MyHandler(VideoPreviewCEActivity2 myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                VideoPreviewCEActivity2 myClass = myClassWeakReference.get();
                switch (msg.what) {
                case 4: {
                    double percentage = (double) msg.obj;
                    // Percentages are capped at 100 and shown with one decimal. For example,
                    // 104.27 → 100 → "100.0% " plus the completed text, and the bar gets the
                    // truncated int. Codes 1 and 3 do the same with their own status text.
                    percentage = percentage > 100 ? 100 : percentage;

                    myClass.mBlurLayout.setVisibility(View.VISIBLE);
                    myClass.showBlurImg();
                    myClass.mBlurStatus.setText(myClass.getString(R.string.preparing_metric_overlays));
                    myClass.mBlurProgressBar.setProgress((int) percentage);
                     String values = String.format(Locale.getDefault(), "%.1f", (percentage)) + "% " + myClass.getString(R.string.completed);
                    myClass.mBlurProgressPercentText.setText(values);
                }
                break;
                case 3: {
                    double percentage = (double) msg.obj;
                    percentage = percentage > 100 ? 100 : percentage;

                    myClass.mBlurLayout.setVisibility(View.VISIBLE);
                    myClass.showBlurImg();
                    myClass.mBlurStatus.setText(myClass.getString(R.string.preparing_map_overlays));
                    myClass.mBlurProgressBar.setProgress((int) percentage);
                     String values = String.format(Locale.getDefault(), "%.1f", (percentage)) + "% " + myClass.getString(R.string.completed);
                    myClass.mBlurProgressPercentText.setText(values);
                }
                break;
                case 2: {

                    myClass.mBlurLayout.setVisibility(View.VISIBLE);
                    myClass.showBlurImg();
                    myClass.mBlurStatus.setText(myClass.getString(R.string.prep_video));
                }
                break;
                case 1: {
                    double percentage = (double) msg.obj;
                    percentage = percentage > 100 ? 100 : percentage;

                    myClass.mBlurLayout.setVisibility(View.VISIBLE);
                    myClass.showBlurImg();
                    myClass.mBlurStatus.setText(myClass.getString(R.string.cropping_video));
                    myClass.mBlurProgressBar.setProgress((int) percentage);
                     String values = String.format(Locale.getDefault(), "%.1f", (percentage)) + "% " + myClass.getString(R.string.completed);
                    myClass.mBlurProgressPercentText.setText(values);

                }
                break;
                case 0: {
                    myClass.mBlurProgressBar.setProgress(0);
                    myClass.mBlurProgressPercentText.setText("");
                    myClass.mBlurLayout.setVisibility(View.GONE);
                    myClass.hideBlurImg();
                }
                break;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void showBlurImg(){
        // The cover and background are shown together, decided by the background's visibility, so
        // repeated calls change nothing.
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlurImg(){
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }
}
