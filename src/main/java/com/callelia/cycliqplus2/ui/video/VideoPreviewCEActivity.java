/*
 * Lets the user trim a chosen video and switch on activity-data and map overlays, then hands the
 * result to VideoSaveActivity. Startup runs GetVideoInfoTask, then two jobs at once: seek bar
 * frame extraction and an FFmpeg frame grab that reports the creation date. The progress dialog
 * closes only when both have finished, and then a device list is shown. The toggles fetch matching
 * activity data through StravaAPIUtils and draw a route snapshot with Mapbox. Pressing next runs
 * checkVideo, then optional cropping, then per-second map snapshots, then MakeOverlayTask, with
 * progress shown through MyHandler messages 0 to 4. mVideoItem is the shared state that every step
 * reads and updates.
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
 * Registers itself as the listener for both toggles, for clicks, for long clicks on the activity
 * toggle, for the video info task and for the tooltip close button, so all UI events are handled
 * by the methods below.
 */
public class VideoPreviewCEActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, GetVideoInfoTask.GetVideoInfoListener,
        View.OnClickListener,
        View.OnLongClickListener,
        TooltipView.TooltipViewListener {

    /**
     * Start of the route shown on the map overlay; initPathAndPoints replaces it with the first
     * parsed point, and getPosition and capturePerSecond fall back to it.
     */
    public Point origin;
    /**
     * End of the route; initPathAndPoints replaces it with the last parsed point.
     */
    public Point destination;
    private ImageView mapViewImage;
    /**
     * Set only once the Mapbox style has loaded in asyncMap; capturePerSecond refuses to run while
     * it is still null.
     */
    private MapboxMap map;
    private MapView mapView;
    private VideoPlayerView mVideoView;
    private ToggleButton mStravaToggle, mMapToggle;
    private String mVideoPath;
    private ImageView mBlurBgImg, mBlurCover;
    private LinearLayout mSelectDeviceLayout;
    /**
     * Selected trim range, in the same units as the VideoItem duration; the crop progress code
     * treats these units as seconds. Both fields start at 0 and are overwritten by updateSeekBar
     * and by the range listener.
     */
    private int mVideoMinValue, mVideoMaxValue;
    private VideoSeekBar mVideoSeekBar;
    private TooltipView mTooltipView;
    private ImageView mStravaImg, mMapImg, mStravaInfo, mMapInfo;
    private StravaOverlayNew mStravaCover;
    private TramlineOverlay mTramlineCover;
    private VideoItem mVideoItem;
    private TextView mPreviewText;
    private RelativeLayout mBlurLayout;
    private TextView mBlurStatus, mBlurProgressPercentText;
    private ProgressBar mBlurProgressBar;
    private MakeOverlayTask makeOverlayTask;
    /**
     * One entry per second of the clip to export, holding the activity position for that second or
     * null when there is none; it is filled by prepareMapData and read by capturePerSecond.
     */
    private ArrayList<Point> positions = new ArrayList<>();
    /**
     * Map snapshots taken by takeSnapshot, in the same order as positions, so entry n is the map
     * for second n; it is passed by reference to MakeOverlayTask.
     */
    private ArrayList<Bitmap> mapBitmaps = new ArrayList<>();
    /**
     * Whole-second length of the clip being exported, read from the media metadata in
     * prepareMapData; it bounds the snapshot loop.
     */
    private long secs;
    /**
     * Together with seekbarInitDone, gates doneInitialize: the progress dialog stays open until
     * both the date lookup and the seek bar frames are done, in either order.
     */
    private boolean fetchDateDone = false;
    private boolean seekbarInitDone = false;
    /**
     * Stays true unless the FFmpeg callback reports otherwise while giving a creation date that
     * can be parsed; it chooses which preview message checkPreview shows.
     */
    private boolean isVideoValid = true;
    /**
     * True once cropVideo has started; it is sent to the save screen as with_crop.
     */
    private boolean withCrop = false;
    /**
     * Set by cancelDownload and checked by capturePerSecond, which clears it again after stopping
     * the snapshot loop. checkVideo resets it at the start of each export.
     */
    private boolean cancelled = false;
    /**
     * Name of the cropped output file in FileUtils.FOLDER_PHONE_PATH; cancelDownload deletes the
     * file with this name.
     */
    private String savedFileName;
    private OverlaySharedPrefUtility overlaySharedPrefUtility;

    public VideoPreviewCEActivity() {
        // Fixed default coordinates so that origin and destination are never null before a route
        // has been parsed.
        this.origin = Point.fromLngLat(121.014155, 14.467316);
        this.destination = Point.fromLngLat(121.031154, 14.459005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.i("Running VideoPreviewCEActivity.onCreate()...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_ce);
        // Keeps the display awake while the preview and the long export steps run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video",
                FirebaseUtility.EditVideoValue.PreviewVideo.name());
        // Values.onEdit is set back to false on every path in this file that finishes the activity
        // before the save screen opens.
        Values.onEdit = true;
        overlaySharedPrefUtility = OverlaySharedPrefUtility.getInstance(this);
        // This dialog stays up until doneInitialize sees that both startup jobs are done, or until
        // onGetVideoInfoComplete fails.
        DialogUtils.showProgressDialog(this, getString(R.string.preparing_video), true);
        Timber.i("Video Preview CEActivity");
        // Views and the MapView must exist before the path check, because finishEditActivity and
        // the later lifecycle callbacks use them.
        initialize(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("selected_video_path");
            // A missing or blank path ends the activity with an error toast; no info task is
            // started.
            if (!StringUtils.isNotBlank(mVideoPath)) {
                finishEditActivity();
                return;
            }
            // Starts the chain of startup work: GetVideoInfoTask calls back into
            // onGetVideoInfoComplete.
            loadFFMpegBinary();
        } else
            finishEditActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MapView needs every activity lifecycle event passed on to it; onStart, onStop, onResume,
        // onPause, onSaveInstanceState, onDestroy and onLowMemory each forward to the matching
        // MapView method.
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onResume() {
        Timber.i("Running VideoPreviewCEActivity.onResume()...");
        super.onResume();
        // The three info icons next to the toggles are shown only while the tooltip preference is
        // on; this is checked again on each resume, so a change made elsewhere takes effect on
        // return.
        SharedPrefUtility prefUtility = new SharedPrefUtility(this);
        boolean flag = prefUtility.isTooltipON();
        findViewById(R.id.preview_strava_info).setVisibility(flag ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_tramline_info).setVisibility(flag ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_map_info).setVisibility(flag ? View.VISIBLE : View.GONE);
        mapView.onResume();
        // The player is given the path and prepared again on every resume, because onPause stops
        // it.
        if (StringUtils.isNotBlank(mVideoPath)) {
            mVideoView.setVideoPath(mVideoPath, true);
            mVideoView.prepare();
        } else {
            finishEditActivity();
        }
    }

    @Override
    protected void onPause() {
        Timber.i("Running VideoPreviewCEActivity.onPause()...");
        super.onPause();
        mapView.onPause();
        if (mVideoView != null)
            mVideoView.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Both views are null-checked here because setContentView or initialize may not have
        // completed.
        super.onDestroy();
        if (mVideoView != null)
            mVideoView.stop();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void initialize(Bundle savedInstanceState) {
        Timber.i("Running VideoPreviewCEActivity.initialize()...");
        initToolbar(false, getString(R.string.preview_mode), R.drawable.ico_back);

        mTooltipView = findViewById(R.id.preview_tooltip_view);
        mTooltipView.setVisibility(View.GONE);
        mStravaToggle = findViewById(R.id.preview_strava_toggle);
        mMapToggle = findViewById(R.id.preview_map_toggle);
        mStravaImg = findViewById(R.id.preview_strava_img);
        mMapImg = findViewById(R.id.preview_map_img);
        mStravaInfo = findViewById(R.id.preview_strava_info);
        mMapInfo = findViewById(R.id.preview_map_info);

        // add checked listener
        mStravaToggle.setOnCheckedChangeListener(this);
        mMapToggle.setOnCheckedChangeListener(this);
        mStravaToggle.setOnLongClickListener(this);

        // Sizes the video area to the full screen width at a 440:240 ratio; for example a width of
        // 1080 gives (1080 / 440) * 240 = 589.09, stored as 589. If this fails, the screen is
        // closed with an error toast.
        try {
            int width = MainApplication.getInstance().getScreenWidth();
            RelativeLayout layoutVideo = findViewById(R.id.layoutVideo);
            ViewGroup.LayoutParams params = layoutVideo.getLayoutParams();
            params.width = width;
            params.height = (int) ((width * 1.0f / 440) * 240);
            layoutVideo.setLayoutParams(params);
        } catch (Exception ex) {
            onBackPressed();
            Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }

        mVideoView = findViewById(R.id.preview_videoView);
        mVideoSeekBar = findViewById(R.id.preview_seekBar);
        mVideoSeekBar.setVisibility(View.GONE);
        mTramlineCover = findViewById(R.id.preview_tramlineCover);
        mTramlineCover.setVisibility(View.GONE);

        mStravaCover = findViewById(R.id.preview_stravaCover);
        mStravaCover.hideMetricView();
        mBlurCover = findViewById(R.id.preview_blur_cover);
        mBlurBgImg = findViewById(R.id.preview_blur_img);
        mBlurBgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.blur_tutorial_temp, null));
        // The blur background starts hidden; showBlurImg only acts when it is GONE, so this also
        // sets the state that showBlurImg checks.
        hideBlurImg();

        mSelectDeviceLayout = findViewById(R.id.preview_blur_select_device);
        mSelectDeviceLayout.setVisibility(View.GONE);

        mPreviewText = findViewById(R.id.preview_msg);
        // INVISIBLE rather than GONE keeps the message's layout space, so toggling the overlays
        // does not shift the views around it.
        mPreviewText.setVisibility(View.INVISIBLE);
        TextView nextButton = findViewById(R.id.preview_next);
        nextButton.setOnClickListener(this);

        mapViewImage = findViewById(R.id.preview_mapViewImage);
        mapViewImage.setVisibility(View.GONE);
        mapView = findViewById(R.id.mapViewCover);
        // MapView.onCreate must get the saved state before any other MapView call.
        mapView.onCreate(savedInstanceState);

        mBlurLayout = findViewById(R.id.preview_blur_download);
        mBlurLayout.setVisibility(View.GONE);
        ImageView blurClose = findViewById(R.id.blurView_close);
        mBlurStatus = findViewById(R.id.blurView_grayText);
        mBlurProgressBar = findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
        TextView blurContinue = findViewById(R.id.blurView_btnText);
        blurClose.setOnClickListener(this);
        blurContinue.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.preview_recyclerView);
        // Fills the device list with Utility.getDeviceList(this, false), shown in the Preview form
        // of DeviceAdapter.
        runOnUiThread(() -> {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    VideoPreviewCEActivity.this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            List<CalleliaDeviceModel> deviceList = Utility.getDeviceList
                    (VideoPreviewCEActivity.this, false);
            DeviceAdapter deviceAdapter = new DeviceAdapter(VideoPreviewCEActivity.this,
                    deviceList, DeviceAdapter.ScreenType.Preview);
            recyclerView.setAdapter(deviceAdapter);
        });
    }

    private void loadFFMpegBinary() {
        Timber.i("Running VideoPreviewCEActivity.loadFFMpegBinary()...");
        // Despite the method name, this only starts GetVideoInfoTask for mVideoPath; the result
        // arrives in onGetVideoInfoComplete.
        new GetVideoInfoTask(mVideoPath, this).execute();
    }

    private void finishEditActivity() {
        Timber.i("Running VideoPreviewCEActivity.finishEditActivity()...");
        Values.onEdit = false;
        // The toast is shown after finish() on purpose: a toast is not tied to the activity
        // window, so it still appears while the activity closes.
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    /**
     * When strava clicked
     */
    private void stravaClicked() {
        Timber.i("Running VideoPreviewCEActivity.stravaClicked()...");
        boolean isOn = mStravaToggle.isChecked();
        if (isOn) {
            mStravaInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_white);
            // A null mVideoItem means video info has not arrived yet; in that case the overlay is
            // turned on directly without a lookup.
            if (mVideoItem != null && mVideoItem.getAvatarItem() == null) {
                // when no strava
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
     * When map clicked
     */
    private void mapClicked() {
        Timber.i("Running VideoPreviewCEActivity.mapClicked()...");
        boolean isOn = mMapToggle.isChecked();
        if (isOn) {
            mMapInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mMapImg.setImageResource(R.drawable.ico_map_edit_white);
            if (mVideoItem != null && mVideoItem.getAvatarItem() == null) {
                // when no strava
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
     * cancel download
     */
    private void cancelDownload() {
        Timber.i("Running VideoPreviewCEActivity.cancelDownload()...");
        try {
            cancelled = true;
            FFmpeg.cancel();
            // cancel overlay task
            if (makeOverlayTask != null && mVideoItem != null) {
                makeOverlayTask.cancel(true);
                mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            }
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
            // delete canceled video
            File temp = new File(FileUtils.FOLDER_PHONE_PATH + savedFileName);
            boolean success = temp.delete();
            Timber.d("Cancelled success = %s", success);
            FileUtils.deleteCachedWaterMarkImages();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * check if the video selected is full video or not
     * if full navigate to next page, if not crop to video
     */
    private void checkVideo() {
        Timber.i("Running VideoPreviewCEActivity.checkVideo()...");
        cancelled = false;
        mVideoItem.setSubvideoStratTime(mVideoMinValue);
        mVideoItem.setSubvideoEndTime(mVideoMaxValue);
        setAvatarItemMetrics(mVideoItem.getAvatarItem());
        int range = mVideoMaxValue - mVideoMinValue;
        if (mVideoItem.getDuration() == range) {
            withCrop = false;
            mVideoItem.setHdVideoPath(mVideoItem.getUrl());
            prepareMapData();
        } else {
            cropVideo();
        }
    }

    /**
     * crop video
     */
    private void cropVideo() {
        Timber.i("Running cropVideo()...");
        withCrop = true;
        savedFileName = (System.currentTimeMillis()) + ".mp4";
        VideoUtils.cutVideoViaFFMPEG(mVideoItem.getUrl(),
                FileUtils.FOLDER_PHONE_PATH + savedFileName, mVideoMinValue,
                mVideoMaxValue, new VideoEditListener() {
                    @Override
                    public void onDone(String message) {
                        if (StringUtils.isNotBlank(savedFileName)) {
                            mVideoItem.setFileName(savedFileName);
                            mVideoItem.setHdVideoPath(mVideoItem.getUrl());
                            mVideoItem.setUrl(FileUtils.FOLDER_PHONE_PATH + savedFileName);
                            prepareMapData();
                        }
                    }

                    @Override
                    public void onProgress(String progress) {
                        // FFmpeg reports progress as H:M:S. For example, "00:00:15.50" over a
                        // selected range of 62 gives 15.5 / 62 * 100 = 25.0 percent, sent as
                        // message 1. Message 1 is also sent with 0 when the range is zero or the
                        // split is empty.
                        if (StringUtils.isNotBlank(progress)) {
                            String[] array = progress.split(":");
                            double percentage = 0.0;
                            int totalVideoDuration = mVideoItem.getSubvideoEndTime() -
                                    mVideoItem.getSubvideoStratTime();
                            if (array.length > 0 && totalVideoDuration > 0) {
                                int hour;
                                hour = Integer.parseInt(array[0]);
                                int min = Integer.parseInt(array[1]);
                                float seconds = Float.parseFloat(array[2]);
                                float currentTime = hour * 3600 + min * 60 + seconds;
                                percentage = currentTime * 1.0f / totalVideoDuration * 100;
                            }
                            Message message = getHandler().obtainMessage();
                            message.what = 1;
                            message.obj = percentage;
                            getHandler().sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Failure hides the progress panel (message 0) and shows the FFmpeg
                        // message after a generic error text.
                        dismissMyProgressDialog();
                        Toast.makeText(VideoPreviewCEActivity.this,
                                getString(R.string.something_went_wrong) + " " + message, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Timber.i("Running onClick()...");
        // The close icon and the continue button of the progress panel both cancel the export.
        switch (v.getId()) {
            case R.id.blurView_close:
            case R.id.blurView_btnText: {
                // cancel downloading
                cancelDownload();
            }
            break;

            case R.id.preview_next:
                FirebaseUtility.getInstance(this).logAndroidEvent
                        ("edit_video",
                                FirebaseUtility.EditVideoValue.PreviewNext.name());
                if (mVideoItem == null)
                    return;

                // Rule: a video of 3 or more seconds needs a selection of at least 3 seconds. For
                // example, 10 to 12 on a 60-second video is rejected with a toast. Videos shorter
                // than 3 seconds skip this check.
                if (mVideoItem.getDuration() >= 3 && (mVideoMaxValue - mVideoMinValue < 3)) {
                    Toast.makeText(this, getString(R.string.select_atleast_three), Toast.LENGTH_LONG).show();
                    return;
                }

                if (mVideoView.isPlaying()) {
                    // pause video playback
                    mVideoView.pause();
                }

                // Overlays need network access, so with map or activity data on, the export starts
                // only when Utility.withInternet returns true. Without overlays it always starts.
                if (mVideoItem.isMapOn() || mVideoItem.isAvatarOn()) {
                    // when map & strava enable then check network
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
     * Opens the tooltip for the info icon that was tapped; any other view gets the Alarm tooltip.
     * The blur image is shown behind it until onCloseClick hides both.
     */
    public void onPreviewCEClick(View v) {
        Timber.i("Running onPreviewCEClick()...");
        TooltipUtils.Type type = TooltipUtils.Type.Alarm; // default
        switch (v.getId()) {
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
        showBlurImg();
        mTooltipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCloseClick() {
        Timber.i("Running onCloseClick()...");
        hideBlurImg();
        mTooltipView.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Timber.i("Running onCheckedChanged()...");
        switch (compoundButton.getId()) {
            case R.id.preview_strava_toggle:
                stravaClicked();
                break;
            case R.id.preview_map_toggle:
                mapClicked();
                break;
        }
    }

    /**
     * Long-pressing the activity toggle opens the settings screen when Utility.withInternet
     * returns true. Returning true marks the event as consumed, so onCheckedChanged does not fire
     * for that press.
     */
    @Override
    public boolean onLongClick(View v) {
        Timber.i("Running onLongClick()...");
        switch (v.getId()) {
            case R.id.preview_strava_toggle:
                if (Utility.withInternet(VideoPreviewCEActivity.this)) {
                    // open strava settings
                    ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
                }
                break;
        }
        // Returning true marks the long click as consumed.
        return true;
    }

    @Override
    public void onGetVideoInfoComplete(VideoItem item) {
        Timber.i("Running onGetVideoInfoComplete()...");
        // A null result means the file could not be read: the dialog is dismissed, the edit flag
        // is cleared and the screen closes.
        if (item == null) {
            Toast.makeText(this, getString(R.string.could_not_open), Toast.LENGTH_LONG).show();
            DialogUtils.dismissProgressDialog();
            Values.onEdit = false;
            finish();
            return;
        }

        // A new item is built from the task's values, with the URL always set to the path that was
        // passed in, so later crop or cancel steps can swap and restore it.
        mVideoItem = new VideoItem();
        mVideoItem.setUrl(mVideoPath);
        mVideoItem.setWidth(item.getWidth());
        mVideoItem.setHeight(item.getHeight());
        mVideoItem.setResolution(item.getResolution());
        mVideoItem.setRealWidth(item.getRealWidth());
        mVideoItem.setRealHeight(item.getRealHeight());
        mVideoItem.setDuration(item.getDuration());
        mVideoItem.setFrameRate(item.getFrameRate());
        mVideoItem.setFileName(item.getFileName());
        mVideoItem.setSize(item.getSize());

        int previousSeekBarTime = mVideoItem.getSeekBarStartTime();
        Timber.d("Previous seek bar time%s", previousSeekBarTime);
        mVideoItem.setSeekBarStartTime(previousSeekBarTime);

        // Centers the tramline only while its center y is still 0; for example a 1920 x 1080 video
        // gives a center of (960, 540).
        if (mTramlineCover.getmCenterPoint() != null && mTramlineCover.getmCenterPoint().y == 0) {
            mTramlineCover.setVideoWidth(mVideoItem.getWidth());
            mTramlineCover.setVideoHeight(mVideoItem.getHeight());
            mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2,
                    mVideoItem.getHeight() / 2);
        }

        // update seekbar
        initSeekbar();
        updateSeekBar();
        fetchVideoCreateDate();
    }

    /**
     * Extracts the first frame to a temporary test.png with FFmpeg, mainly so VideoUtils can
     * report the creation date and validity. The output folder is created first and any old file
     * is deleted. Every callback branch sets fetchDateDone and calls doneInitialize, so startup
     * cannot stall here.
     */
    private void fetchVideoCreateDate() {
        Timber.i("Running fetchVideoCreateDate()...");
        String tempFile = FileUtils.FOLDER_PHONE_PATH + "test.png";
        File file = new File(FileUtils.FOLDER_PHONE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtils.deleteCacheFile(tempFile);
        String[] commands = {"-i", mVideoItem.getUrl(),
                "-ss", "00:00:00",
                "-vframes", "1",
                tempFile};
        VideoUtils.executeFFMPEGCommand(commands, mVideoItem.getUrl(),
                new VideoCodecListener() {
                    @Override
                    public void onDone(boolean isValid, String s, String creationDate) {
                        // The date is parsed as "yyyy-MM-dd HH:mm:ss" in the device locale and
                        // default time zone. The datetime and isVideoValid change only when
                        // parsing succeeds; a blank or unparsable date leaves both as they were.
                        if (StringUtils.isNotBlank(creationDate)) {
                            try {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                        Locale.getDefault());
                                long dateTime = dateFormat.parse(creationDate).getTime();
                                mVideoItem.setDatetime(dateTime);
                                isVideoValid = isValid;
                                fetchDateDone = true;
                                FileUtils.deleteCacheFile(tempFile);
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
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onFailure() {
                        fetchDateDone = true;
                        doneInitialize();
                    }
                });
    }

    /**
     * Called from both startup paths. Only the call that finds both flags set dismisses the dialog
     * and shows the device picker over the blur.
     */
    private void doneInitialize() {
        Timber.i("Running doneInitialize()...");
        if (fetchDateDone && seekbarInitDone) {
            DialogUtils.dismissProgressDialog();
            showBlurImg();
            mSelectDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click on specific device
     *
     * @param position index of the selected device
     */
    public void onItemClicked(int position) {
        Timber.i("Running onItemClicked()...");
        hideBlurImg();
        mSelectDeviceLayout.setVisibility(View.GONE);
        int hours_plus = position == 5 ? 10000 : 0; /*meaning 10 secs*/
        long originalTime = mVideoItem.getDatetime();
        originalTime += hours_plus;
        mVideoItem.setDatetime(originalTime);
    }

    /**
     * check strava setting
     */
    private void checkStrava(boolean isStrava) {
        Timber.i("Running checkStrava()...");
        long seconds = mVideoItem.getDatetime() / 1000;
        long endTime = seconds + mVideoItem.getDuration();
        String token = overlaySharedPrefUtility.getStravaToken();

        if (StringUtils.isNotBlank(token)) {
            if (Utility.withInternet(this)) {
                DialogUtils.showProgressDialog(VideoPreviewCEActivity.this,
                        getString(R.string.check_strava), true);
                StravaAPIUtils.matchStrava(token, seconds, endTime, new OnlineStravaListener() {
                    @Override
                    public void onSuccess(AvatarItem item) {
                        mVideoItem.setAvatarItem(item);
                        // Offset of the video into the activity, in milliseconds. For example, an
                        // activity start of 4900 s (4,900,000 ms) and a video start of 5,000,000
                        // ms give 100,000, so the video begins 100 s into the activity.
                        long timeDiffer = Long.parseLong(item.getDataStartTime()) * 1000 -
                                mVideoItem.getDatetime();
                        long relativeAvatarTime = -(timeDiffer);
                        mVideoItem.setRelativeAvatarTime(relativeAvatarTime);
                        runOnUiThread(() -> {
                            // With route coordinates, the overlay is turned on only after asyncMap
                            // has drawn and captured the map. Without them, it is turned on at
                            // once.
                            if (StringUtils.isNotBlank(item.getLatlng()) && item.getLatlng() != null) {
                                initPathAndPoints(item.getLatlng(), isStrava);
                            } else {
                                if (isStrava) {
                                    updateStravaView(true, false);
                                } else {
                                    updateMapView(true, false);
                                    DialogUtils.dismissProgressDialog();
                                }
                            }
                        });
                    }

                    @Override
                    public void noStrava() {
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

                    @Override
                    public void errorMessage(String message) {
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
     * initialize seekbar
     */
    private void initSeekbar() {
        Timber.i("Running initSeekbar()...");
        // Runs after the seek bar has extracted its thumbnail frames. It shows the bar and marks
        // this half of startup as done, on the UI thread.
        mVideoSeekBar.setCreateVideoFramesListener(frameCount -> {
            runOnUiThread(() -> {
                mVideoSeekBar.setVisibility(View.VISIBLE);
                seekbarInitDone = true;
                doneInitialize();
            });

        });

        // Updates the range label and seeks the player to whichever thumb moved. If both moved,
        // the start thumb wins.
        mVideoSeekBar.setOnRangeSeekBarChangeListener((seekBar, minValue, maxValue) -> {
            int oldMinValue = mVideoMinValue;
            int oldMaxValue = mVideoMaxValue;

            mVideoMinValue = minValue;
            mVideoMaxValue = maxValue;

            seekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " +
                    TimeUtils.timeToFormatString(mVideoMaxValue));
            if ((oldMinValue - mVideoMinValue) != 0) {
                mVideoView.setCurrentTime(mVideoMinValue);
            } else if ((oldMaxValue - mVideoMaxValue) != 0) {
                mVideoView.setCurrentTime(mVideoMaxValue);
            }
            mVideoView.invalidate();
        });

        // The fields are still at their default 0 here, so this block runs on the first call, and
        // updateSeekBar then sets the final range.
        if (mVideoMaxValue != -1) {
            try {
                mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " +
                        TimeUtils.timeToFormatString(mVideoMaxValue));
                mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
                mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Listener updates arrive during a drag, not only on release, so the player follows the
        // thumb.
        mVideoSeekBar.setNotifyWhileDragging(true);
        // need to pass screen width to get position of cursor seekbar thumbs
        mVideoSeekBar.initVideoURL(mVideoItem.getUrl(),
                MainApplication.getInstance().getScreenWidth());
    }

    /**
     * update seekbar
     */
    private void updateSeekBar() {
        // The selection starts as the whole video: for example, a 60-second video gives a range of
        // 0 to 60, both thumbs at the ends, and the label shows the formatted times.
        Timber.i("Running updateSeekBar()...");
        mVideoMaxValue = mVideoItem.getDuration();
        mVideoMinValue = mVideoItem.getSeekBarStartTime();
        if (mVideoMaxValue >= mVideoItem.getDuration()) {
            mVideoMaxValue = mVideoItem.getDuration();
            mVideoMinValue = 0;
        } else {
            int gap = mVideoMaxValue / 2;
            if (mVideoMinValue + gap > mVideoItem.getDuration()) {
                mVideoMinValue = mVideoItem.getDuration() - mVideoMaxValue;
                mVideoMaxValue = mVideoItem.getDuration();
            } else {
                mVideoMinValue -= gap;
                if (mVideoMinValue < 0)
                    mVideoMinValue = 0;
                mVideoMaxValue = mVideoMinValue + mVideoItem.getDuration();
            }
        }
        mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - "
                + TimeUtils.timeToFormatString(mVideoMaxValue));
        mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
        mVideoSeekBar.setSelectedMinValue(mVideoMinValue);
        mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
    }

    /**
     * enable or disable strava overlay
     *
     * @param enable true to enable, false to disable
     */
    private void updateStravaView(final boolean enable, final boolean isShowToast) {
        Timber.i("Running updateStravaView()...");
        runOnUiThread(() -> {
            if (mVideoItem == null)
                return;

            // update toggle
            mStravaToggle.setChecked(enable);

            // update video item
            mVideoItem.setAvatarOn(enable);

            // show or hide strava overlay
            setStravaViewVisibility(enable);

            if (enable) {
                // set strava data
                AsyncTask.execute(() -> {
                    if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0) {
                        // build avatar data map from strava item
                        setAvatarData(mVideoItem.getAvatarItem());
                    }
                });
                DialogUtils.dismissProgressDialog();
            } else {
                if (isShowToast)
                    Toast.makeText(VideoPreviewCEActivity.this,
                            getString(R.string.no_strava_data), Toast.LENGTH_SHORT).show();
            }
            checkPreview();
        });

    }

    /**
     * initialize strava view
     *
     * @param show true to show and false to be hidden
     */
    private void setStravaViewVisibility(boolean show) {
        Timber.i("Running setStravaViewVisibility()...");
        if (show) {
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
     * update map view depends on user selection
     *
     * @param enable true to enable, false to disable
     */
    private void updateMapView(final boolean enable, final boolean isShowToast) {
        Timber.i("Running updateMapView()...");
        runOnUiThread(() -> {
            if (mVideoItem == null)
                return;

            // update toggle
            mMapToggle.setChecked(enable);

            // update video item
            mVideoItem.setMapOn(enable);

            // show or hide map image
            mapViewImage.setVisibility(enable ? View.VISIBLE : View.GONE);

            if (enable) {
                // set strava data
                AsyncTask.execute(() -> {
                    if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0) {
                        // build avatar data map from strava item
                        setAvatarData(mVideoItem.getAvatarItem());
                    }
                });
            } else {
                if (isShowToast)
                    Toast.makeText(VideoPreviewCEActivity.this,
                            getString(R.string.no_map_data), Toast.LENGTH_SHORT).show();
            }
            checkPreview();
        });
    }

    /**
     * preview mode visibility setting
     */
    private void checkPreview() {
        Timber.i("Running checkPreview()...");
        if (isVideoValid) {
            mPreviewText.setText(getString(R.string.preview_mode_msg));
        } else {
            mPreviewText.setText(getString(R.string.preview_mode_with_audio_msg));
        }

        if (!isVideoValid || mStravaToggle.isChecked() || mMapToggle.isChecked()) {
            mPreviewText.setVisibility(View.VISIBLE);
        } else {
            mPreviewText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses a route written as bracketed "lat,lon" pairs joined by "||". For example, "[1.5,
     * 2.5]||[1.6, 2.6]" becomes "1.5,2.5||1.6,2.6". Origin and destination are taken from the
     * first and last pairs, and entries that are not exactly two numbers are skipped from the
     * route.
     */
    private void initPathAndPoints(String path, boolean isStrava) {
        Timber.i("Running initPathAndPoints()...");
        path = path.replace(" ", "");
        path = path.replace("[", "");
        path = path.replace("]", "");
        String[] array = path.split("\\|\\|");
        if (array.length > 0) {
            origin = getPosition(array[0].split(","));
            destination = getPosition(array[array.length - 1].split(","));
            ArrayList<Point> routePoints = new ArrayList<>();
            for (String a : array) {
                String[] temp = a.split(",");
                if (temp.length == 2) {
                    double lat = Double.parseDouble(temp[0]);
                    double lon = Double.parseDouble(temp[1]);
                    // Point.fromLngLat takes longitude first, so the stored lat,lon order is
                    // swapped here.
                    Point p = Point.fromLngLat(lon, lat);
                    routePoints.add(p);
                }
            }
            asyncMap(routePoints, isStrava);
        }
    }

    /**
     * Returns the current origin when the entry is not a lat,lon pair, so a bad first or last
     * entry keeps the previous origin.
     */
    private Point getPosition(String[] values) {
        Timber.i("Running getPosition()...");
        Point point = origin;
        if (values.length == 2) {
            double lat = Double.parseDouble(values[0]);
            double lon = Double.parseDouble(values[1]);

            point = Point.fromLngLat(lon, lat);
        }
        return point;
    }

    /**
     * Loads the map style, stores the map for later per-second capture, and disables gestures and
     * branding. It eases to the origin over 2000 ms, marks both ends and draws the route. After
     * 5000 ms it takes a snapshot, crops it into the preview image, and only then turns on the
     * overlay that asked for it.
     */
    private void asyncMap(ArrayList<Point> routePoints, boolean isStrava) {
        Timber.i("Running asyncMap()...");
        mapView.getMapAsync(mapboxMap ->
                mapboxMap.setStyle(new Style.Builder().fromUrl("mapbox://styles/example-account/example-style-id"),
                        style -> {
                            VideoPreviewCEActivity.this.map = mapboxMap;
                            mapboxMap.getUiSettings().setAttributionEnabled(false);
                            mapboxMap.getUiSettings().setLogoEnabled(false);
                            mapboxMap.getUiSettings().setAllGesturesEnabled(false);

                            final CameraPosition position = new CameraPosition.Builder()
                                    .target(new LatLng(origin.latitude(), origin.longitude()))
                                    .tilt(20)
                                    .zoom(13)
                                    .build();
                            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
                            mapboxMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(origin.latitude(), origin.longitude()))
                                    .title("Origin"));

                            mapboxMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(destination.latitude(), destination.longitude()))
                                    .title("Destination"));
                            drawRoute(map, routePoints);
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                try {
                                    mapboxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
                                        @Override
                                        public void onSnapshotReady(Bitmap snapshot) {
                                            snapshot = MapImageUtils.getCroppedBitmap(snapshot);
                                            mapViewImage.setImageBitmap(snapshot);
                                            if (isStrava)
                                                updateStravaView(true, false);
                                            else {
                                                updateMapView(true, false);
                                                DialogUtils.dismissProgressDialog();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 5000);
                        }));
    }

    /**
     * Draws a green polyline through the given points in order. Null entries are skipped, so gaps
     * in the per-second positions join their neighbours.
     */
    private void drawRoute(MapboxMap mapboxMap, ArrayList<Point> points) {
        Timber.i("Running drawRoute()...");
        ArrayList<LatLng> pointsHolder = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) != null) {
                pointsHolder.add(new LatLng(points.get(i).latitude(),
                        points.get(i).longitude()));
            }
        }
        LatLng[] latLngs = new LatLng[pointsHolder.size()];
        latLngs = pointsHolder.toArray(latLngs);
        mapboxMap.addPolyline(new PolylineOptions()
                .add(latLngs)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    /**
     * start capture map image
     */
    private void prepareMapData() {
        Timber.i("Running prepareMapData()...");
        if (mVideoItem.isMapOn()) {
            if (StringUtils.isNotBlank(mVideoItem.getAvatarItem().getLatlng())) {
                Message message = getHandler().obtainMessage();
                message.what = 2;
                getHandler().sendMessage(message);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(this, Uri.parse(mVideoItem.getUrl()));
                    // The clip length comes from the file's metadata in milliseconds, truncated to
                    // whole seconds; for example 45,600 ms gives 45 snapshots, seconds 0 to 44.
                    secs = Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Activity time for second 0 of the exported clip: for example, an offset of
                // 100,000 ms plus a selection start of 20 gives 120, so each second s looks up
                // activity time 120 + s.
                long relativeTimes = (int) (mVideoItem.getRelativeAvatarTime() / 1000) +
                        mVideoItem.getSubvideoStratTime();
                mapBitmaps.clear();
                positions.clear();
                // The lookup keys come in insertion order from the LinkedHashMap built by
                // setAvatarData.
                ArrayList<String> timeList = new ArrayList<>(
                        mVideoItem.getAvatarMap().keySet());
                for (int secs = 0; secs < this.secs; secs++) {
                    String value = VideoUtils.getMapPosition(secs + relativeTimes, timeList,
                            mVideoItem.getAvatarMap());
                    if (value != null) {
                        String[] latlng = value.split(",");
                        if (latlng.length == 2) {
                            double lat = Double.parseDouble(latlng[0]);
                            double lon = Double.parseDouble(latlng[1]);
                            Point position = Point.fromLngLat(lon, lat);
                            positions.add(position);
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

    /**
     * capture map per second depends entire video length
     *
     * @param index second of the video to capture
     */
    private void capturePerSecond(final int index) {
        Timber.i("Running capturePerSecond()...");
        if (map == null) {
            Toast.makeText(this, getString(R.string.fetching_map),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A cancel clears partial bitmaps, resets the flag for the next export and restores the
        // original video URL.
        if (cancelled) {
            mapBitmaps.clear();
            cancelled = false;
            if (mVideoItem != null)
                mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            return;
        }
        if (index < secs) {
            // send percentage
            Message message = getHandler().obtainMessage();
            message.what = 3;
            // For example, index 9 of 45 seconds gives 20.0 percent, sent as message 3.
            double percentage = index * 1.0f / secs * 100.0f;
            message.obj = percentage;
            getHandler().sendMessage(message);

            Point point = positions.get(index);
            // Clearing first removes the previous second's marker and polyline before the new ones
            // are drawn.
            map.clear();
            if (point != null) {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(point.latitude(), point.longitude()))
                        .title("Origin"));
                LatLng latLng = new LatLng(point.latitude(), point.longitude());
                map.moveCamera(CameraUpdateFactory.
                        newLatLngZoom(latLng, 14));
                drawRoute(map, positions);
            } else {
                LatLng latLng = new LatLng(origin.latitude(), origin.longitude());
                map.moveCamera(CameraUpdateFactory.
                        newLatLngZoom(latLng, 14));
            }
            new Handler().postDelayed(() -> takeSnapshot(index), 300);
        } else {
            prepareStravaData();
        }
    }

    /**
     * take snapshot per second image
     *
     * @param index second of the video to capture
     */
    private void takeSnapshot(final int index) {
        Timber.i("Running takeSnapshot()...");
        try {
            map.snapshot(snapshot -> {
                mapBitmaps.add(snapshot);
                capturePerSecond(index + 1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * start overlay task
     */
    private void prepareStravaData() {
        Timber.i("Running prepareStravaData()...");
        if (!mVideoItem.isTramlineOn() && !mVideoItem.isAvatarOn()
                && !mVideoItem.isMapOn()) {
            gotoSaveActivity();
        } else {
            makeOverlayTask = new MakeOverlayTask(this, mVideoItem, mTramlineCover,
                    mapBitmaps, new VideoEditListener() {
                @Override
                public void onDone(String message) {
                    gotoSaveActivity();
                }


                @Override
                public void onProgress(String progress) {
                    if (StringUtils.isNotBlank(progress)) {
                        // Progress arrives as a plain number string; it is parsed and clamped to
                        // 100 by the handler.
                        double percentage = Double.parseDouble(progress);
                        Message message = getHandler().obtainMessage();
                        message.what = 4;
                        message.obj = percentage;
                        getHandler().sendMessage(message);
                    }
                }

                @Override
                public void onFailure(String message) {
                    dismissMyProgressDialog();
                    String errorMsg =
                            getString(R.string.something_went_wrong) + " " + message;
                    Toast.makeText(VideoPreviewCEActivity.this, errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
            });
            makeOverlayTask.execute();
        }
    }

    /**
     * when MakeOverlay task completed, will move to save activity
     */
    private void gotoSaveActivity() {
        Timber.i("Running gotoSaveActivity()...");
        MainApplication.getInstance().getSharedPool().put("video_item",
                mVideoItem);
        // dismiss progress dialog
        Message message = getHandler().obtainMessage();
        message.what = 0;
        getHandler().sendMessage(message);
        Intent intent = new Intent(VideoPreviewCEActivity.this,
                VideoSaveActivity.class);
        intent.putExtra("fromCEEdit", true);
        intent.putExtra("selected_video_path", mVideoPath);
        intent.putExtra("with_crop", withCrop);
        startActivity(intent);
        finish();
    }

    /**
     * set enabled metric list
     *
     * @param avatarItem strava item to update
     */
    private void setAvatarItemMetrics(AvatarItem avatarItem) {
        Timber.i("Running setAvatarItemMetrics()...");
        if (avatarItem == null)
            return;
        if (avatarItem.getMetricsList() != null)
            avatarItem.getMetricsList().clear();
        String[] values = getResources().getStringArray(R.array.strava_metrics_key);
        for (String value : values) {
            boolean isEnable = overlaySharedPrefUtility.getStravaMetric(value);
            if (isEnable)
                avatarItem.getMetricsList().add(value);
        }
    }

    /**
     * split values by the "||" separator
     *
     * @param originalValue value to split
     * @return split values, or null when the value is blank
     */
    private String[] splitToArray(String originalValue) {
        // A blank value gives null rather than an empty array, so callers treat a missing metric
        // as absent.
        Timber.i("Running splitToArray()...");
        String[] array = null;
        if (StringUtils.isNotBlank(originalValue))
            array = originalValue.split("\\|\\|");
        return array;
    }

    /**
     * add avatar data to video item
     *
     * @param avatarItem strava item to read from
     */
    private void setAvatarData(AvatarItem avatarItem) {
        Timber.i("Running setAvatarData()...");
        if (avatarItem == null)
            return;

        String time = avatarItem.getTime();
        if (StringUtils.isBlank(time))
            return;

        LinkedHashMap<String, AvatarData> map = new LinkedHashMap<>();

        String[] hearts = splitToArray(avatarItem.getHeartrate());
        String[] powers = splitToArray(avatarItem.getWatts());
        String[] speeds = splitToArray(avatarItem.getVelocitySmooth());
        String[] altitudes = splitToArray(avatarItem.getAltitude());
        String[] gradients = splitToArray(avatarItem.getGradeSmooth());
        String[] cadences = splitToArray(avatarItem.getCadence());
        String[] latlngs = splitToArray(avatarItem.getLatlng());

        String[] timeArray = splitToArray(avatarItem.getTime());
        if (timeArray != null) {
            for (int i = 0; i < timeArray.length; i++) {
                AvatarData avatarData = new AvatarData();
                avatarData.setAvatarId(i + 1);
                avatarData.setTime(timeArray[i]);

                // metrics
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

                // set values
                if (hearts != null && hearts.length > 0)
                    avatarData.setHeartrate(hearts[i]);
                if (powers != null && powers.length > 0)
                    avatarData.setWatts(powers[i]);
                if (speeds != null && speeds.length > 0)
                    avatarData.setVelocitySmooth(speeds[i]);
                if (altitudes != null && altitudes.length > 0)
                    avatarData.setAltitude(altitudes[i]);
                if (gradients != null && gradients.length > 0)
                    avatarData.setGradeSmooth(gradients[i]);
                if (cadences != null && cadences.length > 0)
                    avatarData.setCadence(cadences[i]);
                if (latlngs != null && latlngs.length > 0)
                    avatarData.setLatlng(latlngs[i]);
                // Keys are whole seconds: "12.7" gives "12". If two samples truncate to the same
                // second, the later one replaces the earlier value but keeps its original position
                // in the map.
                map.put(Long.toString((int) Float.parseFloat(timeArray[i])), avatarData);
            }
        }
        mVideoItem.setAvatarMap(map);
    }

    /**
     * Dismiss ProgressDialog
     */
    private void dismissMyProgressDialog() {
        Timber.i("Running dismissMyProgressDialog()...");
        try {
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Get handler
     *
     * @return Handler object
     */
    public Handler getHandler() {
        Timber.i("Running getHandler()...");
        return new MyHandler(this);
    }

    /**
     * Drives the export progress panel. Message 0 resets and hides it. Message 2 shows the
     * preparation text. Messages 1, 3 and 4 show crop, map and metric progress, and expect obj to
     * be a Double percentage.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoPreviewCEActivity> myClassWeakReference;

        MyHandler(VideoPreviewCEActivity reference) {
            myClassWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(final Message msg) {
            Timber.i("Running handleMessage()...");
            try {
                VideoPreviewCEActivity reference = myClassWeakReference.get();
                // Any exception, including one from a reference that has already been cleared, is
                // caught and only logged.
                switch (msg.what) {
                    // dismiss progress
                    case 0:
                        reference.mBlurProgressBar.setProgress(0);
                        reference.mBlurProgressPercentText.setText("");
                        reference.mBlurLayout.setVisibility(View.GONE);
                        reference.hideBlurImg();
                        break;

                    // cropping progress
                    case 1: {
                        double progress = (double) msg.obj;
                        // Clamped so the bar never passes 100 and the text shows one decimal
                        // place. For example, 37.26 gives "37.3% " followed by the completed text,
                        // formatted in the device locale.
                        progress = progress > 100 ? 100 : progress;
                        reference.mBlurLayout.setVisibility(View.VISIBLE);
                        reference.showBlurImg();
                        reference.mBlurStatus.setText(reference.getString(R.string.cropping_video));
                        reference.mBlurProgressBar.setProgress((int) progress);
                        String percentage = String.format(Locale.getDefault(), "%.1f", progress)
                                + "% " + reference.getString(R.string.completed);
                        reference.mBlurProgressPercentText.setText(percentage);
                    }
                    break;

                    // preparing map bitmaps
                    case 2:
                        reference.mBlurLayout.setVisibility(View.VISIBLE);
                        reference.showBlurImg();
                        reference.mBlurStatus.setText(reference.getString(R.string.prep_video));
                        break;

                    // map bitmap progress
                    case 3: {
                        double progress = (double) msg.obj;
                        progress = progress > 100 ? 100 : progress;
                        reference.mBlurLayout.setVisibility(View.VISIBLE);
                        reference.showBlurImg();
                        reference.mBlurStatus.setText(reference.getString(R.string.preparing_map_overlays));
                        reference.mBlurProgressBar.setProgress((int) progress);
                        String percentage = String.format(Locale.getDefault(), "%.1f", progress)
                                + "% " + reference.getString(R.string.completed);
                        reference.mBlurProgressPercentText.setText(percentage);
                    }
                    break;

                    // metric overlay progress
                    case 4: {
                        double progress = (double) msg.obj;
                        progress = progress > 100 ? 100 : progress;
                        reference.mBlurLayout.setVisibility(View.VISIBLE);
                        reference.showBlurImg();
                        reference.mBlurStatus.setText(reference.getString(R.string.preparing_metric_overlays));
                        reference.mBlurProgressBar.setProgress((int) progress);
                        String percentage = String.format(Locale.getDefault(), "%.1f", progress)
                                + "% " + reference.getString(R.string.completed);
                        reference.mBlurProgressPercentText.setText(percentage);
                    }
                    break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * show blur view
     */
    private void showBlurImg() {
        // Only changes state when the background is GONE, so repeated calls during progress
        // updates do nothing.
        Timber.i("Running showBlurImg()...");
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide blur view
     */
    private void hideBlurImg() {
        // Always hides both views, no matter what state they are in.
        Timber.i("Running hideBlurImg()...");
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
    }

}
