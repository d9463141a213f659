/*
 * A video widget that plays one file through a MediaPlayer drawing into a SurfaceView, with an
 * overlay controller holding play and pause buttons, a percentage seek bar and elapsed and total
 * time labels. setVideoPath builds a fresh idle player and its prepared and completion listeners.
 * play() then sets the data source, prepares synchronously and starts, and pauseVideo toggles
 * pause and resume. Three runnables share one Handler: one refreshes the controller each second,
 * one reports playing progress each second, and one hides the controller after a timeout. stop(),
 * also run when the surface is destroyed, releases the player and cancels all three, and
 * surfaceCreated rebuilds a player from the saved path.
 */
package com.callelia.cycliqplus2.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.tasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.video.VideoPlayActivity;

import java.util.Formatter;
import java.util.Locale;

import timber.log.Timber;

public class VideoPlayerView extends RelativeLayout implements View.OnClickListener, SurfaceHolder.Callback, GetVideoFirstFrameTask.GetFirstFrameListener {

    private static final String TAG = "VideoPlayerView";
    /**
     * Milliseconds the controller stays visible before mHideRunnable hides it.
     */
    private static final int DEFAULT_SHOW_TIME = 5000;
    private int mWidth;
    private int mHeight;
    /**
     * Set only by the prepared listener; until then setCurrentTime buffers its argument in
     * initialTime instead of seeking.
     */
    private boolean isPrepared = false;
    /**
     * Start position in seconds, applied by the prepared listener once the player is ready.
     */
    private int initialTime = 0;

    private SurfaceView mSurfaceView;
    private MediaPlayer mPlayer;
    private ImageButton mBtnPlay;
    private ImageButton mBtnPause;
    private TextView mTxtCurrentTime;
    private TextView mTxtTotalTime;
    private SeekBar mSeekBar;
    private RelativeLayout mLayoutController;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private SurfaceHolder surfaceHolder;

    private boolean mControllerIsShowing;
    private boolean mIsDragging;
    /**
     * Media length in milliseconds, 0 until prepared; updateProgress leaves the seek bar alone
     * while it is 0, avoiding a division by zero.
     */
    private int mDuration;
    /**
     * Created on the constructing thread, so every runnable below runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private String mVideoPath;
    private int mCurrentTime = 0;
    private Activity parentActivity;
    private OnVideoProgressChangedListener mOnVideoProgressChangedListener;

    /**
     * While playing, refreshes the controller and reports whole seconds to the listener, for
     * example 12345 ms reported as 12, then reposts itself one second later. Once playback stops
     * it drops itself, so resuming has to post it again.
     */
    Runnable mVideoProgressChangeRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.d("mVideoProgressChangeRunnable run");
            if (mPlayer != null && mPlayer.isPlaying()) {
                int position = updateProgress();
                Timber.d("position: %s", position);
                if (mOnVideoProgressChangedListener != null) {
                    mOnVideoProgressChangedListener.onVideoProgressChanged(position/1000);
                }
                mHandler.postDelayed(this, 1000);
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Refreshes the seek bar and elapsed label once per second while the controller is meant to be
     * visible.
     */
    Runnable mShowRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.d("mShowRunnable run");
            updateProgress();
            // Repeats until removed by mHideRunnable, a drag start, pauseVideo's resume branch or
            // stop(), and ends once the player has been released.
            if (mPlayer != null) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Hides the controller and ends the refresh loop.
     */
    Runnable mHideRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.d("mHideRunnable hide controller");
            mHandler.removeCallbacks(mShowRunnable);
            mLayoutController.setVisibility(GONE);
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    Timber.d("pause button set to gone");
                    mBtnPause.setVisibility(GONE);
                } else {
                    Timber.d("pause button set to visible");
                    // While paused, the pause button stays as a tap target showing the play icon,
                    // except before first playback when the play button is still the visible
                    // control.
                    if(mBtnPlay.getVisibility() != VISIBLE) {
                        mBtnPause.setVisibility(VISIBLE);
                    }
                }
            }
            mControllerIsShowing = false;
        }
    };

    /**
     * The seek bar runs from 0 to 100, read as a percentage of mDuration.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            // A hidden controller is shown with a one-hour timeout so it cannot vanish mid-drag;
            // if it is already showing, showController returns early and the pending hide stays.
            // mIsDragging stops updateProgress from moving the thumb under the finger.
            showController(60*60*1000);
            mIsDragging = true;
            mHandler.removeCallbacks(mShowRunnable);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            Timber.d("onProgressChanged entry");
            if (mPlayer == null) {
                return;
            }

            // Example: progress 50 with mDuration 90000 gives percent 0.5 and newposition 45000
            // ms.
            float percent = progress * 1.0f / 100;
            long newposition = (long) (mDuration * percent);
            Timber.d("newPosition: " + newposition +" fromuser:" +fromuser +" mDuration:" +mDuration  );
            // Programmatic changes come from updateProgress, which sets 100 only once the position
            // has reached mDuration.
            if (!fromuser) {
                // Programmatic changes only stop playback once the end is reached.
                if(newposition >= mDuration){
                    stop();
                }
                return;
            }

            if (newposition > mDuration) {
                newposition = mDuration;
                if(mPlayer.isPlaying()){
                    stop();
                }
            }
            Timber.d("seek to");
            // Seeks live while dragging, so the picture follows the thumb.
            mPlayer.seekTo((int) newposition);
            if (mTxtCurrentTime != null){
                Timber.d("set current time");
                mTxtCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        // Ends the drag freeze and restarts the one-second refresh from the actual position.
        public void onStopTrackingTouch(SeekBar bar) {
            mIsDragging = false;
            updateProgress();
            mHandler.post(mShowRunnable);
        }
    };
    private boolean fromHighlight = false;
    /**
     * Milliseconds; used only for the total-time label, while seeking still uses mDuration.
     */
    private int highlightDuration;

    public VideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * Shows the controller for the default five seconds.
     */
    public void showController() {
        showController(DEFAULT_SHOW_TIME);
    }

    /**
     * Inflates the player layout without a parent and adds it as this layout's child, then wires
     * its controls.
     */
    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.layout_video_player, null);
        addView(root);
        initControllerView(root);
    }

    private void initControllerView(View root) {
        mBtnPlay = (ImageButton) root.findViewById(R.id.btnPlay);
        mBtnPlay.setOnClickListener(this);
        mBtnPause = (ImageButton) root.findViewById(R.id.btnPause);
        mBtnPause.setOnClickListener(this);
        mTxtCurrentTime = (TextView) root.findViewById(R.id.txtCurrentTime);
        mTxtTotalTime = (TextView) root.findViewById(R.id.txtTotalTime);
        mSeekBar = (SeekBar) root.findViewById(R.id.seekBarController);
        // A maximum of 100 makes every progress value a percentage.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mSurfaceView = (SurfaceView) root.findViewById(R.id.videoSurface);
        mSurfaceView.setZOrderMediaOverlay(false);
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        surfaceHolder =  mSurfaceView.getHolder();
        // This view receives the surface callbacks, which attach or rebuild the player as the
        // surface comes and goes.
        surfaceHolder.addCallback(this);
        mSurfaceView.setOnClickListener(this);
        mLayoutController = (RelativeLayout) root.findViewById(R.id.layoutController);
        mLayoutController.setVisibility(GONE);
        mFormatBuilder = new StringBuilder();
        // mFormatter appends into mFormatBuilder; stringForTime empties the builder before each
        // use so the pair can be reused.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }


    /**
     * Converts the given seconds to milliseconds. The flag is never reset, so every later prepare
     * shows this length as the total.
     */
    public void updateFromHighlight(int highlightDuration){
        fromHighlight = true;
        this.highlightDuration = highlightDuration*1000;

    }

    /**
     * Replaces any current player with a new idle one and resets state and controls; the data
     * source is set later by play(). With showFirstFrame, a task fetches the first frame in the
     * background and returns it through onGetFirstFrameComplete.
     */
    public void setVideoPath(String videoPath, boolean showFirstFrame){
        mVideoPath = videoPath;

        if (showFirstFrame){
            GetVideoFirstFrameTask bitmapTask = new GetVideoFirstFrameTask(mVideoPath, this);
            bitmapTask.execute();
            if(mSurfaceView != null){
                mSurfaceView.setBackgroundColor(0);
            }
        }

        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        isPrepared = false;
        mCurrentTime = 0;
        mDuration = 0;
        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnPause.setVisibility(View.GONE);
        mLayoutController.setVisibility(GONE);
        // Reattaches the seek listener, since stop() detaches it.
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);

        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Once prepared, applies the buffered start time, attaches the surface and fills the
            // labels. Example: initialTime 30 seeks to 30000 ms and shows "00:30".
            mPlayer.setOnPreparedListener((mp) -> {
                isPrepared = true;
                setCurrentTime(initialTime);
                try {
                    mPlayer.setDisplay(mSurfaceView.getHolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.d("onPrepared entry");
                setCurrentTime(initialTime);
                setDuration(mPlayer.getDuration());
                mTxtCurrentTime.setText(stringForTime(initialTime * 1000));
                // A highlight shows its own length as the total instead of the media's.
                if (fromHighlight) {
                    mTxtTotalTime.setText(stringForTime(highlightDuration));
                }
                else {
                    mTxtTotalTime.setText(stringForTime(mDuration));
                }
                showController(DEFAULT_SHOW_TIME);

            });

            //监听是否播放完毕
            mPlayer.setOnCompletionListener((mp) -> {
                Timber.d("onCompletion entry");
                // Rewinds to 1 ms and shows the pause button with the play icon, so a tap resumes
                // through pauseVideo's start branch. In VideoPlayActivity the screen returns to
                // portrait.
                mPlayer.seekTo(1);
                mBtnPause.setVisibility(VISIBLE);
                mBtnPause.setImageResource(R.drawable.ico_play);
                if (mTxtCurrentTime != null) {
                    mTxtCurrentTime.setText(stringForTime(0));
                }
                if (getParentActivity() != null && getParentActivity() instanceof VideoPlayActivity) {
                    getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback, then 200 ms later pauseVideo toggles it to paused. This leaves an early
     * frame on screen, and the play icon shows when playback had started.
     */
    public void prepare() {
        playVideo();
        postDelayed(() -> {
            pauseVideo();
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Tapping the surface only shows a hidden controller; it never hides one.
        switch (v.getId()) {
            case R.id.btnPlay:
                playVideo();
                break;
            case R.id.btnPause:
                pauseVideo();
                break;
            case R.id.videoSurface:
                Timber.d("onclick video surface");
                if(!mControllerIsShowing){
                    showController(DEFAULT_SHOW_TIME);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns early when play() failed and the player is not playing, which leaves the play button
     * visible.
     */
    public void playVideo(){
        Timber.d("onclick play ");
        if(mPlayer == null){
            return;
        }
        play();
        if (!mPlayer.isPlaying()) {
            return;
        }
        mBtnPlay.setVisibility(View.GONE);
        mBtnPause.setVisibility(View.VISIBLE);
        mBtnPause.setImageResource(R.drawable.ico_pause);
        // Playback starts from the beginning, so the elapsed label resets to zero.
        mTxtCurrentTime.setText(stringForTime(0));
    }

    /**
     * Toggles by player state. Pausing keeps the controller refresh loop running and cancels
     * progress reporting; resuming does the reverse and shows the controller again.
     */
    public void pauseVideo(){
        Timber.d("onclick pause ");
        if(mPlayer == null){
            return;
        }

        if (mPlayer.isPlaying()) {
            Timber.d("onclick to pause");
            pause();
            mBtnPause.setImageResource(R.drawable.ico_play);
            mHandler.post(mShowRunnable);
            mHandler.removeCallbacks(mVideoProgressChangeRunnable);
        } else {
            Timber.d("onclick to play");
            start();
            mBtnPause.setImageResource(R.drawable.ico_pause);
            mHandler.removeCallbacks(mShowRunnable);
            mHandler.post(mVideoProgressChangeRunnable);
            showController(DEFAULT_SHOW_TIME);
        }
    }

    public boolean isControllerShowing(){
        return mControllerIsShowing;
    }

    /**
     * Acts only when the controller is hidden, so calling it while shown does not extend the
     * timeout. A timeout of 0 posts no hide. With no player it shows the layout but returns before
     * setting mControllerIsShowing, so a later call runs again.
     */
    public void showController(int timeout) {
        Timber.d("showController: " + mControllerIsShowing);

        if (!mControllerIsShowing) {
            mLayoutController.setVisibility(View.VISIBLE);
            if(mBtnPlay.getVisibility() != VISIBLE){
                mBtnPause.setVisibility(VISIBLE);
            }
            if(mPlayer == null){
                return;
            }
            if (mPlayer.isPlaying()) {
                Timber.d("isPlaying");
                mHandler.removeCallbacks(mShowRunnable);
                mHandler.post(mShowRunnable);

            } else {
                mHandler.removeCallbacks(mShowRunnable);
            }
            mControllerIsShowing = true;

            if (timeout != 0) {
                mHandler.removeCallbacks(mHideRunnable);
                mHandler.postDelayed(mHideRunnable, timeout);
            }
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s and "1:02:05"; 65000 ms gives "01:05" with no hour field.
     * It shares one builder, so it is meant for a single thread.
     */
    private String stringForTime(int position) {
        int totalSeconds = position / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        String result;

        if (hours > 0) {
            result = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            result = mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
        Timber.d("stringForTime: " +result);
        return result;
    }

    /**
     * Returns 0 while dragging or with no player. Example: position 45000 and mDuration 90000 set
     * progress 50. setProgress here reaches onProgressChanged with fromuser false.
     */
    private int updateProgress(){
        Timber.d("updateProgress entry");
        int position = 0;
        if(mPlayer != null && !mIsDragging){
            position = mPlayer.getCurrentPosition();
            Timber.d("updateProgress position: %s", position);
            if(mSeekBar != null && mDuration > 0){
                mSeekBar.setProgress((int)( position * 1.0f/mDuration *100));
            }
            if (mTxtCurrentTime != null){
                Timber.d("updateProgress position: %s", position);
                mTxtCurrentTime.setText(stringForTime(position));
            }
        }
        return position;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    //**********************************************************************************************
    //
    // Video controls
    //
    //**********************************************************************************************
    public void play() {
        // In VideoPlayActivity a portrait screen is switched to landscape, and the window is kept
        // awake while playing.
        Timber.tag(TAG).v("video path = %s", mVideoPath);
        if (getParentActivity() != null && getParentActivity() instanceof VideoPlayActivity && getParentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Activity activity = getParentActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            mSurfaceView.setBackgroundColor(0);
            // setDataSource is valid only on an idle player, so a second play() on the same player
            // throws here, which the catch prints before returning.
            mPlayer.setDataSource(getContext(), Uri.parse(mVideoPath));
            // Synchronous prepare, so the calling thread waits until the media is ready.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The loops and controller start only after a successful start.
        mHandler.post(mShowRunnable);
        mHandler.post(mVideoProgressChangeRunnable);
        showController(DEFAULT_SHOW_TIME);

    }

    /**
     * Resumes the prepared player without setting the data source again. It has no null check, so
     * callers check mPlayer first.
     */
    public void start() {
        if (getParentActivity() != null && getParentActivity() instanceof VideoPlayActivity && getParentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mPlayer.start();
    }

    /**
     * Despite the name, this toggles: it pauses a playing player and starts a paused one. In both
     * cases it then shows the controller and clears keep-screen-on.
     */
    public void pause() {
        if (mPlayer != null){
            if(mPlayer.isPlaying()){
                mPlayer.pause();
            }else{
                mPlayer.start();
            }
        }
        showController(DEFAULT_SHOW_TIME);
        Activity parentActivity = getParentActivity();
        if (parentActivity != null && parentActivity.getWindow() != null) {
            parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Releases the player and sets it to null, so the null-checked methods do nothing until
     * setVideoPath or surfaceCreated builds a new one.
     */
    public void stop() {
        Log.d(TAG, "stop entry");
        if(mPlayer == null){
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        mBtnPlay.setVisibility(View.GONE);
        mBtnPause.setVisibility(View.GONE);
        Activity activity = getParentActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The listener is detached before the reset to 0, so the reset does not reach
        // onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(null);
        mSeekBar.setProgress(0);
        mControllerIsShowing = false;
        // Cancels all three runnables so none runs against the released player.
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mVideoProgressChangeRunnable);
        mHandler.removeCallbacks(mHideRunnable);
    }


    /**
     *
     * Sets a Bitmap as the video cover and resizes this view to the screen width,
     * keeping the bitmap's aspect ratio.
     *
     * @param bitmap
     * VideoCover Bitmap
     */
    public void setVideoCover(Bitmap bitmap) {
        // Example: screen width 1080 with a 1920x1080 bitmap gives height 1080/1920*1080 = 607.5,
        // truncated to 607. Any exception, such as layout params not yet assigned, is swallowed.
        try {
            BitmapDrawable bk = new BitmapDrawable(bitmap);
            mSurfaceView.setBackgroundDrawable(bk);

            ViewGroup.LayoutParams params = this.getLayoutParams();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            mWidth = dm.widthPixels;
            mHeight = (int) (mWidth * 1.0f / bitmap.getWidth() * bitmap.getHeight());
            params.width = mWidth;
            params.height = mHeight;
            this.setLayoutParams(params);
        } catch (Exception e){

        }
    }

    /**
     *
     * Sets a Drawable as the video cover and resizes this view to the screen width,
     * keeping the drawable's aspect ratio.
     *
     * @param bitmap
     * VideoCover Drawable
     */
    public void setVideoCover(Drawable bitmap) {
        // Same sizing as the bitmap version but using intrinsic sizes, and without the catch, so
        // exceptions reach the caller.
        mSurfaceView.setBackgroundDrawable(bitmap);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = (int) (mWidth * 1.0f / bitmap.getIntrinsicWidth() * bitmap.getIntrinsicHeight());
        params.width = mWidth;
        params.height = mHeight;
        this.setLayoutParams(params);
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Takes seconds. Before preparation the value only goes to initialTime, and mCurrentTime
     * changes only once the player is prepared.
     */
    public void setCurrentTime(int mCurrentTime) {
        try{
            if (isPrepared && mPlayer!=null){
                this.mCurrentTime = mCurrentTime;
                Log.e(TAG,"Current Time is seconds"+mCurrentTime);
                mPlayer.seekTo(mCurrentTime*1000);
                String timeFromString = stringForTime(mCurrentTime*1000);
                Log.e(TAG,"Time from String"+timeFromString);
                mTxtCurrentTime.setText(timeFromString);
            }else{
                initialTime = mCurrentTime;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "Surface created ");
        // After surfaceDestroyed has stopped the player, the returning surface triggers a rebuild
        // from the saved path; the display is then attached in the prepared listener.
        if(mPlayer!=null) {
            mPlayer.setDisplay(mSurfaceView.getHolder());
        }else{
            setVideoPath(mVideoPath, false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface fully stops and releases the player.
        if(mPlayer != null){
            stop();
        }
    }

    /**
     * Returns false once stop() has released the player.
     */
    public boolean isPlaying(){
        if(mPlayer == null){
            return false;
        }
        return mPlayer.isPlaying();
    }

    public int getViewWidth() {
        return mWidth;
    }

    public int getViewHeight() {
        return mHeight;
    }

    public void setOnVideoProgressChangedListener(OnVideoProgressChangedListener listener){
        // The listener receives whole seconds, once per second while playing.
        mOnVideoProgressChangedListener = listener;
    }

    @Override
    public void onGetFirstFrameComplete(Bitmap bitmap) {
        // The cover is applied only while the play button is visible, so a frame arriving after
        // playback has started is ignored.
        if(mSurfaceView != null && mBtnPlay.getVisibility() == VISIBLE && bitmap != null){
            setVideoCover(bitmap);
        }
    }

    /**
     * Receives the playback position in whole seconds.
     */
    public interface OnVideoProgressChangedListener{
        void onVideoProgressChanged(int position);
    }
}
