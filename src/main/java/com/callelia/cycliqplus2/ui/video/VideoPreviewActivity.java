/*
 * Previews a recorded clip, lets the user pick a trim range and choose tramline, metric and map
 * overlays, then fetches only the trimmed part of the video from the camera and hands it on for
 * overlay rendering and saving. Startup runs from onCreate through initFfmpeg and initialize; a
 * video-info task then fills in size and duration while an FFmpeg probe supplies the start time
 * used to find a matching AvatarItem and its offline map route. Pressing next trims in two socket
 * downloads: a header fetch parsed by Mp4HelperUtility, then the byte range it returns, written
 * after the rebuilt header to a local file. Per-second map snapshots follow when the map overlay
 * is on, then MakeOverlayTask runs and VideoSaveActivity starts. Worker threads reach the UI only
 * through fileHandler messages, and the socket and output stream are fields so cancelDownload and
 * the failure callback can close them.
 */
package com.callelia.cycliqplus2.ui.video;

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
import android.util.Log;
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

import androidx.core.content.res.ResourcesCompat;

import au.com.callelia.mp4helper.Mp4HelperUtility;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.asynctasks.MakeOverlayTask;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.custom.StravaOverlayNew;
import com.callelia.cycliqplus2.ui.custom.TramlineOverlay;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.callelia.cycliqplus2.ui.custom.VideoSeekBar;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.listeners.PartialVideoListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.ui.settings.SettingTramlineActivity;
import com.callelia.cycliqplus2.ui.strava.StravaSettingsActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the toggle, click, long-click, video-info and tooltip callbacks itself, so each
 * handler below tells its sources apart by switching on the view id.
 */
public class VideoPreviewActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GetVideoInfoTask.GetVideoInfoListener, View.OnLongClickListener, TooltipView.TooltipViewListener {

    static {
        // Runs once when the class is initialised, so the native mp4helper library is loaded
        // before any instance of this activity exists.
        System.loadLibrary("mp4helper");
    }

    /**
     * Host and port of the socket that carries the bytes after each partial-file command;
     * downloadHeader and startDownloadWithCommand each open a fresh connection to it.
     */
    public static final String SERVER = "192.168.42.1";
    public static final int SOCKET_PORT = 8787;
    /**
     * Evaluated once when the class is loaded, so every download made in the same process writes
     * to the same file name; FILE_TO_RECEIVED is that name under the phone folder.
     */
    public static final String FILE_TO_RECEIVED_NAME = System.currentTimeMillis() + ".mp4";
    public static final String FILE_TO_RECEIVED = FileUtils.FOLDER_PHONE_PATH + FILE_TO_RECEIVED_NAME;

    private ToggleButton mStravaToggle;
    private ToggleButton mTramlineToggle;
    private ToggleButton mMapToggle;
    private VideoItem mVideoItem;
    private TramlineOverlay mTramlineCover;
    private StravaOverlayNew mStravaCover;
    private OverlaySharedPrefUtility mMainSharedPreference;
    private SharedPrefUtility sharedPrefUtility;
    private RelativeLayout mStravaLayout, mMapLayout;
    private ImageView mStravaImg, mTramlineImg, mMapImg, mBlurCover, mBlurBgImg;
    private VideoSeekBar mVideoSeekBar;
    private VideoPlayerView mVideoView;
    private TextView mPreviewText;
    /**
     * Selected trim range, in the same units as the item's duration; written by updateSeekBar and
     * the range listener, read by cutVideo and by the header trim call.
     */
    private int mVideoMinValue, mVideoMaxValue;

    /**
     * Header buffer filled by downloadHeader and handed to the MP4 header parser once the
     * read-complete callback fires.
     */
    byte[] myByteArray = null;
    /**
     * Rebuilt header for the selected range; startDownloadWithCommand writes it to the output file
     * before any body bytes.
     */
    byte[] headerBytes = null;
    /**
     * Stream, byte count and socket are shared by the header and body readers, so cancelDownload
     * and onFileReadFail can close the socket a download thread is reading from.
     */
    private InputStream is = null;
    private int current = 0;
    private Socket socket = null;

    /**
     * True during the first (header) request; downloadPartialFile uses it to choose downloadHeader
     * or startDownloadWithCommand, and the read-complete callback clears it before the body
     * request.
     */
    boolean isReadingHeader = false;

    private TooltipView mTooltipView;
    private RelativeLayout mBlurLayout;
    private ImageView mStravaInfo, mTramlineInfo, mMapInfo;

    private MapUtils mapUtils;

    private MapboxMap map;
    private MapView mapView;
    private ImageView mapViewImage;

    private long secs;

    /**
     * Flags that gate the overlay toggles: metricDataAvailable comes from the AvatarItem lookup,
     * mapDataAvailable from the route map setup, and isStravaDetected from turning the metric
     * toggle on while data exists.
     */
    private boolean metricDataAvailable = false;
    private boolean mapDataAvailable = false;
    private boolean isStravaDetected = false;

    private ProgressBar mBlurProgressBar;
    private TextView mBlurProgressPercentText, mBlurStatus;

    /**
     * One entry per second of the downloaded clip, filled by prepareMapData; an entry is null
     * where no coordinate was found, and capturePerSecond reads it by second.
     */
    private ArrayList<Point> positions = new ArrayList<>();
    /**
     * Map snapshots appended in second order by takeSnapshot and passed to MakeOverlayTask;
     * cleared when that task finishes.
     */
    private ArrayList<Bitmap> mapBitmaps = new ArrayList<>();
    /**
     * Measured size of the video view, taken when the window gains focus; zero until then.
     */
    int videoViewHeight;
    int videoViewWidth;
    /**
     * Route end points, replaced by initPathAndPoints; until then they hold fixed default
     * coordinates, which getPosition also falls back to.
     */
    public Point origin = Point.fromLngLat(121.014155, 14.467316);
    public Point destination = Point.fromLngLat(121.031154, 14.459005);

    /**
     * Set by cancelDownload so that onFileReadFail resets the UI without an error toast or
     * finishing; cleared at the start of each cutVideo.
     */
    private boolean downloadCanceled = false;

    /**
     * Registered in onResume and unregistered in onPause, so the connection error dialog can only
     * appear while the activity is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("Running onReceive()...");

            String action = intent.getAction();
            Timber.i("action: %s", action);

            // Intents without an action are ignored rather than failing in the comparison below.
            if (action == null) return;

            // The action match ignores case; pressing OK in the dialog closes the preview, while
            // the negative callback does nothing.
            if (action.equalsIgnoreCase("camera_connection_error_wifi")) {
                DialogUtils.showDialog(VideoPreviewActivity.this, "Could not connect", "There's a problem connecting to your camera, please try again.",
                        getString(R.string.okay), null, null, new DialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                VideoPreviewActivity.this.finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("Running onCreate()...");

        setContentView(R.layout.activity_video_preview);

        // Keeps the screen on while this window is visible, which covers playback, the downloads
        // and the map capture loop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewVideo.name());
        mapUtils = new MapUtils(this);

        mMainSharedPreference = OverlaySharedPrefUtility.getInstance(this);
        //sharedpref for tool tips
        sharedPrefUtility = SharedPrefUtility.getInstance(this);

        // Loads the video item and binds the views; every view field is set in that call, so the
        // later lifecycle methods rely on a video item having been found.
        initFfmpeg(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        Timber.i("Running onWindowFocusChanged()...");
        // Sizes are read here because views have no measured size during onCreate; each focus
        // regain re-measures and re-initialises the tramline view.
        if (hasFocus) {
            videoViewHeight = mVideoView.getHeight();
            videoViewWidth = mVideoView.getWidth();

            initTramlineView();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("Running onResume()...");

        // Info buttons follow the tooltip preference on every resume, so a change made in settings
        // shows on return.
        boolean tooltipVisibility = sharedPrefUtility.isTooltipON();

        findViewById(R.id.preview_strava_info).setVisibility(tooltipVisibility ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_tramline_info).setVisibility(tooltipVisibility ? View.VISIBLE : View.GONE);
        findViewById(R.id.preview_map_info).setVisibility(tooltipVisibility ? View.VISIBLE : View.GONE);

        mapView.onResume();
        // The player is reloaded on each resume because onPause stops it; it uses whatever URL the
        // item holds at that moment.
        mVideoView.setVideoPath(mVideoItem.getUrl(), true);
        mVideoView.prepare();

        // Overlay flags are copied back from the toggles, keeping the item in step after returning
        // from a settings screen opened by a long press.
        mVideoItem.setAvatarOn(mStravaToggle.isChecked());
        mVideoItem.setTramlineOn(mTramlineToggle.isChecked());
        mVideoItem.setMapOn(mMapToggle.isChecked());

        setStravaViewVisibility(mStravaToggle.isChecked());

        //register camera receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("camera_connection_error_wifi");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();

        if (mVideoView != null) {
            mVideoView.stop();
        }

        //set listener to null
        CameraCtrl.setPartialVideoListener(null);

        //unregister camera receiver
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.i("Running onStart()...");
        // Each activity lifecycle step is forwarded to the MapView, which the Mapbox SDK needs in
        // order to start, render and release its resources.
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.i("Running onStop()...");
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.i("Running onDestroy()...");

        if (mVideoView != null) {
            mVideoView.stop();
        }

        // mapView stays null when onCreate ended without a video item, because initialize, which
        // binds it, never ran.
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.i("Running onSaveInstanceState()...");
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Timber.i("Running onLowMemory()...");
        mapView.onLowMemory();
    }

    /**
     * Binds every view and listener, sizes the video container from the item, prepares the seek
     * bar and shows the preparing dialog that the FFmpeg probe callbacks later dismiss.
     */
    private void initialize(Bundle savedInstanceState) {
        Timber.i("Running VideoPreviewActivity.initalize()...");

        initToolbar(false, getString(R.string.preview_mode), R.drawable.ico_back);

        mTooltipView = findViewById(R.id.preview_tooltip_view);
        mTooltipView.setVisibility(View.GONE);

        mStravaLayout = findViewById(R.id.preview_strava_layout);
        mMapLayout = findViewById(R.id.preview_map_layout);

        mStravaToggle = findViewById(R.id.preview_strava_toggle);
        mTramlineToggle = findViewById(R.id.preview_tramline_toggle);
        mMapToggle = findViewById(R.id.preview_map_toggle);

        mStravaImg = findViewById(R.id.preview_strava_img);
        mTramlineImg = findViewById(R.id.preview_tramline_img);
        mMapImg = findViewById(R.id.preview_map_img);
        mStravaInfo = findViewById(R.id.preview_strava_info);
        mTramlineInfo = findViewById(R.id.preview_tramline_info);
        mMapInfo = findViewById(R.id.preview_map_info);

        // The tramline toggle is wired unconditionally; the metric and map toggles get listeners
        // and become visible only in developer mode.
        mTramlineToggle.setOnCheckedChangeListener(this);
        mTramlineToggle.setOnLongClickListener(this);

        if (sharedPrefUtility.isDevelopersModeOn()) {
            mStravaToggle.setOnCheckedChangeListener(this);
            mMapToggle.setOnCheckedChangeListener(this);
            mStravaToggle.setOnLongClickListener(this);
            mStravaLayout.setVisibility(View.VISIBLE);
            mMapLayout.setVisibility(View.VISIBLE);
            mMapToggle.setVisibility(View.VISIBLE);
            mStravaToggle.setVisibility(View.VISIBLE);
        } else {
            mStravaLayout.setVisibility(View.GONE);
            mMapLayout.setVisibility(View.GONE);
            mMapToggle.setVisibility(View.GONE);
            mStravaToggle.setVisibility(View.GONE);
        }

        // Any failure reading the stored view size closes the activity with a message; the rest of
        // this method still runs because finish only schedules the close.
        try {
            RelativeLayout layout = findViewById(R.id.layoutVideo);
            ViewGroup.LayoutParams vParams = layout.getLayoutParams();
            vParams.width = mVideoItem.getVideoViewlWidth();
            vParams.height = mVideoItem.getVideoViewHeight();
            layout.setLayoutParams(vParams);
        } catch (Exception e) {
            finish();
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }

        mVideoView = findViewById(R.id.preview_videoView);
        mVideoSeekBar = findViewById(R.id.preview_seekBar);
        mVideoSeekBar.setVisibility(View.GONE);
        mTramlineCover = findViewById(R.id.preview_tramlineCover);
        mTramlineCover.setVisibility(View.GONE);
        mStravaCover = findViewById(R.id.preview_stravaCover);
        mStravaCover.hideMetricView();

        mBlurCover = findViewById(R.id.preview_blur_cover);
        mBlurCover.setVisibility(View.GONE);

        mBlurBgImg = findViewById(R.id.preview_blur_img);
        mBlurBgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));
        mBlurBgImg.setVisibility(View.GONE);

        mPreviewText = findViewById(R.id.preview_msg);
        mPreviewText.setVisibility(View.INVISIBLE);
        TextView nextText = findViewById(R.id.preview_next);
        nextText.setOnClickListener(this);

        mapViewImage = findViewById(R.id.preview_mapViewImage);
        mapViewImage.setVisibility(View.GONE);
        mapView = findViewById(R.id.mapViewCover);
        // MapView.onCreate must receive the saved state before the map is used; initialize runs
        // inside onCreate, so this order holds.
        mapView.onCreate(savedInstanceState);

        mBlurLayout = findViewById(R.id.preview_blur_download);
        mBlurLayout.setVisibility(View.GONE);

        ImageView blurClose = findViewById(R.id.blurView_close);
        mBlurStatus = findViewById(R.id.blurView_grayText);
        mBlurProgressBar = findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
        TextView blurBtnText = findViewById(R.id.blurView_btnText);
        blurClose.setOnClickListener(this);
        blurBtnText.setOnClickListener(this);

        // initSeekbar uses mVideoSeekBar and mVideoView, so it must come after both are bound.
        initSeekbar();

        // Dismissed by each outcome of the FFmpeg probe in fetchVideoCreateDate, or by
        // onGetVideoInfoComplete when the info cannot be read.
        DialogUtils.showProgressDialog(this, getString(R.string.preparing_video), true);
        Timber.i("Video Preview Activity");
    }

    /**
     * Reads the item from the application's shared pool under the key video_item, not from intent
     * extras; the intent check only guards against a null intent. The info task and date probe
     * start only after initialize has bound the views their callbacks update.
     */
    private void initFfmpeg(Bundle savedInstanceState) {
        Timber.i("Running initFfmpeg()...");

        if (getIntent() != null) {
            mVideoItem = (VideoItem) MainApplication.getInstance().getSharedPool().get("video_item");
            if (mVideoItem != null) {
                initialize(savedInstanceState);
                new GetVideoInfoTask(mVideoItem.getUrl(), this).execute();
                fetchVideoCreateDate();
            }
        }

        mMainSharedPreference = OverlaySharedPrefUtility.getInstance(this);

        // Without an item the activity closes and its views stay unbound.
        if (mVideoItem == null) {
            finish();
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs FFmpeg to write the first frame to a timestamped PNG in the images folder, and uses the
     * string delivered to onDone as the clip's start date.
     */
    private void fetchVideoCreateDate() {

        Timber.i("Running fetchVideoCreateDate()...");
        String tempImage = FileUtils.FOLDER_PHONE_PATH + FileUtils.FOLDER_IMAGES + "/" + System.currentTimeMillis() + ".png";
        Timber.i("tempImage: %s", tempImage);

        // The images folder is created first so FFmpeg has a place to write the frame.
        File dir = new File(FileUtils.FOLDER_PHONE_PATH + FileUtils.FOLDER_IMAGES + "/");
        if (!dir.exists()) {
            Timber.i("dir does not exist");
            dir.mkdirs();
        } else Timber.i("dir already exists");

        FileUtils.deleteCacheFile(tempImage);

        String command = "-i " + mVideoItem.getUrl() + " -ss 00:00:00 -vframes 1 " + tempImage;
        Timber.i("command: %s", command);

        // The command is split on single spaces, so each argument, the video URL and image path
        // included, must contain no spaces.
        String[] complexCommand = command.split(" ");
        VideoEditListener videoEditListener = new VideoEditListener() {
            @Override
            public void onDone(String creationTime) {
                Timber.i("Running onDone()...");
                Timber.i("creationTime: %s", creationTime);

                // A blank result leaves the item's date unchanged and skips the metric lookup, so
                // metricDataAvailable stays false and the metric toggle later reports no data.
                if (StringUtils.isNotBlank(creationTime)) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                        Date date = sdf.parse(creationTime);
                        long videoStartTime = date.getTime();
                        Timber.i("videoStartTime: %s", videoStartTime);

                        //set video start date/time
                        mVideoItem.setDatetime(videoStartTime);

                        Timber.i("FFMpeg -%s", creationTime + " " + videoStartTime);
                        // The pattern needs milliseconds and a trailing literal Z; any other shape
                        // throws ParseException and only the dialog is dismissed. The metric
                        // lookup runs after a successful parse because it needs the start time
                        // just stored.
                        DialogUtils.dismissProgressDialog();
                        //after getting video create time, check for strava data
                        initStravaData();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog();
                        Timber.i("FFMpeg error -%s", e.getLocalizedMessage());
                    }
                } else {
                    DialogUtils.dismissProgressDialog();
                }

                Timber.i("onDone() has finished");
            }

            @Override
            public void onProgress(String progress) {
                Timber.i("Running onProgress()...");
            }

            @Override
            public void onFailure(String error) {
                Timber.i("Running onFailure()...");
                Timber.i("error getting date");
                DialogUtils.dismissProgressDialog();
            }
        };
        VideoUtils.executeFFMpegCommand(complexCommand, videoEditListener);
    }

    /**
     * Prefers the measured view size; when either dimension is zero it keeps the item's width and
     * height. The centre is half of each, e.g. 1080 by 608 gives (540, 304), and init runs only
     * once that centre has a positive y.
     */
    private void initTramlineView() {
        Timber.i("Running initTramlineView()...");
        Timber.i("videoViewHeight: %s", videoViewHeight);
        Timber.i("videoViewWidth: %s", videoViewWidth);
        if (videoViewHeight > 0 && videoViewWidth > 0) {
            mVideoItem.setWidth(videoViewWidth);
            mVideoItem.setHeight(videoViewHeight);
        }
        mTramlineCover.setVideoWidth(mVideoItem.getWidth());
        mTramlineCover.setVideoHeight(mVideoItem.getHeight());
        mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
        if (mTramlineCover.getmCenterPoint().y > 0)
            mTramlineCover.init();
    }

    /**
     * Converts the clip start to seconds and asks DataHelper for the AvatarItem covering start to
     * start plus duration, passing the end time before the start time.
     */
    private void initStravaData() {
        Timber.i("Running initStravaData()...");
        long videoStartTime = mVideoItem.getDatetime() / 1000;
        Timber.i("videoStartTime: %s", videoStartTime);
        long videoEndTime = videoStartTime + mVideoItem.getDuration();
        Timber.i("videoEndTime: %s", videoEndTime);

        DataHelper dataHelper = DataHelper.getInstance();
        AvatarItem avatarItem = dataHelper.getAvatarItem(videoEndTime, videoStartTime);

        if (avatarItem != null) {
            StravaAPIUtils.setAvatarItem(avatarItem);
            mVideoItem.setAvatarItem(avatarItem);

            // The data start is stored in seconds and scaled to milliseconds. relativeAvatarTime
            // is clip start minus data start: data starting 30,000 ms before the clip gives
            // +30,000, and a negative value means the clip began first.
            long avatarStartTime = Long.parseLong(avatarItem.getDataStartTime()) * 1000;
            long relativeAvatarTime = (avatarStartTime - mVideoItem.getDatetime()) * -1;
            mVideoItem.setRelativeAvatarTime(relativeAvatarTime);

            metricDataAvailable = true;
            // Searches the downloaded map regions for one named after the item's video id. If one
            // exists and the coordinate string is present, the route map is built; if one exists
            // but the string is blank, the activity closes with a sync message; with no region
            // nothing is drawn.
            mapUtils.getDownloadedRegions(offlineRegions -> {

                //look for the downloaded offline region of this activity
                boolean isFoundData = false;
                OfflineRegion currentOfflineArea = null;

                for (OfflineRegion offlineRegion : offlineRegions) {
                    if (mapUtils.getRegionName(offlineRegion).equals(String.valueOf(avatarItem.getVideoId()))) {
                        currentOfflineArea = offlineRegion;
                        isFoundData = true;
                        break;
                    }
                }
                if (isFoundData && (currentOfflineArea != null)) {
                    if (StringUtils.isNotBlank(avatarItem.getLatlng()) && avatarItem.getLatlng() != null) {
                        initPathAndPoints(avatarItem.getLatlng());
                    } else {
                        //show no data if latlng is blank
                        Toast.makeText(this, getString(R.string.sync_again), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });

            // Builds the per-second metric map on a background thread, but only when the item
            // already holds an empty map; a null map is left as it is.
            AsyncTask.execute(() -> {
                if (mVideoItem.getAvatarMap() != null && mVideoItem.getAvatarMap().size() <= 0)
                    setAvatarData(mVideoItem.getAvatarItem());
            });

        } else {
            metricDataAvailable = false;
        }
    }

    private void initSeekbar() {
        Timber.i("Running initSeekbar()...");

        if (mVideoItem == null) {
            finish();
            Toast.makeText(VideoPreviewActivity.this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
        }
        // The bar stays hidden until its frame listener fires, and the visibility change is posted
        // with runOnUiThread so the callback can arrive on any thread.
        mVideoSeekBar.setCreateVideoFramesListener(progress -> runOnUiThread(() -> mVideoSeekBar.setVisibility(View.VISIBLE)));
        if (mVideoMaxValue != -1) {
            try {
                mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
                mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
                mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
            } catch (Exception ignored) {
            }
        }
        mVideoSeekBar.setNotifyWhileDragging(true);
        mVideoSeekBar.initVideoURL(mVideoItem.getUrl(), MainApplication.getInstance().getScreenWidth());

        // Moving the start handle seeks the player to the new start; otherwise, if the end handle
        // moved, it seeks to the new end, so the frame shown matches the handle being dragged.
        // Example: 5–20 changed to 8–20 seeks to 8.
        mVideoSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            int tmp = mVideoMinValue;
            int tmpMax = mVideoMaxValue;
            mVideoMinValue = minValue;
            mVideoMaxValue = maxValue;
            bar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
            if (tmp != mVideoMinValue) {
                mVideoView.setCurrentTime(mVideoMinValue);
            } else if (tmpMax != mVideoMaxValue) {
                mVideoView.setCurrentTime(mVideoMaxValue);
            }
            mVideoView.invalidate();
        });

        // updateSeekBar then replaces the range with one derived from the item.
        updateSeekBar();
    }

    /**
     * Called from initSeekbar and again from onGetVideoInfoComplete once the real duration is
     * known, so the range tracks the probed length.
     */
    private void updateSeekBar() {
        Timber.i("Running updateSeekBar()...");

        mVideoMaxValue = mVideoItem.getDuration();

        int seekBarStartTime = mVideoItem.getSeekBarStartTime();

        mVideoMinValue = seekBarStartTime;

        // if videoMaxValue is >= videoItem duration, then we can just set videoMinValue to 0 and videoMaxValue to videoItem duration
        if (mVideoMaxValue >= mVideoItem.getDuration()) {
            // With the maximum equal to the duration, the selection becomes the whole clip: a
            // duration of 45 gives 0 to 45.
            mVideoMinValue = 0;
            mVideoMaxValue = mVideoItem.getDuration();

        } else {

            int duration = mVideoMaxValue;
            int half = duration / 2;

            //check if seek bar is centered (accounting half offset)
            if (seekBarStartTime + half <= mVideoItem.getDuration()) {
                mVideoMinValue = seekBarStartTime - half;

                if (mVideoMinValue < 0) {
                    mVideoMinValue = 0;
                }
                mVideoMaxValue = mVideoMinValue + duration;

            } else {

                mVideoMinValue = mVideoItem.getDuration() - mVideoMaxValue;
                mVideoMaxValue = duration;

            }

        }

        // The bar's full range is 0 to the duration, and both handles are pushed so the text and
        // handles agree with the fields.
        mVideoSeekBar.setShowText(TimeUtils.timeToFormatString(mVideoMinValue) + " - " + TimeUtils.timeToFormatString(mVideoMaxValue));
        mVideoSeekBar.setRangeValues(0, mVideoItem.getDuration());
        mVideoSeekBar.setSelectedMinValue(mVideoMinValue);
        mVideoSeekBar.setSelectedMaxValue(mVideoMaxValue);
    }

    /**
     * Parses text such as [1.5, 2.5]||[3.5, 4.5]: spaces and brackets are removed and the rest
     * split on ||, giving 1.5,2.5 and 3.5,4.5. Each pair is latitude then longitude, while Point
     * takes longitude first. First and last entries become origin and destination; entries without
     * exactly two parts are skipped.
     */
    private void initPathAndPoints(String position) {
        Timber.i("Running initPathAndPoints()...");

        String[] list = position.replace(" ", "").replace("[", "").replace("]", "").split("\\|\\|");
        if (list.length > 0) {
            this.origin = getPosition(list[0].split(","));
            this.destination = getPosition(list[list.length - 1].split(","));

            // This local list shadows the positions field, which prepareMapData fills later with
            // per-second points.
            ArrayList<Point> positions = new ArrayList<>();
            for (String val : list) {
                String[] point = val.split(",");
                if (point.length == 2) {
                    double latitude = Double.parseDouble(point[0]);
                    double longitude = Double.parseDouble(point[1]);
                    positions.add(Point.fromLngLat(longitude, latitude));
                }
            }
            asyncMap(positions);
        }
    }

    /**
     * Returns the current origin when the pair does not have two parts, so a malformed first entry
     * leaves origin unchanged and a malformed last entry makes destination equal to origin.
     */
    private Point getPosition(String[] location) {
        Timber.i("Running getPosition()...");

        Point position = origin;
        if (location.length == 2) {
            double latitude = Double.parseDouble(location[0]);
            double longitude = Double.parseDouble(location[1]);
            position = Point.fromLngLat(longitude, latitude);
        }
        return position;
    }

    /**
     * Loads the map style, disables gestures, logo and attribution, eases to the centre of the
     * origin–destination bounds at zoom 13 over 2000 ms, marks both ends and draws the route.
     * After 5000 ms a cropped snapshot fills mapViewImage, which mapClicked shows.
     * mapDataAvailable is set as soon as this is scheduled, before the snapshot exists.
     */
    private void asyncMap(ArrayList<Point> positions) {
        Timber.i("Running asyncMap()...");

        mapView.getMapAsync(mapboxMap -> mapboxMap.setStyle(new Style.Builder()
                .fromUrl("mapbox://styles/callelia/ciyky30ku00162spothz36kl3"), style -> {
            // capturePerSecond reuses this map instance, so the map overlay path relies on this
            // style callback having run.
            VideoPreviewActivity.this.map = mapboxMap;
            mapboxMap.getUiSettings().setAttributionEnabled(false);
            mapboxMap.getUiSettings().setLogoEnabled(false);
            mapboxMap.getUiSettings().setAllGesturesEnabled(false);
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .include(new LatLng(origin.latitude(), origin.longitude()))
                    .include(new LatLng(destination.latitude(), destination.longitude()))
                    .build();

            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(latLngBounds.getCenter())
                            .zoom(13)
                            .build()),
                    2000);

            mapboxMap.addMarker(new MarkerOptions().position(new LatLng(origin.latitude(), origin.longitude())).title("Origin"));
            mapboxMap.addMarker(new MarkerOptions().position(new LatLng(destination.latitude(), destination.longitude())).title("Destination"));

            drawRoute(mapboxMap, positions);

            Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    mapboxMap.snapshot(snapshot -> {
                        Bitmap bm = MapImageUtils.getCroppedBitmap(snapshot);
                        mapViewImage.setImageBitmap(bm);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mapDataAvailable = false;
                }
            }, 5000);
            mapDataAvailable = true;
        }));
    }

    /**
     * Null points are skipped, so per-second gaps from prepareMapData do not break the line; the
     * rest become one polyline of width 3 in the fixed colour.
     */
    private void drawRoute(MapboxMap mapboxMap, ArrayList<Point> positions) {
        Timber.i("Running drawRoute()...");
        ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> mPositions = new ArrayList<>();

        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i) != null)
                mPositions.add(new com.mapbox.mapboxsdk.geometry.LatLng(positions.get(i).latitude(), positions.get(i).longitude()));
        }

        com.mapbox.mapboxsdk.geometry.LatLng[] mPoints = new com.mapbox.mapboxsdk.geometry.LatLng[mPositions.size()];
        mPoints = mPositions.toArray(mPoints);
        mapboxMap.addPolyline(new PolylineOptions()
                .add(mPoints)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    /**
     * Shows the metric view filled with zero values as a placeholder when on, and hides it when
     * off.
     */
    private void setStravaViewVisibility(boolean visibility) {
        Timber.i("Running setStravaViewVisibility()...");

        if (visibility) {
            //use temp avatar data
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
     * Last step before saving: with no overlay enabled it goes straight to VideoSaveActivity;
     * otherwise MakeOverlayTask is given the item, the tramline cover and the collected map
     * snapshots, and reports back through fileHandler.
     */
    private void prepareStravaData() {

        Timber.i("Running prepareStravaData()...");

        if (!mVideoItem.isTramlineOn() && !mVideoItem.isAvatarOn() && !mVideoItem.isMapOn()) {
            gotoSaveActivity();
        } else {
            MakeOverlayTask makeOverlayTask = new MakeOverlayTask(this, mVideoItem, mTramlineCover, mapBitmaps, new VideoEditListener() {
                @Override
                public void onDone(String savedPath) {
                    // Snapshots are released once the task is done, and message 0 resets the
                    // progress panel before moving on.
                    mapBitmaps.clear();
                    Message msg = fileHandler.obtainMessage();
                    msg.what = 0;
                    fileHandler.sendMessage(msg);
                    mBlurLayout.setVisibility(View.GONE);
                    mBlurCover.setVisibility(View.GONE);
                    mBlurBgImg.setVisibility(View.GONE);
                    gotoSaveActivity();
                }

                @Override
                public void onProgress(String progress) {
                    // Progress arrives as text and is sent as a Double, which fileHandler's case 5
                    // casts; blank progress is ignored.
                    if (StringUtils.isNotBlank(progress)) {
                        double progressValue = Double.parseDouble(progress);
                        Message msg = fileHandler.obtainMessage();
                        msg.what = 5;
                        msg.obj = progressValue;
                        fileHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(String message) {
                    mBlurLayout.setVisibility(View.GONE);
                    mBlurCover.setVisibility(View.GONE);
                    mBlurBgImg.setVisibility(View.GONE);
                    Toast.makeText(VideoPreviewActivity.this, getString(R.string.something_went_wrong) + " " + message, Toast.LENGTH_SHORT).show();
                }
            });
            makeOverlayTask.execute();
        }
    }

    /**
     * Stores the trim range, file size and selected metric keys on the item, then starts the
     * two-step fetch with a header request at offset 0.
     */
    private void cutVideo() {
        Timber.i("Running cutVideo()...");
        mVideoItem.setSubvideoStratTime(mVideoMinValue);
        mVideoItem.setSubvideoEndTime(mVideoMaxValue);
        mVideoItem.setSize(mVideoItem.getFileInfo().size);

        //set what needed for export video
        setAvatarItemMetrics(mVideoItem.getAvatarItem());

        // An end point of zero or less means no usable range; a message is shown and nothing is
        // downloaded.
        if (mVideoMaxValue > 0) {
            isReadingHeader = true;

            downloadCanceled = false;
            FileUtils.deleteCacheFile(FILE_TO_RECEIVED);

            //512kb size bytes, used to download data from video to extract header mandatory boxes
            long headerFileSize = 1024 * 512;

            //Fetch data with header size as we just need to fetch the first few bytes to parse moov atom box
            if (headerFileSize >= mVideoItem.getFileInfo().size) {
                // A 512 KiB (524,288 byte) header window is requested; for a file no larger than
                // that, e.g. 400,000 bytes, 32 KiB (32,768 bytes) is requested instead.
                headerFileSize = 1024 * 32;
            }

            downloadPartialFile(mVideoItem.getFileInfo().path, 0, headerFileSize);
        } else {
            Toast.makeText(this, getString(R.string.video_saving), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a JSON command naming the camera file, offset and size on a new thread, passing
     * partialVideoListener for the read callbacks. When rval and error are both 0 it shows the
     * download panel and reads from the socket on that same thread, choosing the reader by
     * isReadingHeader; any other result or exception is only printed.
     */
    private void downloadPartialFile(String filepath, long offset, long fetchSize) {
        Timber.i("Running downloadPartialFile()...");
        // Reset before each request so the header loop does not stop on a flag left from the
        // previous read.
        isDataRead = false;
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("msg_id", 1285);
            parameters.put("fetch_size", fetchSize);
            parameters.put("offset", offset);
            parameters.put("param", filepath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Thread sendCommand = new Thread(() -> {
            HashMap res = null;
            try {
                res = CameraCtrl.sendCommand(parameters.toString(), partialVideoListener);
                int rval = (Integer) res.get("rval");
                int errCode = (Integer) res.get("error");

                if (rval == 0 && errCode == 0) {

                    Message msg = fileHandler.obtainMessage();
                    msg.what = 1;
                    fileHandler.sendMessage(msg);

                    if (isReadingHeader) {
                        downloadHeader(fetchSize);
                    } else {
                        startDownloadWithCommand(fetchSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        sendCommand.start();
    }

    /**
     * Created on the thread that builds the activity and receives every update from download
     * threads and the overlay task. Codes: 0 resets and hides the panel, 1 shows downloading, 2 is
     * download percent as Float, 3 and 6 show saving, 4 is saving percent and 5 overlay percent as
     * Double. Values above 100 are clamped, a wrong obj type is caught, and messages are dropped
     * while finishing.
     */
    @SuppressLint("HandlerLeak")
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                if (!VideoPreviewActivity.this.isFinishing()) {
                    switch (msg.what) {
                        case 5:
                            double overlayProgress = (Double) msg.obj;
                            if (overlayProgress > 100) {
                                overlayProgress = 100;
                            }
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.preparing_overlays));
                            mBlurProgressBar.setProgress((int) overlayProgress);
                            // Example: 42.36 shows as 42.4 followed by the completed text, while
                            // the bar takes the truncated 42.
                            String overlayProgressText = String.format(Locale.getDefault(), "%.1f", overlayProgress) + "% " + getString(R.string.completed);
                            mBlurProgressPercentText.setText(overlayProgressText);
                            break;

                        case 1:
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.downloading));
                            break;

                        case 2:
                            float downloadProgress = (Float) msg.obj;
                            if (downloadProgress > 100) {
                                downloadProgress = 100;
                            }
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.downloading_video));
                            mBlurProgressBar.setProgress((int) downloadProgress);
                            String downloadProgressText = String.format(Locale.getDefault(), "%.1f", downloadProgress) + "% " + getString(R.string.completed);
                            mBlurProgressPercentText.setText(downloadProgressText);
                            break;

                        case 3:
                            Log.e("SAVING VIDEO ", "");
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.saving_video));
                            break;

                        case 4:
                            double progressValue = (Double) msg.obj;
                            if (progressValue > 100) {
                                progressValue = 100;
                            }
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.saving_video));
                            mBlurProgressBar.setProgress((int) progressValue);
                            String savingProgressText = String.format(Locale.getDefault(), "%.1f", progressValue) + "% " + getString(R.string.completed);
                            mBlurProgressPercentText.setText(savingProgressText);
                            break;

                        case 6:
                            mBlurLayout.setVisibility(View.VISIBLE);
                            showBlurImg();
                            mBlurStatus.setText(getString(R.string.saving_video));
                            break;

                        case 0:
                            mBlurProgressBar.setProgress(0);
                            mBlurProgressPercentText.setText("");
                            mBlurLayout.setVisibility(View.GONE);
                            mBlurCover.setVisibility(View.GONE);
                            mBlurBgImg.setVisibility(View.GONE);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by onFileReadComplete and checked by downloadHeader's loop, which stops reading once the
     * camera reports the read finished.
     */
    boolean isDataRead = false;

    /*
        Once the header has been read, fetch the trimmed part of the video
     */
    private PartialVideoListener partialVideoListener = new PartialVideoListener() {
        // In the header phase it parses the buffered bytes; a result of 1 lets
        // trimInfoWithStartTime build a header for the selected range and fill ranges with the
        // body's offset and size. With a header, the body request covers ranges[1] bytes from
        // ranges[0]; any other outcome goes to onFileReadFail. Outside the header phase it only
        // sets the flag.
        @Override
        public void onFileReadComplete() {
            Timber.i("Running onFileReadComplete()...");
            isDataRead = true;
            if (isReadingHeader) {
                System.out.println("Header reading complete!!!");

                int mRet;

                mRet = Mp4HelperUtility.processMp4HeaderData(myByteArray);
                long[] ranges = new long[2];

                if (mRet == 1) {
                    headerBytes = Mp4HelperUtility.trimInfoWithStartTime(mVideoMinValue, mVideoMaxValue, ranges);

                    Timber.d("Result: %s", mRet);

                    if (headerBytes != null) {
                        // Cleared before the next request so downloadPartialFile routes it to
                        // startDownloadWithCommand.
                        isReadingHeader = false;
                        downloadPartialFile(mVideoItem.getFileInfo().path, ranges[0], ranges[1]);
                        return;
                    }
                }
                onFileReadFail();
            }
        }

        // Resets the panel and closes any open stream and socket; after a user cancel it stops
        // there, otherwise it shows an error and closes the activity. The toast goes through
        // runOnUiThread so this works from any thread.
        @Override
        public void onFileReadFail() {
            Timber.i("Running onFileReadFail()...");
            Message msg = fileHandler.obtainMessage();
            msg.what = 0;
            fileHandler.sendMessage(msg);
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

            if (downloadCanceled) return;

            runOnUiThread(() -> Toast.makeText(VideoPreviewActivity.this, getString(R.string.error_reading), Toast.LENGTH_LONG).show());
            finish();
        }
    };

    /*
        This runs if we are only getting the header of the file
    */
    private void downloadHeader(long headerBytesSize) {
        // Fills myByteArray with up to headerBytesSize bytes. The loop ends at end of stream, when
        // isDataRead is set, or when the buffer is full; e.g. a 32,768-byte request returning
        // 20,000 then 12,768 bytes stops with current at 32,768. The socket is closed afterwards,
        // and parsing waits for onFileReadComplete.
        Timber.i("Running downloadHeader()...");
        int bytesRead = 0;

        //Byte array to temporarily hold the data
        myByteArray = new byte[(int) headerBytesSize];
        try {
            socket = new Socket(SERVER, SOCKET_PORT);
            System.out.println("Connecting...");

            is = socket.getInputStream();
            bytesRead = is.read(myByteArray, 0, myByteArray.length);
            current = bytesRead;

            do {
                if (bytesRead <= -1 || isDataRead || current >= (int) headerBytesSize) {
                    Timber.d("Header Bytes Read = %s", current);
                    break;
                }
                // Each read continues at offset current, so chunks append in order and never run
                // past the end of the buffer.
                bytesRead = is.read(myByteArray, current, (myByteArray.length - current));
                if (bytesRead >= 0) {
                    current += bytesRead;
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                Timber.d("Close Header Socket");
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
     * Held as a field so cancelDownload and onFileReadFail can close the file while
     * startDownloadWithCommand is writing it.
     */
    FileOutputStream fileOutputStream = null;

    /**
     * Writes headerBytes first, then streams the body into FILE_TO_RECEIVED, reporting percent as
     * body bytes received divided by max times 100 through message 2; 250,000 of 1,000,000 reports
     * 25.0. The loop ends at end of stream or at 100 percent. The header bytes are not counted in
     * current.
     */
    private void startDownloadWithCommand(long max) {
        Timber.i("Running startDownloadWithCommand()...");
        float percentage = 0;
        int bytesRead = 0;

        //Byte array to temporarily hold the data
        byte[] myByteArray = new byte[65356];
        try {
            socket = new Socket(SERVER, SOCKET_PORT);
            System.out.println("Connecting...");

            is = socket.getInputStream();
            bytesRead = is.read(myByteArray);
            current = bytesRead;

            fileOutputStream = new FileOutputStream(FILE_TO_RECEIVED);
            fileOutputStream.write(headerBytes);

            fileOutputStream.write(myByteArray, 0, bytesRead);
            do {
                if (bytesRead <= -1 || percentage >= 100) {
                    Timber.d("File contents read = %s", current);
                    break;
                }
                bytesRead = is.read(myByteArray);
                if (bytesRead >= 0) {
                    current += bytesRead;
                }
                if (bytesRead > 0) {
                    fileOutputStream.write(myByteArray, 0, bytesRead);
                }
                percentage = (current * 1.0f / max);
                percentage *= 100;
                Message msgObj = fileHandler.obtainMessage();
                msgObj.what = 2;
                msgObj.obj = percentage;
                fileHandler.sendMessage(msgObj);
            } while (true);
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

        // Message 3 shows the saving state before the result is checked.
        Message msg = fileHandler.obtainMessage();
        msg.what = 3;
        fileHandler.sendMessage(msg);
        File file = new File(FILE_TO_RECEIVED);
        // Success needs the file and a body count exactly equal to max; otherwise the panel resets
        // and the partial file is deleted.
        if (file.exists() && (current == max)) {
            // The item now points at the trimmed local file, keeping the camera URL as its HD
            // path, before prepareMapData reads the new URL.
            mVideoItem.setFileName(FILE_TO_RECEIVED_NAME);
            mVideoItem.setHdVideoPath(mVideoItem.getUrl());
            mVideoItem.setUrl(FILE_TO_RECEIVED);

            prepareMapData();
        } else {
            Message message = fileHandler.obtainMessage();
            message.what = 0;
            fileHandler.sendMessage(message);
            file.delete();
        }
    }

    /**
     * Closing the socket makes a blocked socket read on a download thread throw, ending that
     * thread's loop; running FFmpeg work is cancelled as well. downloadCanceled keeps the failure
     * callback quiet, and the partial file and cached watermark images are deleted.
     */
    private void cancelDownload() {
        Timber.i("Running cancelDownload()...");
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
                fileOutputStream = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            FFmpeg.cancel();

            Message msg = fileHandler.obtainMessage();
            msg.what = 0;
            fileHandler.sendMessage(msg);

            File file = new File(FILE_TO_RECEIVED);
            boolean isDeleted = file.delete();
            downloadCanceled = true;
            Timber.d("Cancelled success = %s", isDeleted);

            FileUtils.deleteCachedWaterMarkImages();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the map overlay on and coordinates present, reads the trimmed file's duration, builds
     * one position per whole second and starts capturePerSecond at 0; without coordinates it turns
     * the map overlay off. Every other path goes straight to prepareStravaData.
     */
    private void prepareMapData() {
        Timber.i("Running prepareMapData()...");
        if (mVideoItem.isMapOn()) {
            if (StringUtils.isNotBlank(mVideoItem.getAvatarItem().getLatlng())) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.parse(mVideoItem.getUrl()));

                String videoDuration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The duration is in milliseconds and truncated to whole seconds: 12,500 gives 12
                // positions and 12 snapshots.
                secs = Long.parseLong(videoDuration) / 1000;

                // The lookup start adds the trim start to relativeAvatarTime in whole seconds: a
                // trim start of 10 and an offset of 30,000 ms gives 40, so seconds 40, 41 and on
                // are looked up.
                long videoStartTimeinMilis = mVideoItem.getSubvideoStratTime() + ((int) (mVideoItem.getRelativeAvatarTime() / 1000));

                positions.clear();
                ArrayList<String> keyList = new ArrayList<>(mVideoItem.getAvatarMap().keySet());

                for (int i = 0; i < secs; i++) {
                    Point position = null;
                    String point = VideoUtils.getMapPosition(i + videoStartTimeinMilis, keyList, mVideoItem.getAvatarMap());
                    // A missing or malformed point is stored as null so each list index still
                    // equals its second.
                    if (point != null) {
                        String[] location = point.split(",");
                        if (location.length == 2) {
                            double latitude = Double.parseDouble(location[0]);
                            double longitude = Double.parseDouble(location[1]);
                            position = Point.fromLngLat(longitude, latitude);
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

    //read for each second in mp4
    private void capturePerSecond(int second) {

        // Runs on the UI thread because it moves the map. For each second it clears the map, marks
        // and centres on that second's point at zoom 13 and redraws the route, or centres on the
        // origin when the point is null; 300 ms later takeSnapshot captures it. Each snapshot
        // callback starts the next second, so one capture runs at a time, and reaching secs moves
        // on to prepareStravaData.
        Timber.i("Running capturePerSecond()...");

        runOnUiThread(() -> {
            if (second < secs) {
                Point point = positions.get(second);
                // Clearing removes the previous marker and route so each snapshot shows only the
                // current second's marker.
                map.clear();
                if (point != null) {
                    map.addMarker(new MarkerOptions().position(new LatLng(point.latitude(), point.longitude())).title("Origin"));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.latitude(), point.longitude()), 13));
                    drawRoute(map, positions);
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(origin.latitude(), origin.longitude()), 13));
                }
                Handler handler = new Handler();
                handler.postDelayed(() -> takeSnapshot(second), 300);
            } else {
                prepareStravaData();
            }
        });
    }

    /**
     * Appends the cropped snapshot to mapBitmaps before requesting the next second, so bitmap
     * order follows the seconds.
     */
    private void takeSnapshot(int second) {
        Timber.i("Running takeSnapshot()...");

        try {
            map.snapshot(snapshot -> {
                Bitmap bm = MapImageUtils.getCroppedBitmap(snapshot);
                mapBitmaps.add(bm);
                capturePerSecond(second + 1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the item's metric list from the strava_metrics_key array, in that order, keeping
     * each key whose preference is enabled; a null item is ignored.
     */
    private void setAvatarItemMetrics(AvatarItem avatarItem) {
        Timber.i("Running setAvatarItemMetrics()...");

        if (avatarItem == null) return;

        if (avatarItem.getMetricsList() != null)
            avatarItem.getMetricsList().clear();

        String[] metricsKey = getResources().getStringArray(R.array.strava_metrics_key);
        for (String aMetricsKey : metricsKey) {
            if (mMainSharedPreference.getStravaMetric(aMetricsKey)) {
                avatarItem.getMetricsList().add(aMetricsKey);
            }
        }
    }

    /**
     * Splits each metric string on || and builds one AvatarData per time entry, with values null
     * and bars at metric_bar0 unless that metric has data. Each non-empty metric array is read at
     * the time index, so it must have at least as many entries as the time array. Keys are the
     * time cut to a whole number: 12.7 becomes 12.
     */
    private void setAvatarData(AvatarItem avatarItem) {
        Timber.i("Running setAvatarData()...");

        if (avatarItem == null) return;

        if (StringUtils.isBlank(avatarItem.getTime())) return;

        int avatarId = 0;
        LinkedHashMap<String, AvatarData> avatarMapTemp = new LinkedHashMap<>();

        String[] heartrate = splitToArray(avatarItem.getHeartrate());
        String[] watts = splitToArray(avatarItem.getWatts());
        String[] velocity = splitToArray(avatarItem.getVelocitySmooth());
        String[] altitude = splitToArray(avatarItem.getAltitude());
        String[] gradient = splitToArray(avatarItem.getGradeSmooth());
        String[] cadence = splitToArray(avatarItem.getCadence());
        String[] latlng = splitToArray(avatarItem.getLatlng());
        String[] time = splitToArray(avatarItem.getTime());

        if (time != null) {
            for (int index = 0; index < time.length; index++) {
                AvatarData avatarData = new AvatarData();
                avatarData.setAvatarId(++avatarId);
                avatarData.setTime(time[index]);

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

                if (heartrate != null && heartrate.length > 0) {
                    avatarData.setHeartrate(heartrate[index]);
                }
                if (watts != null && watts.length > 0) {
                    avatarData.setWatts(watts[index]);
                }
                if (velocity != null && velocity.length > 0) {
                    avatarData.setVelocitySmooth(velocity[index]);
                }
                if (altitude != null && altitude.length > 0) {
                    avatarData.setAltitude(altitude[index]);
                }
                if (gradient != null && gradient.length > 0) {
                    avatarData.setGradeSmooth(gradient[index]);
                }
                if (cadence != null && cadence.length > 0) {
                    avatarData.setCadence(cadence[index]);
                }
                if (latlng != null && latlng.length > 0) {
                    avatarData.setLatlng(latlng[index]);
                }
                // When two times cut to the same key, the later entry replaces the value while the
                // LinkedHashMap keeps that key's first position.
                avatarMapTemp.put(Long.toString((int) Float.parseFloat(time[index])), avatarData);
            }
        }
        mVideoItem.setAvatarMap(avatarMapTemp);
    }

    /**
     * Returns null for blank input, which setAvatarData treats as no data for that metric.
     */
    private String[] splitToArray(String data) {
        String[] result = null;
        if (StringUtils.isNotBlank(data)) {
            result = data.split("\\|\\|");
        }
        return result;
    }

    /**
     * Finishes after starting the save screen, so going back from it skips this preview.
     */
    private void gotoSaveActivity() {
        Timber.i("Running gotoSaveActivity()...");
        Intent intent = new Intent(VideoPreviewActivity.this, VideoSaveActivity.class);
        intent.putExtra("fromCEEdit", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Timber.i("Running onClick()...");

        switch (v.getId()) {
            case R.id.preview_next:

                FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.PreviewNext.name());

                // Clips of 3 or more need a selection of at least 3: with duration 60, a selection
                // of 10 to 11 (width 1) is rejected. Shorter clips pass with any selection.
                if ((mVideoItem.getDuration() >= 3) && (mVideoMaxValue - mVideoMinValue < 3)) {
                    Toast.makeText(this, getString(R.string.select_atleast_three), Toast.LENGTH_LONG).show();
                } else {
                    if (mVideoView.isPlaying())
                        mVideoView.pause();
                    cutVideo();
                }
                break;
            // The close icon and the button on the progress panel both cancel the running download
            // or FFmpeg work.
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelDownload();
                break;
        }
    }

    /**
     * Shows the tooltip for the tapped info icon over the blurred background; an unmatched view
     * falls back to the Alarm tooltip.
     */
    public void onPreviewClick(View v) {
        Timber.i("Running onPreviewClick()...");

        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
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

    /**
     * Hides the tooltip together with the blur that onPreviewClick showed.
     */
    @Override
    public void onCloseClick() {
        Timber.i("Running onCloseClick()...");
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg.setVisibility(View.GONE);
        mTooltipView.setVisibility(View.GONE);
    }

    /**
     * After any toggle change the preview hint is updated. A setChecked call inside the handlers
     * re-enters this method with the new state, so rejecting a toggle also runs its off branch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Timber.i("Running onCheckedChanged()...");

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
     * Returning true consumes the long press, so settings open without the button also toggling.
     */
    @Override
    public boolean onLongClick(View v) {
        Timber.i("Running onLongClick()...");

        switch (v.getId()) {
            case R.id.preview_strava_toggle:
                ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
                break;
            case R.id.preview_tramline_toggle:
                ActivityUtils.navigateToActivity(this, SettingTramlineActivity.class);
                break;
        }
        return true;
    }

    private void checkStravaPreview() {
        Timber.i("Running checkStravaPreview()...");
        if (mStravaToggle.isChecked() || mMapToggle.isChecked()) {
            mPreviewText.setVisibility(View.VISIBLE);
        } else {
            mPreviewText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turning on needs a stored token: without one the toggle is reset and a not-synced dialog
     * shown; with one, the metric overlay is enabled only when metricDataAvailable, otherwise a
     * no-data message appears and the toggle resets. isStravaDetected follows the outcome and
     * gates mapClicked.
     */
    private void stravaClicked() {
        Timber.i("Running stravaClicked()...");
        if (mStravaToggle.isChecked()) {
            mStravaInfo.setImageResource(R.drawable.ico_info_white_wpadding);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_white);
            if (StringUtils.isBlank(mMainSharedPreference.getStravaToken())) {
                mStravaToggle.setChecked(false);
                mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
                DialogUtils.showDialog(this, getString(R.string.strava_not_sync_title), getString(R.string.strava_not_sync_msg));
            } else {
                if (metricDataAvailable) {
                    isStravaDetected = true;
                    mMapToggle.setBackgroundResource(R.drawable.round_rect_default);
                    mVideoItem.setAvatarOn(true);
                    setStravaViewVisibility(true);
                } else {
                    isStravaDetected = false;
                    noStravaDataAvailable(true);
                    mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
                    mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
                }
            }
        } else {
            isStravaDetected = false;
            noStravaDataAvailable(false);
            mStravaInfo.setImageResource(R.drawable.ico_info_gray_bg);
            mStravaImg.setImageResource(R.drawable.ico_strava_edit_gray);
        }
    }

    /**
     * Styles the map toggle by whether the metric overlay is active; called once the video info
     * arrives.
     */
    private void checkMapState() {
        Timber.i("Running checkMapState()...");
        if (!isStravaDetected)
            mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);
        else
            mMapToggle.setBackgroundResource(R.drawable.round_rect_default);
    }

    /**
     * Unchecking re-enters onCheckedChanged if the toggle was on; the item flag and metric view
     * are cleared either way.
     */
    private void noStravaDataAvailable(boolean showToast) {
        Timber.i("Running noStravaDataAvailable()...");
        if (showToast)
            Toast.makeText(this, getString(R.string.no_strava_data), Toast.LENGTH_SHORT).show();
        mStravaToggle.setChecked(false);
        mVideoItem.setAvatarOn(false);
        mStravaCover.hideMetricView();
    }

    /**
     * The tramline overlay needs no data check; the item flag and cover visibility follow the
     * toggle directly.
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
     * The map overlay needs the metric overlay active first; otherwise the toggle is restyled and
     * a message shown. When turned on it also needs a token and mapDataAvailable, and then shows
     * the route snapshot in mapViewImage.
     */
    private void mapClicked() {
        Timber.i("Running mapClicked()...");
        if (isStravaDetected) {
            if (mMapToggle.isChecked()) {
                mMapInfo.setImageResource(R.drawable.ico_info_white_wpadding);
                mMapImg.setImageResource(R.drawable.ico_map_edit_white);
                if (StringUtils.isBlank(mMainSharedPreference.getStravaToken())) {
                    mMapToggle.setChecked(false);
                    mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                    mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
                    DialogUtils.showDialog(this, getString(R.string.strava_not_sync_title), getString(R.string.strava_not_sync_msg));
                } else {
                    if (mapDataAvailable) {
                        mVideoItem.setMapOn(true);
                        mapViewImage.setVisibility(View.VISIBLE);
                    } else {
                        noMapDataAvailable(true);
                        mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                        mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
                    }
                }
            } else {
                mMapInfo.setImageResource(R.drawable.ico_info_gray_bg);
                mMapImg.setImageResource(R.drawable.ico_map_edit_gray);
                noMapDataAvailable(false);
            }
        } else {
            mMapToggle.setBackgroundResource(R.drawable.round_rect_whitetrans);
            Toast.makeText(this, getString(R.string.dialog_no_strava_detected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unchecks the toggle, clears the map flag and hides the route snapshot.
     */
    private void noMapDataAvailable(boolean showToast) {
        Timber.i("Running noMapDataAvailable()...");
        if (showToast)
            Toast.makeText(this, getString(R.string.no_map_data), Toast.LENGTH_SHORT).show();
        mMapToggle.setChecked(false);
        mVideoItem.setMapOn(false);
        mapViewImage.setVisibility(View.GONE);
    }

    /**
     * A null result closes the activity. Otherwise size, resolution, duration, frame rate, name
     * and file size are copied from the probed item and the seek bar is recomputed with the real
     * duration. The tramline centre is set only while its y is still 0; a 1920 by 1080 video gives
     * (960, 540).
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        Timber.i("Running onGetVideoInfoComplete()...");

        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.could_not_open), Toast.LENGTH_LONG).show();
            DialogUtils.dismissProgressDialog();
            finish();
            return;
        }

        mVideoItem.setWidth(videoItem.getWidth());
        mVideoItem.setHeight(videoItem.getHeight());
        mVideoItem.setResolution(videoItem.getResolution());
        mVideoItem.setRealWidth(videoItem.getRealWidth());
        mVideoItem.setRealHeight(videoItem.getRealHeight());
        mVideoItem.setDuration(videoItem.getDuration());
        mVideoItem.setFrameRate(videoItem.getFrameRate());
        mVideoItem.setFileName(videoItem.getFileName());
        mVideoItem.setSize(videoItem.getSize());

        int seekBarStartTime = mVideoItem.getSeekBarStartTime();

        mVideoItem.setSeekBarStartTime(seekBarStartTime);

        updateSeekBar();
        if (mTramlineCover.getmCenterPoint() != null && mTramlineCover.getmCenterPoint().y == 0) {
            mTramlineCover.setVideoWidth(mVideoItem.getWidth());
            mTramlineCover.setVideoHeight(mVideoItem.getHeight());
            mTramlineCover.setCenterPoint(mVideoItem.getWidth() / 2, mVideoItem.getHeight() / 2);
        }
        checkMapState();
    }

    /**
     * Shows the blur cover and background together only when the background is hidden, so repeated
     * progress messages leave visibility alone.
     */
    private void showBlurImg() {
        Timber.i("Running showBlurImg()...");
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }
}
