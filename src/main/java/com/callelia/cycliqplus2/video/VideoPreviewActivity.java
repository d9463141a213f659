/*
 * Lets the user choose a time range of a camera video, toggle metric, tramline and map overlays,
 * and then fetch just that range from the camera before handing it to the save screen. At start it
 * takes the shared VideoItem, probes the video for size, duration and creation time, and uses that
 * time to find matching ride data and a stored route. Pressing next starts a chain of steps: a
 * header fetch over a socket, an MP4 header trim, a second fetch of the range's bytes, an ffmpeg
 * remux, one map snapshot per second, the overlay task and finally VideoSaveActivity. Background
 * threads and callbacks share the phase flags, socket, output stream and byte counter held in
 * fields, and they report progress to the UI through fileHandler message codes.
 */
package com.callelia.cycliqplus2.video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import au.com.callelia.mp4helper.Mp4HelperUtility;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.TooltipView;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.listeners.PartialVideoListener;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.models.AvatarData;
import com.callelia.cycliqplus2.models.AvatarItem;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.settings.SettingTramlineActivity;
import com.callelia.cycliqplus2.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.tasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.tasks.MakeOverlayTask;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.MapImageUtils;
import com.callelia.cycliqplus2.utils.MapUtils;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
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
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class VideoPreviewActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GetVideoInfoTask.GetVideoInfoListener, View.OnLongClickListener, TooltipView.TooltipViewListener {

    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any instance code runs.
        System.loadLibrary("mp4helper");
    }

    /**
     * Camera data socket endpoint; downloadHeader and startDownloadWithCommand each open a new
     * socket to it for every fetch.
     */
    public static final String SERVER = "192.168.42.1";
    public static final int SOCKET_PORT = 8787;

    /**
     * Built once when the class loads, so every instance in the process writes its downloaded
     * range to the same temporary path; cutVideo, cancelDownload, startDownloadWithCommand and
     * gotoSaveActivity delete it.
     */
    public static final String FILE_TO_RECEIVED = FileUtils.FOLDER_PHONE_PATH + System.currentTimeMillis() + ".mp4";
    /**
     * Receives the raw header bytes in downloadHeader, sized to the header fetch size, and is
     * handed to Mp4HelperUtility once the read completes.
     */
    byte[] myByteArray = null;
    /**
     * Trimmed header for the selected range; startDownloadWithCommand writes it to the file ahead
     * of the range's bytes.
     */
    byte[] headerBytes = null;
    private InputStream is = null;
    /**
     * Running byte count of the current fetch, set by downloadHeader and startDownloadWithCommand
     * and compared with the fetch size to decide whether the range download finished.
     */
    private int current = 0;
    /**
     * Kept in a field so cancelDownload and onFileReadFail can close it from another thread while
     * a read is pending.
     */
    Socket socket = null;
    /**
     * True during the header phase; downloadPartialFile uses it to choose downloadHeader over
     * startDownloadWithCommand, and it is cleared once a trimmed header exists.
     */
    boolean isReadingHeader = false;
    /**
     * Set by onFileReadComplete to end the header read loop even when the buffer is not full;
     * reset at the start of each fetch.
     */
    boolean isDataRead = false;
    /**
     * Set by cancelDownload so a later completion or failure callback neither starts the next step
     * nor shows an error and closes the screen.
     */
    boolean downloadCanceled = false;
    /**
     * Set by initStravaData when ride data covers the video; stravaClicked will not enable the
     * metric overlay while it is false.
     */
    private boolean metricDataAvailable = false;

    /**
     * Set once asyncMap has scheduled the route snapshot and cleared if that snapshot call throws;
     * mapClicked will not enable the map overlay while it is false.
     */
    private boolean mapDataAvailable = false;
    private VideoPlayerView mVideoView;
    private TramlineOverlay mTramlineCover;
    private StravaOverlayNew mStravaCover;
    VideoItem mVideoItem;
    private TooltipView mTooltipView;
    private TextView mPreviewText;
    int videoViewHeight, videoViewWidth;

    private ToggleButton mStravaToggle, mTramlineToggle, mMapToggle;
    private ImageView mStravaImg, mTramlineImg, mMapImg, mStravaInfo, mTramlineInfo, mMapInfo;

    private VideoSeekBar mVideoSeekBar;
    int mVideoMaxValue, mVideoMinValue;

    private ImageView mBlurCover, mBlurBgImg;
    private RelativeLayout mBlurLayout;
    private ProgressBar mBlurProgressBar;
    private TextView mBlurStatus;
    private TextView mBlurProgressPercentText;
    private FFmpeg ffmpeg;

    private ImageView mapViewImage;

    private OverlaySharedPrefUtility mMainSharedPreference;

    private MapView mapView;
    private MapboxMap map;
    private MapUtils mapUtils;

    /**
     * Length of the downloaded range in whole seconds; it bounds both the position list and the
     * snapshot chain.
     */
    private long secs;
    /**
     * One entry per second of the range, null where no position is known; filled by prepareMapData
     * and read by capturePerSecond.
     */
    private ArrayList<Point> positions = new ArrayList<>();
    /**
     * Map images gathered by takeSnapshot in second order and passed to MakeOverlayTask; cleared
     * before a new capture and after the overlay task is done.
     */
    private ArrayList<Bitmap> mapBitmaps = new ArrayList<>();

    /**
     * Default route ends until initPathAndPoints replaces them; getPosition also falls back to the
     * current origin when a point cannot be parsed.
     */
    public Point origin = Point.fromLngLat(121.014155, 14.467316);
    public Point destination = Point.fromLngLat(121.031154, 14.459005);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FirebaseUtility.getInstance(VideoPreviewActivity.this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewVideo.name());
        mapUtils = new MapUtils(this);
        mMainSharedPreference = OverlaySharedPrefUtility.getInstance(this);
        // All further setup, including reading the VideoItem and binding the views, happens in
        // initFfmpeg; without an item the activity finishes.
        initFfmpeg(savedInstanceState);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, after layout, so the measured player size replaces the
        // item's width and height (when nonzero) before the tramline overlay is re-centred.
        videoViewHeight = mVideoView.getHeight();
        videoViewWidth = mVideoView.getWidth();
        initTramlineView();
    }

    /**
     * Closes this screen when the camera Wi-Fi connection error broadcast arrives; it is
     * registered in onResume and unregistered in onPause, so it only listens while in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase("camera_connection_error_wifi")) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The three info icons show only when tooltips are turned on in settings.
        boolean isTooltipON = new SharedPrefUtility(this).isTooltipON();
        findViewById(R.id.preview_strava_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_tramline_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_map_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        // MapView must be forwarded each lifecycle callback, and this activity does so in onStart,
        // onResume, onPause, onStop, onDestroy, onSaveInstanceState and onLowMemory.
        mapView.onResume();
        // The player is pointed at the item's URL on each resume; after a download that URL is the
        // local copy set by cropVideoListener.
        mVideoView.setVideoPath(mVideoItem.getUrl(), true);
        mVideoView.prepare();
        // The item's overlay flags are re-synced from the toggle states on every resume so they
        // match what the user sees.
        mVideoItem.setAvatarOn(mStravaToggle.isChecked());
        mVideoItem.setTramlineOn(mTramlineToggle.isChecked());
        mVideoItem.setMapOn(mMapToggle.isChecked());
        setStravaViewVisibility(mStravaToggle.isChecked());

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("camera_connection_error_wifi");

        registerReceiver(receiver, iFilter);
        // Cleared on every resume, so pressing next after coming back fetches the range again
        // rather than reusing the earlier download.
        fileDownloaded = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (mVideoView != null) {
            mVideoView.stop();
        }
        // Detaches the partial-video listener from CameraCtrl so no download callback reaches this
        // activity while it is paused.
        CameraCtrl.setPartialVideoListener(null);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void initialize(Bundle savedInstanceState) {
        // Binds views and listeners; mVideoItem must already be set because the video container
        // takes its size from the item, and any failure there finishes the activity with a
        // message.
        initToolbar(false, getString(R.string.preview_mode), R.drawable.ico_back);
        mTooltipView = (TooltipView) findViewById(R.id.preview_tooltip_view);
        mTooltipView.setVisibility(View.GONE);
        mStravaToggle = (ToggleButton) findViewById(R.id.preview_strava_toggle);
        mTramlineToggle = (ToggleButton) findViewById(R.id.preview_tramline_toggle);
        mMapToggle = (ToggleButton) findViewById(R.id.preview_map_toggle);
        mStravaImg = (ImageView) findViewById(R.id.preview_strava_img);
        mTramlineImg = (ImageView) findViewById(R.id.preview_tramline_img);
        mMapImg = (ImageView) findViewById(R.id.preview_map_img);
        mStravaInfo = (ImageView) findViewById(R.id.preview_strava_info);
        mTramlineInfo = (ImageView) findViewById(R.id.preview_tramline_info);
        mMapInfo = (ImageView) findViewById(R.id.preview_map_info);

        mStravaToggle.setOnCheckedChangeListener(this);
        mTramlineToggle.setOnCheckedChangeListener(this);
        mMapToggle.setOnCheckedChangeListener(this);

        // Long press opens settings only for the metric and tramline toggles; the map toggle has
        // no long-press handler.
        mStravaToggle.setOnLongClickListener(this);
        mTramlineToggle.setOnLongClickListener(this);

        try {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layoutVideo);
            ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
            params.width = mVideoItem.getVideoViewlWidth();
            params.height = mVideoItem.getVideoViewHeight();
            relativeLayout.setLayoutParams(params);
        } catch (Exception ex) {
            finish();
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }
        mVideoView = ((VideoPlayerView) findViewById(R.id.preview_videoView));
        mVideoSeekBar = (VideoSeekBar) findViewById(R.id.preview_seekBar);
        mVideoSeekBar.setVisibility(View.GONE);

        mTramlineCover = (TramlineOverlay) findViewById(R.id.preview_tramlineCover);
        mTramlineCover.setVisibility(View.GONE);

        mStravaCover = (StravaOverlayNew) findViewById(R.id.preview_stravaCover);
        // The metric overlay starts hidden; onResume shows placeholder values if its toggle is on.
        mStravaCover.hideMetricView();

        mBlurCover = (ImageView) findViewById(R.id.preview_blur_cover);
        mBlurCover.setVisibility(View.GONE);

        mBlurBgImg = (ImageView) findViewById(R.id.preview_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
        mBlurBgImg.setVisibility(View.GONE);

        mPreviewText = ((TextView) findViewById(R.id.preview_msg));
        mPreviewText.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.preview_next)).setOnClickListener(this);

        mapViewImage = (ImageView) findViewById(R.id.preview_mapViewImage);
        mapViewImage.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.mapViewCover);
        // The map view gets onCreate here, before the onStart and onResume forwarding reaches it.
        mapView.onCreate(savedInstanceState);

        mBlurLayout = (RelativeLayout) findViewById(R.id.preview_blur_download);
        mBlurLayout.setVisibility(View.GONE);

        ImageView mBlurViewClose = (ImageView) findViewById(R.id.blurView_close);
        mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
        mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
        TextView mCancelDownload = (TextView) findViewById(R.id.blurView_btnText);

        mBlurViewClose.setOnClickListener(this);
        mCancelDownload.setOnClickListener(this);

        // initSeekbar configures the seek bar looked up above, so it must come after that lookup.
        initSeekbar();
        // This dialog is dismissed once the creation date is parsed or fails to parse, or when the
        // video info cannot be read.
        DialogUtils.showProgressDialog(this, getString(R.string.preparing_video), true);
    }

    /**
     * Loads the ffmpeg binary, then takes the VideoItem stored under "video_item" in the
     * application's shared pool; only when one exists does it bind the views and start the info
     * probe and the creation-date probe, both of which finish asynchronously.
     */
    private void initFfmpeg(Bundle savedInstanceState) {
        loadFFMpegBinary();
        if (getIntent() != null) {
            mVideoItem = (VideoItem) MainApplication.getInstance().getSharedPool().get("video_item");

            if (mVideoItem != null) {
                initialize(savedInstanceState);
                new GetVideoInfoTask(mVideoItem.getUrl(), this).execute();
                fetchVideoCreateDate();
            }
        }
        mMainSharedPreference = OverlaySharedPrefUtility.getInstance(this);
        // Finishing from within onCreate skips onStart and onResume, which would otherwise use
        // views that initialize never set.
        if (mVideoItem == null) {
            finish();
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The load result is only logged, so a missing binary first shows up when a later ffmpeg
     * command runs.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(VideoPreviewActivity.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Timber.e("ffmpeg : Load error");
                }

                @Override
                public void onSuccess() {
                    Timber.e("ffmpeg : correct Loaded");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs ffmpeg to extract the first frame into a scratch image; the text passed to onDone is
     * parsed as a local "yyyy-MM-dd HH:mm:ss" time and becomes the item's datetime in
     * milliseconds.
     */
    private void fetchVideoCreateDate() {
        final String finalPath = FileUtils.FOLDER_PHONE_PATH + "test.png";
        File folder = new File(FileUtils.FOLDER_PHONE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Any previous scratch image is deleted before ffmpeg writes a new one.
        FileUtils.deleteCacheFile(finalPath);
        String s = "-i " + mVideoItem.getUrl() + " -ss 00:00:00 -vframes 1 " + finalPath;
        VideoUtils.executeFFMPEGCommand(s.split(" "), ffmpeg, new VideoEditListener() {
            @Override
            public void onDone(String outputPath) {
                // Only a parsable date dismisses the dialog and starts initStravaData; a parse
                // error dismisses it without loading ride data, while a blank string or onFailure
                // leaves the dialog up.
                if (StringUtils.isNotBlank(outputPath)) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = simpleDateFormat.parse(outputPath);

                        mVideoItem.setDatetime(date.getTime());
                        DialogUtils.dismissProgressDialog();
                        initStravaData();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onProgress(String s) {

            }

            @Override
            public void onFailure() {
                Timber.i("error getting date");
            }
        });

    }

    /**
     * The centre point is half the size in each axis, for example 1280 by 720 gives (640, 360);
     * init is skipped while the height, and so the centre y, is still 0.
     */
    private void initTramlineView() {
        if (videoViewHeight > 0) {
            mVideoItem.setWidth(videoViewWidth);
            mVideoItem.setHeight(videoViewHeight);
        }
        mTramlineCover.setVideoWidth(mVideoItem.getWidth());
        mTramlineCover.setVideoHeight(mVideoItem.getHeight());
        mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
        if (mTramlineCover.getmCenterPoint().y > 0)
            mTramlineCover.init();
    }

    private void initStravaData() {
        // The ride lookup works in seconds: datetime is in milliseconds and is divided by 1000,
        // and the end adds the duration, so a start of 1000000 s and a 45 s video gives the window
        // 1000000 to 1000045, passed as (end, start).
        long startTime = mVideoItem.getDatetime() / 1000;
        long endTime = startTime + mVideoItem.getDuration();
        final AvatarItem avatarItem = DataHelper.getInstance().getAvatarItem(endTime, startTime);
        if (avatarItem != null) {
            StravaAPIUtils.setAvatarItem(avatarItem);
            mVideoItem.setAvatarItem(avatarItem);
            // Offset of the video against the ride data in milliseconds: the data start is in
            // seconds and is scaled up, then the difference is negated, so data at 1000000 s and a
            // video at 1000060000 ms give 60000.
            long micro = Long.parseLong(avatarItem.getDataStartTime()) * 1000;
            long relativeAvatarTime = micro - mVideoItem.getDatetime();
            relativeAvatarTime = relativeAvatarTime * -1;
            mVideoItem.setRelativeAvatarTime(relativeAvatarTime);
            metricDataAvailable = true;
            final VideoPreviewActivity activity = this;

            // The route is drawn only when a downloaded offline map region is named after the
            // ride's video id; a matching region whose ride has no latlng data sends the user away
            // to sync again.
            mapUtils.getDownloadedRegions(offlineRegions -> {
                boolean found = false;
                OfflineRegion offlineRegionFound = null;
                for (OfflineRegion offlineRegion : offlineRegions) {
                    if (mapUtils.getRegionName(offlineRegion).equals(String.valueOf(avatarItem.getVideoId()))) {
                        offlineRegionFound = offlineRegion;
                        found = true;
                        break;
                    }
                }

                if (found && offlineRegionFound != null) {

                    if (StringUtils.isNotBlank(avatarItem.getLatlng()) && avatarItem.getLatlng() != null) {
                        activity.initPathAndPoints(avatarItem.getLatlng());
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.sync_again), Toast.LENGTH_LONG).show();
                        activity.finish();
                    }

                }
            });

            // Builds the per-second metric map on a background thread, and only when the item's
            // map is non-null and empty, so an existing map is kept.
            AsyncTask.execute(() -> {
                /*Generating avatar data*/
                if (activity.mVideoItem.getAvatarMap() != null && activity.mVideoItem.getAvatarMap().size() <= 0)
                    activity.setAvatarData(activity.mVideoItem.getAvatarItem());
            });
        } else {
            metricDataAvailable = false;
        }
    }

    /**
     * On the first call mVideoMaxValue is still 0, so the block below runs with a zero end value;
     * updateSeekBar at the end then sets the real range.
     */
    private void initSeekbar() {
        if (mVideoItem == null) {
            finish();
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }
        final VideoPreviewActivity activity = this;
        // The seek bar stays hidden until its frame thumbnails are created, and the visibility
        // change is posted to the UI thread.
        mVideoSeekBar.setCreateVideoFramesListener(results -> runOnUiThread(() -> mVideoSeekBar.setVisibility(View.VISIBLE)));
        if (mVideoMaxValue != -1)
            try {
                mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
                mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
                mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
            } catch (Exception ignored) {
            }
        mVideoSeekBar.setNotifyWhileDragging(true);
        mVideoSeekBar.initVideoURL(mVideoItem.getUrl(), MainApplication.getInstance().getScreenWidth());
        // The player seeks to whichever thumb moved; if both changed, the start thumb wins.
        mVideoSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            final int minTemp = activity.mVideoMinValue, maxTemp = activity.mVideoMaxValue;
            activity.mVideoMinValue = (int) minValue;
            activity.mVideoMaxValue = (int) maxValue;
            bar.setShowText(TimeUtils.timeToFormatString(activity.mVideoMinValue) + " - " + TimeUtils.timeToFormatString(activity.mVideoMaxValue));
            if (minTemp != activity.mVideoMinValue)
                activity.mVideoView.setCurrentTime(activity.mVideoMinValue);
            else if (maxTemp != activity.mVideoMaxValue)
                activity.mVideoView.setCurrentTime(activity.mVideoMaxValue);

            activity.mVideoView.invalidate();
        });

        updateSeekBar();
    }

    /**
     * Centres a 15 second window on the item's seek-bar start time, clamped to the video, with
     * integer halves (15 / 2 = 7): duration 10 gives 0 to 10; duration 100 and start 40 give 33 to
     * 48; start 2 gives 0 to 15; duration 50 and start 45 give 35 to 50, because 45 + 7 is not
     * below 50.
     */
    private void updateSeekBar() {

        int duration = mVideoItem.getDuration();
        mVideoMaxValue = 15;
        mVideoMinValue = mVideoItem.getSeekBarStartTime();
        if (mVideoMaxValue >= duration) {
            mVideoMaxValue = duration;
            mVideoMinValue = 0;
        } else if (mVideoMinValue + mVideoMaxValue / 2 < duration) {
            mVideoMinValue = mVideoMinValue - (mVideoMaxValue / 2);
            mVideoMinValue = mVideoMinValue < 0 ? 0 : mVideoMinValue;
            mVideoMaxValue = mVideoMinValue + mVideoMaxValue;
        } else {
            mVideoMinValue = duration - mVideoMaxValue;
            mVideoMaxValue = duration;
        }

        mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
        mVideoSeekBar.setRangeValues(0, duration);
        mVideoSeekBar.setSelectedMinValue(mVideoMinValue);
        mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
    }

    /**
     * Input is "lat,lng" pairs separated by "||", with spaces and square brackets removed first,
     * so "[1.5,2.5] || [3.5,4.5]" yields origin lat 1.5 lng 2.5 and destination lat 3.5 lng 4.5.
     */
    private void initPathAndPoints(String latlongString) {
        latlongString = latlongString.replace(" ", "");
        latlongString = latlongString.replace("[", "");
        latlongString = latlongString.replace("]", "");
        String latlngSplitChars = "\\|\\|";
        String[] latlng = latlongString.split(latlngSplitChars);
        if (latlng.length > 0) {

            origin = getPosition(latlng[0].split(","));
            destination = getPosition(latlng[latlng.length - 1].split(","));

            ArrayList<Point> pathPoints = new ArrayList<>();

            for (String s : latlng) {
                String[] temp = s.split(",");
                if (temp.length == 2) {
                    double latit = Double.parseDouble(temp[0]);
                    double longit = Double.parseDouble(temp[1]);
                    // Point.fromLngLat takes longitude first, so the parsed order is swapped here;
                    // entries without exactly two parts are left out of the path.
                    pathPoints.add(Point.fromLngLat(longit, latit));
                }
            }

            asyncMap(pathPoints);
        }
    }

    private Point getPosition(String[] latlng) {

        Point point = origin;
        if (latlng.length == 2) {
            double latit = Double.parseDouble(latlng[0]);
            double longit = Double.parseDouble(latlng[1]);
            point = Point.fromLngLat(longit, latit);
        }
        return point;
    }

    /**
     * Waits for both the map and its style before drawing; gestures are turned off so the preview
     * stays fixed on the route, and the camera eases to the centre of the start and end bounds at
     * zoom 13 over 2000 ms.
     */
    private void asyncMap(ArrayList<Point> pathPoints) {
        final VideoPreviewActivity activity = this;
        mapView.getMapAsync(mapboxMap -> {

            mapboxMap.setStyle(new Style.Builder().fromUrl("mapbox://styles/example/examplestyle01"), style -> {
                map = mapboxMap;

                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoEnabled(false);

                map.getUiSettings().setAllGesturesEnabled(false);

                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(origin.latitude(), origin.longitude()))
                        .include(new LatLng(destination.latitude(), destination.longitude()))
                        .build();
                map.easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLngBounds.getCenter()).zoom(13).build()), 2000);

                final MarkerOptions originOptions = new MarkerOptions().position(new LatLng(origin.latitude(), origin.longitude())).title("Origin");
                final MarkerOptions destinationOptions = new MarkerOptions().position(new LatLng(destination.latitude(), destination.longitude())).title("Destination");
                map.addMarker(originOptions);
                map.addMarker(destinationOptions);

                drawRoute(map, pathPoints);

                // The snapshot is taken 5000 ms later, after the 2000 ms camera ease has ended;
                // its cropped image becomes the map overlay preview.
                new Handler().postDelayed(() -> {
                    try {
                        MapboxMap.SnapshotReadyCallback cb = snapshot -> {

                            Bitmap croppedBitmap = MapImageUtils.getCroppedBitmap(snapshot);
                            activity.mapViewImage.setImageBitmap(croppedBitmap);
                        };
                        map.snapshot(cb);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mapDataAvailable = false;
                    }
                }, 5000);
                // This flag turns true as soon as the snapshot is scheduled, before the image
                // exists; the catch above may later set it back to false.
                mapDataAvailable = true;
            });
        });
    }

    /**
     * Null points are skipped, which matters because prepareMapData stores null for seconds
     * without a position; the route is drawn as one green polyline of width 3.
     */
    private void drawRoute(MapboxMap mapboxMap, ArrayList<Point> pathPoints) {

        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < pathPoints.size(); i++) {
            if (pathPoints.get(i) != null) {
                latLngs.add(new LatLng(pathPoints.get(i).latitude(), pathPoints.get(i).longitude()));
            }
        }

        LatLng[] curvePoints = new LatLng[latLngs.size()];
        curvePoints = latLngs.toArray(curvePoints);

        mapboxMap.addPolyline(new PolylineOptions()
                .add(curvePoints)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    /**
     * When shown, the metric overlay gets zero placeholder values for the preview.
     */
    private void setStravaViewVisibility(boolean visible) {
        if (visible) {
            AvatarData avatarData = new AvatarData();
            avatarData.setTime(String.valueOf("0.0"));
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
     * Last step before saving: the overlay task runs only when at least one overlay is on,
     * otherwise the save screen opens directly.
     */
    private void prepareStravaData() {
        if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
            new MakeOverlayTask(VideoPreviewActivity.this, mVideoItem, mTramlineCover, mapBitmaps, new VideoEditListener() {
                @Override
                public void onDone(String outputPath) {
                    // The collected map bitmaps are released once the overlay video is done.
                    mapBitmaps.clear();
                    Message message = fileHandler.obtainMessage();
                    message.what = 0;
                    fileHandler.sendMessage(message);
                    mBlurLayout.setVisibility(View.GONE);
                    mBlurCover.setVisibility(View.GONE);
                    mBlurBgImg.setVisibility(View.GONE);
                    gotoSaveActivity();
                }

                @Override
                public void onProgress(String s) {
                    if (StringUtils.isNotBlank(s)) {
                        // Progress arrives as text and is sent as a Double, matching the cast in
                        // message case 5.
                        double progress = Double.parseDouble(s);
                        Message message = fileHandler.obtainMessage();
                        message.what = 5;
                        message.obj = progress;
                        fileHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure() {
                    mBlurLayout.setVisibility(View.GONE);
                    mBlurCover.setVisibility(View.GONE);
                    mBlurBgImg.setVisibility(View.GONE);
                    Toast.makeText(VideoPreviewActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } else {
            gotoSaveActivity();
        }

    }

    /**
     * Stores the selected range and file size in the item, refreshes the chosen metrics, and
     * starts the header fetch at offset 0; an end value of 0 starts nothing.
     */
    private void cutVideo() {
        mVideoItem.setSubvideoStratTime(mVideoMinValue);
        mVideoItem.setSubvideoEndTime(mVideoMaxValue);
        mVideoItem.setSize(mVideoItem.getFileInfo().size);
        AvatarItem avatarItem = mVideoItem.getAvatarItem();
        setAvatarItemMetrics(avatarItem);
        if (mVideoMaxValue > 0) {

            // Only one ffmpeg command may run at a time; while one runs, the user is told the
            // video is still saving.
            if (!ffmpeg.isFFmpegCommandRunning()) {
                isReadingHeader = true;

                downloadCanceled = false;
                FileUtils.deleteCacheFile(FILE_TO_RECEIVED);
                // The header fetch reads 524288 bytes, or 32768 when the file is not larger than
                // 524288 bytes.
                long fetchSize = 524288;
                if (fetchSize >= mVideoItem.getFileInfo().size) {
                    fetchSize = 32768;
                }
                downloadPartialFile(mVideoItem.getFileInfo().path, 0, fetchSize);
            } else
                Toast.makeText(this, getString(R.string.video_saving), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a JSON command with path, offset and size to the camera on a new thread, then reads
     * the bytes from the data socket; the same method serves both the header phase and the range
     * phase, chosen by isReadingHeader.
     */
    final void downloadPartialFile(String path, long offset, long fetchSize) {
        isDataRead = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg_id", 1285);
            jsonObject.put("fetch_size", fetchSize);
            jsonObject.put("offset", offset);
            jsonObject.put("param", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final VideoPreviewActivity activity = this;
        new Thread(() -> {
            try {

                // The partial-video listener goes along with the command so its onFileReadComplete
                // and onFileReadFail callbacks can drive the next step.
                HashMap loginResult = CameraCtrl.sendCommand(jsonObject.toString(), partialVideoListener);
                // Both rval and error must be 0 to proceed. A missing key makes the unboxing
                // throw, which the catch below handles.
                int result = (Integer) loginResult.get("rval");
                int error = (Integer) loginResult.get("error");
                if (result == 0 && error == 0) {
                    // Message 1 shows the downloading status before the socket read begins.
                    Message message1 = fileHandler.obtainMessage();
                    message1.what = 1;
                    fileHandler.sendMessage(message1);
                    if (isReadingHeader)
                        downloadHeader(fetchSize);
                    else
                        startDownloadWithCommand(fetchSize);
                } else {
                    fileHandler.sendEmptyMessage(0);
                    activity.runOnUiThread(() -> Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show());
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                fileHandler.sendEmptyMessage(0);
                activity.runOnUiThread(() -> Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Fills myByteArray from the socket until it is full, the stream ends, or onFileReadComplete
     * sets isDataRead, leaving current at the bytes read; the socket is closed in finally. The
     * next step is started by onFileReadComplete, not here.
     */
    private void downloadHeader(long fetchSize) {
        int bufferSize = (int) fetchSize;
        myByteArray = new byte[bufferSize];
        try {

            socket = new Socket(SERVER, SOCKET_PORT);
            System.out.println("Connecting...");
            is = socket.getInputStream();

            // A first read of -1 leaves current at -1 and ends the loop at once, since bytesRead
            // is not above -1.
            int bytesRead = is.read(myByteArray, 0, myByteArray.length);
            current = bytesRead;
            do {
                if (bytesRead > -1 && !isDataRead && current < bufferSize) {
                    bytesRead = is.read(myByteArray, current, (myByteArray.length - current));
                    if (bytesRead >= 0) {
                        current += bytesRead;
                    }
                } else break;
            } while (true);
            Timber.e("Header Bytes Read = %s", current);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                Timber.e("Close Header Socket");
                if (socket != null) {
                    socket.close();
                    socket = null;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Writes the trimmed header and then the range's bytes into the temporary file, reading chunks
     * of up to 65356 bytes; progress is current / fetchSize times 100, so 300000 of 1200000 bytes
     * gives 25, and the loop ends at 100 or at end of stream.
     */
    private void startDownloadWithCommand(long fetchSize) {
        byte[] fileBytes = new byte[65356];
        try {

            socket = new Socket(SERVER, SOCKET_PORT);
            System.out.println("Connecting...");
            is = socket.getInputStream();

            int bytesRead = is.read(fileBytes);
            current = bytesRead;

            fileOutputStream = new FileOutputStream(FILE_TO_RECEIVED);
            fileOutputStream.write(headerBytes);
            fileOutputStream.write(fileBytes, 0, current);
            float progress = 0;
            do {
                if (bytesRead > -1 && progress < 100) {
                    bytesRead = is.read(fileBytes);
                    if (bytesRead >= 0) {
                        current += bytesRead;
                    }

                    if (bytesRead > 0)
                        fileOutputStream.write(fileBytes, 0, bytesRead);

                    progress = (current * 1.f / fetchSize * 100.f);
                    Message message = fileHandler.obtainMessage();
                    // Progress is sent boxed as a Float, which is the type message case 2 casts
                    // to.
                    message.what = 2;
                    message.obj = progress;
                    fileHandler.sendMessage(message);
                } else break;
            } while (true);
            Timber.e("File contents read = %s", current);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Message 3 switches the status to saving whatever the outcome; makeVideo runs only when
        // exactly fetchSize bytes were counted, where current counts the range's bytes but not the
        // header written before them; otherwise the UI is reset and the partial file removed.
        Message message = fileHandler.obtainMessage();
        message.what = 3;
        fileHandler.sendMessage(message);
        File file = new File(FILE_TO_RECEIVED);
        if (file.exists() && current == fetchSize) {
            makeVideo();
        } else {
            Message message1 = fileHandler.obtainMessage();
            message1.what = 0;
            fileHandler.sendMessage(message1);
            file.delete();
        }

    }

    private PartialVideoListener partialVideoListener = new PartialVideoListener() {
        @Override
        public void onFileReadComplete() {
            // Setting isDataRead first ends the header read loop in downloadHeader.
            isDataRead = true;
            if (isReadingHeader && !downloadCanceled) {
                System.out.println("Header reading complete!!!");
                // Only when processMp4HeaderData returns 1 is a trimmed header requested for the
                // selected start and end seconds; the offset and size it returns then drive the
                // second fetch.
                int result = Mp4HelperUtility.processMp4HeaderData(myByteArray);
                long[] result1 = new long[2];
                if (result == 1) {
                    // result1 receives the offset and size of the trimmed part
                    headerBytes = Mp4HelperUtility.trimInfoWithStartTime(mVideoMinValue, mVideoMaxValue, result1);

                    Timber.e("Result: %s", result);
                    if (headerBytes != null) {
                        isReadingHeader = false;
                        downloadPartialFile(mVideoItem.getFileInfo().path, result1[0], result1[1]);
                    }

                }
                // isReadingHeader still true means no trimmed header was produced, so the progress
                // UI is reset.
                if (isReadingHeader) {
                    fileHandler.sendEmptyMessage(0);
                }
            }

        }

        @Override
        public void onFileReadFail() {
            Message message1 = fileHandler.obtainMessage();
            message1.what = 0;
            fileHandler.sendMessage(message1);
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!downloadCanceled) {
                runOnUiThread(() -> Toast.makeText(VideoPreviewActivity.this, getString(R.string.error_reading), Toast.LENGTH_LONG).show());
                finish();
            }

        }
    };
    /**
     * Shared with cancelDownload and onFileReadFail so either can close the file being written.
     */
    FileOutputStream fileOutputStream = null;


    /**
     * Created while the activity is constructed on the main thread, so background updates are
     * handled there; codes are 0 reset and hide, 1 downloading, 2 download percent, 3 and 6
     * saving, 4 ffmpeg percent, 5 overlay percent, and nothing is drawn once the activity is
     * finishing.
     */
    @SuppressLint("HandlerLeak")
    Handler fileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (!isFinishing()) {
                    switch (msg.what) {

                        case 0:
                            mBlurProgressBar.setProgress(0);
                            mBlurProgressPercentText.setText("");
                            mBlurLayout.setVisibility(View.GONE);
                            mBlurCover.setVisibility(View.GONE);
                            mBlurBgImg.setVisibility(View.GONE);

                            break;
                        case 1:
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.downloading));
                            break;
                        case 2:
                            // Percent cases differ in the boxed type they cast to: case 2 expects
                            // a Float, cases 4 and 5 a Double, and a wrong type throws into the
                            // outer catch; values above 100 are clamped to 100.
                            float percent = 0;
                            if (msg.obj != null) {
                                percent = (float) msg.obj;
                                if (percent > 100) percent = 100;

                                mBlurLayout.setVisibility(View.VISIBLE);
                                showBlurImg();
                                mBlurStatus.setText(getString(R.string.downloading_video));
                                mBlurProgressBar.setProgress((int) (percent));
                                String text = String.format(Locale.getDefault(), "%.1f", percent) + "% " + getString(R.string.completed);
                                mBlurProgressPercentText.setText(text);
                            }
                            break;
                        case 3:
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.saving_video));
                            break;

                        case 4:
                            double percent1 = 0;
                            if (msg.obj != null) {
                                percent1 = (double) msg.obj;
                                if (percent1 > 100) percent1 = 100;

                                mBlurLayout.setVisibility(View.VISIBLE);
                                showBlurImg();
                                mBlurStatus.setText(getString(R.string.saving_video));
                                mBlurProgressBar.setProgress((int) (percent1));
                                String text = String.format(Locale.getDefault(), "%.1f", percent1) + "% " + getString(R.string.completed);
                                mBlurProgressPercentText.setText(text);
                            }
                            break;
                        case 5:
                            double percent2 = 0;
                            if (msg.obj != null) {
                                percent2 = (double) msg.obj;
                                if (percent2 > 100) percent2 = 100;

                                mBlurLayout.setVisibility(View.VISIBLE);
                                showBlurImg();
                                mBlurStatus.setText(getString(R.string.preparing_overlays));

                                mBlurProgressBar.setProgress((int) (percent2));
                                String text = String.format(Locale.getDefault(), "%.1f", percent2) + "% " + getString(R.string.completed);
                                mBlurProgressPercentText.setText(text);
                            }

                            break;
                        case 6:
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.saving_video));
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets downloadCanceled before closing anything, so callbacks that run after the close neither
     * report an error nor start the next step; it then stops any ffmpeg job, resets the UI and
     * deletes the temporary file and cached watermark images.
     */
    private void cancelDownload() {
        try {
            downloadCanceled = true;

            if (fileOutputStream != null) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
            }

            Message message1 = fileHandler.obtainMessage();
            message1.what = 0;
            fileHandler.sendMessage(message1);
            boolean del = new File(FILE_TO_RECEIVED).delete();
            Timber.e("Cancelled success = %s", del);
            FileUtils.deleteCachedWaterMarkImages();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once the range has been fetched and remuxed; onClick then skips the download and goes
     * straight to the map step, and onResume resets it.
     */
    private boolean fileDownloaded = false;
    /**
     * Set by makeVideo just before ffmpeg runs and read back in cropVideoListener.onDone.
     */
    private String savedFileName;
    private VideoEditListener cropVideoListener = new VideoEditListener() {

        @Override
        public void onDone(String outputPath) {
            // On success the item switches to the local file: the camera URL is kept as the HD
            // path and the URL now points at the saved copy, which prepareMapData reads.
            if (StringUtils.isNotBlank(savedFileName)) {
                mVideoItem.setFileName(savedFileName);
                mVideoItem.setHdVideoPath(mVideoItem.getUrl());
                mVideoItem.setUrl(FileUtils.FOLDER_PHONE_PATH + savedFileName);
                fileDownloaded = true;
                prepareMapData();
            }
        }

        @Override
        public void onProgress(String s) {
            int hours, minutes;
            float time, seconds;
            if (StringUtils.isNotBlank(s)) {
                // ffmpeg reports time as "HH:MM:SS.ss", which becomes seconds over the range
                // length, so "00:00:07.50" on a 15 second range gives 50.0, sent as a Double for
                // case 4.
                String[] split = s.split(":");
                int total = (mVideoItem.getSubvideoEndTime() - mVideoItem.getSubvideoStratTime());
                double percent = 0;
                if (split.length > 0 && total > 0) {

                    hours = Integer.parseInt(split[0]);
                    minutes = Integer.parseInt(split[1]);
                    seconds = Float.parseFloat(split[2]);

                    time = hours * 3600 + minutes * 60 + seconds;
                    percent = (time * 1.f) / total * 100.f;
                }
                Message message = fileHandler.obtainMessage();
                message.what = 4;
                message.obj = percent;
                fileHandler.sendMessage(message);
            }
        }

        @Override
        public void onFailure() {
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Copies the video stream without re-encoding from the temporary download into a new file
     * named after the current time; cropVideoListener handles the result.
     */
    private void makeVideo() {
        savedFileName = System.currentTimeMillis() + ".mp4";
        String s = "-i " + FILE_TO_RECEIVED + " -vcodec copy " + FileUtils.FOLDER_PHONE_PATH + savedFileName;
        VideoUtils.executeFFMPEGCommand(s.split(" "), ffmpeg, cropVideoListener);
    }

    /**
     * Turns the ride route into one position per second of the range; when the ride has no latlng
     * data the map flag is cleared and the overlay step runs without it.
     */
    private void prepareMapData() {
        if (mVideoItem.isMapOn()) {
            if (StringUtils.isNotBlank(mVideoItem.getAvatarItem().getLatlng())) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.parse(mVideoItem.getUrl()));
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Metadata duration is in milliseconds, so 15400 becomes 15 seconds.
                secs = Long.parseLong(duration) / 1000;

                // Start second in ride-data time: a 60000 ms offset and a range starting at 33 s
                // give 93, so second r of the range looks up ride second 93 + r.
                int second = (int) (mVideoItem.getRelativeAvatarTime() / 1000);
                long startSec = second + mVideoItem.getSubvideoStratTime();

                int r = 0;

                positions.clear();
                mapBitmaps.clear();
                String position = null;
                LinkedHashMap<String, AvatarData> data = mVideoItem.getAvatarMap();
                ArrayList<String> arrayList = new ArrayList<>(data.keySet());

                while (r < secs) {
                    position = VideoUtils.getMapPosition(r + startSec, arrayList, data);
                    if (position != null) {
                        String[] latLngString = position.split(",");
                        if (latLngString.length == 2) {
                            double latit = Double.parseDouble(latLngString[0]);
                            double longit = Double.parseDouble(latLngString[1]);
                            positions.add(Point.fromLngLat(longit, latit));
                        }
                    } else {
                        // Storing null keeps the list aligned with seconds, so index s in
                        // capturePerSecond still matches second s.
                        positions.add(null);
                    }
                    r++;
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
     * Captures one map frame per second of the range by chaining: each snapshot callback calls
     * this again with s + 1, and after the last second prepareStravaData runs. A known position
     * gets a marker, the route and zoom 13 around it; otherwise the map centres on origin; the
     * snapshot waits 300 ms after the camera move.
     */
    private void capturePerSecond(int s) {
        if (s < secs) {
            Point point = positions.get(s);
            map.clear();
            if (point != null) {
                final MarkerOptions originOptions = new MarkerOptions().position(new LatLng(point.latitude(), point.longitude())).title("Origin");
                map.addMarker(originOptions);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.latitude(), point.longitude()), 13));
                drawRoute(map, positions);
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(origin.latitude(), origin.longitude()), 13));
            }

            new Handler().postDelayed(() -> takeSnapshot(s), 300);
        } else {
            prepareStravaData();
        }
    }

    /**
     * Each cropped snapshot is added before the next second is requested, so mapBitmaps order
     * matches the seconds.
     */
    private void takeSnapshot(int s) {
        try {
            MapboxMap.SnapshotReadyCallback cb = snapshot -> {
                Bitmap croppedBitmap = MapImageUtils.getCroppedBitmap(snapshot);
                mapBitmaps.add(croppedBitmap);
                capturePerSecond(s + 1);
            };
            map.snapshot(cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the item's metric list from the keys in the strava_metrics_key array whose
     * preference is on, keeping the array's order.
     */
    private void setAvatarItemMetrics(AvatarItem avatarItem) {
        if (avatarItem == null) return;

        if (avatarItem.getMetricsList() != null) {
            avatarItem.getMetricsList().clear();
        }

        String[] metricsKeys = getResources().getStringArray(R.array.strava_metrics_key);
        for (String metricsKey : metricsKeys) {
            if (mMainSharedPreference.getStravaMetric(metricsKey)) {
                avatarItem.getMetricsList().add(metricsKey);
            }
        }
    }

    /**
     * Builds a map from each sample's whole second to its values; every series is split on "||"
     * and indexed in step with the time series. Keys drop the fraction, so "12.7" becomes "12",
     * and two samples in the same second share a key: the later values replace the earlier ones
     * while the entry keeps its first position.
     */
    private void setAvatarData(AvatarItem avatarItem) {

        if (avatarItem == null) return;
        if (StringUtils.isBlank(avatarItem.getTime())) return;

        LinkedHashMap<String, AvatarData> avatarDataList = new LinkedHashMap<>();
        String[] hrArray = splitToArray(avatarItem.getHeartrate());
        String[] wattsArray = splitToArray(avatarItem.getWatts());
        String[] speedArray = splitToArray(avatarItem.getVelocitySmooth());
        String[] altArray = splitToArray(avatarItem.getAltitude());
        String[] gradeArray = splitToArray(avatarItem.getGradeSmooth());
        String[] cadenceArray = splitToArray(avatarItem.getCadence());
        String[] latlngArray = splitToArray(avatarItem.getLatlng());

        String[] timeArray = splitToArray(avatarItem.getTime());
        String key;
        if (timeArray != null) {
            for (int i = 0; i < timeArray.length; i++) {

                /*Registering values*/
                AvatarData avatarData = new AvatarData();
                avatarData.setAvatarId(i + 1);
                avatarData.setTime(timeArray[i]);

                // Each metric starts as null with the empty bar image and is filled only when its
                // series exists.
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

                if (hrArray != null && hrArray.length > 0) {
                    avatarData.setHeartrate(hrArray[i]);
                }
                if (wattsArray != null && wattsArray.length > 0) {
                    avatarData.setWatts(wattsArray[i]);
                }
                if (speedArray != null && speedArray.length > 0) {
                    avatarData.setVelocitySmooth(speedArray[i]);
                }
                if (altArray != null && altArray.length > 0) {
                    avatarData.setAltitude(altArray[i]);
                }
                if (gradeArray != null && gradeArray.length > 0) {
                    avatarData.setGradeSmooth(gradeArray[i]);
                }
                if (cadenceArray != null && cadenceArray.length > 0) {
                    avatarData.setCadence(cadenceArray[i]);
                }
                if (latlngArray != null && latlngArray.length > 0) {
                    avatarData.setLatlng(latlngArray[i]);
                }
                key = Long.toString((int) Float.parseFloat(timeArray[i]));
                avatarDataList.put(key, avatarData);

            }

        }

        mVideoItem.setAvatarMap(avatarDataList);
    }

    /**
     * Returns null for blank input, which setAvatarData checks before indexing a series.
     */
    private String[] splitToArray(String separatedString) {
        String stringSplitChars = "\\|\\|";
        if (StringUtils.isNotBlank(separatedString)) {
            return separatedString.split(stringSplitChars);
        }
        return null;
    }

    /**
     * Removes the temporary download, opens the save screen and closes this one, so back does not
     * return here.
     */
    private void gotoSaveActivity() {
        FileUtils.deleteCacheFile(FILE_TO_RECEIVED);
        Intent i = new Intent(this, VideoSaveActivity.class);
        i.putExtra("fromCEEdit", false);
        startActivity(i);
        finish();
    }

    /**
     * Next needs at least 3 seconds selected when the video is 3 seconds or longer, so 4 to 6 of a
     * 10 second video is refused; shorter videos pass as they are.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_next:
                FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewNext.name());
                if (mVideoItem.getDuration() >= 3 && mVideoMaxValue - mVideoMinValue < 3) {
                    Toast.makeText(VideoPreviewActivity.this, getString(R.string.select_atleast_three), Toast.LENGTH_LONG).show();
                    break;
                }
                if (mVideoView.isPlaying()) mVideoView.pause();

                if (fileDownloaded) {
                    prepareMapData();
                } else {
                    cutVideo();
                }
                break;
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelDownload();
                break;
        }

    }

    /**
     * Any view id other than the three info icons falls back to the alarm tooltip type.
     */
    public void onPreviewClick(View view) {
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
        showBlurImg();
        mTooltipView.setVisibility(View.VISIBLE);
    }

    /**
     * Blurs only when the background image is hidden, so repeated progress messages do not
     * re-capture the screen; the capture of the whole preview layout runs asynchronously.
     */
    private void showBlurImg() {
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            Blurry.with(this).radius(25).sampling(5).async().capture(findViewById(R.id.preview_layout)).into(mBlurBgImg);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCloseClick() {
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
        mTooltipView.setVisibility(View.GONE);
    }

    /**
     * A handler may uncheck its own toggle, which calls this method again with the toggle off; the
     * preview message is updated after every change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.preview_strava_toggle:
                stravaClicked();
                break;
            case R.id.preview_tramline_toggle:
                tramlineClicked();
                break;
            case R.id.preview_map_toggle:
                mapClicked();
                break;
        }
        checkStravaPreview();
    }

    /**
     * Returning true consumes the long press, so it does not also flip the toggle.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {

            case R.id.preview_strava_toggle:
                ActivityUtils.navigateToActivity(VideoPreviewActivity.this, StravaSettingsActivity.class);
                break;
            case R.id.preview_tramline_toggle:
                ActivityUtils.navigateToActivity(VideoPreviewActivity.this, SettingTramlineActivity.class);
                break;
        }
        return true;
    }

    /**
     * The preview message shows when the metric or map overlay is on; the tramline alone does not
     * show it.
     */
    private void checkStravaPreview() {
        if (!mStravaToggle.isChecked() && !mMapToggle.isChecked())
            mPreviewText.setVisibility(View.INVISIBLE);
        else
            mPreviewText.setVisibility(View.VISIBLE);
    }

    /**
     * Turning the metric overlay on needs a stored Strava token and ride data; without a token the
     * toggle is reverted and a dialog shown, without data a toast explains it.
     */
    private void stravaClicked() {
        if (mStravaToggle.isChecked()) {
            mStravaInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_white);
            if (StringUtils.isBlank(mMainSharedPreference.getStravaToken())) {
                mStravaToggle.setChecked(false);
                mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
                DialogUtils.showDialog(VideoPreviewActivity.this, getString(R.string.strava_not_sync_title), getString(R.string.strava_not_sync_msg));
            } else if (metricDataAvailable) {
                mVideoItem.setAvatarOn(true);
                setStravaViewVisibility(true);
            } else {
                noStravaDataAvailable(true);
                mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
            }
        } else {
            noStravaDataAvailable(false);
            mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
        }
    }

    /**
     * Also unchecks the toggle and clears the item's flag, so the overlay is not rendered.
     */
    private void noStravaDataAvailable(boolean showToast) {
        if (showToast)
            Toast.makeText(this, getString(R.string.no_strava_data), Toast.LENGTH_SHORT).show();
        mStravaToggle.setChecked(false);
        mVideoItem.setAvatarOn(false);
        mStravaCover.hideMetricView();
    }

    private void tramlineClicked() {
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
     * Follows the same rules as stravaClicked but checks mapDataAvailable and shows the route
     * snapshot image.
     */
    private void mapClicked() {
        if (mMapToggle.isChecked()) {
            mMapInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mMapImg.setImageResource(R.drawable.ico_map_edit_white);
            if (StringUtils.isBlank(mMainSharedPreference.getStravaToken())) {
                mMapToggle.setChecked(false);
                mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
                DialogUtils.showDialog(VideoPreviewActivity.this, getString(R.string.strava_not_sync_title), getString(R.string.strava_not_sync_msg));
            } else if (mapDataAvailable) {
                mVideoItem.setMapOn(true);
                mapViewImage.setVisibility(View.VISIBLE);
            } else {
                noMapDataAvailable(true);
                mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
            }
        } else {
            noMapDataAvailable(false);
            mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
        }
    }

    private void noMapDataAvailable(boolean showToast) {
        if (showToast)
            Toast.makeText(this, getString(R.string.no_map_data), Toast.LENGTH_SHORT).show();
        mMapToggle.setChecked(false);
        mVideoItem.setMapOn(false);
        mapViewImage.setVisibility(View.GONE);

    }

    /**
     * Copies the probed fields into the shared item and recomputes the seek window now that the
     * real duration is known; a null result closes the screen.
     */
    @Override
    public void onGetVideoInfoComplete(VideoItem result) {
        if (result != null) {
            mVideoItem.setWidth(result.getWidth());
            mVideoItem.setHeight(result.getHeight());
            mVideoItem.setResolution(result.getResolution());
            mVideoItem.setRealWidth(result.getRealWidth());
            mVideoItem.setRealHeight(result.getRealHeight());
            mVideoItem.setDuration(result.getDuration());
            mVideoItem.setFrameRate(result.getFrameRate());
            mVideoItem.setFileName(result.getFileName());
            mVideoItem.setSize(result.getSize());

            int seekBarStartTime = mVideoItem.getSeekBarStartTime();

            mVideoItem.setSeekBarStartTime(seekBarStartTime);

            updateSeekBar();

            // The tramline is re-centred here only if onWindowFocusChanged has not set a centre
            // yet.
            if (mTramlineCover.getmCenterPoint() != null && mTramlineCover.getmCenterPoint().y == 0) {
                mTramlineCover.setVideoWidth(mVideoItem.getWidth());
                mTramlineCover.setVideoHeight(mVideoItem.getHeight());
                mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
            }

        } else {
            Toast.makeText(this, getString(R.string.could_not_open), Toast.LENGTH_LONG).show();
            DialogUtils.dismissProgressDialog();
            finish();
        }
    }
}
