/*
 * Wraps a MediaPlayer in a custom layout with a video surface, play and pause buttons, current and
 * total time labels, and a 0–100 seek bar. setVideoPath builds a fresh idle player and installs
 * its prepared and completion listeners; play() then sets the data source, prepares on the calling
 * thread and starts. While it plays, handler runnables refresh the seek bar and labels once a
 * second, report whole seconds to a listener, and hide the controller after a timeout. Playback
 * state is shared through mPlayer (null after stop), mDuration in milliseconds,
 * isPrepared/initialTime and the controller flags. The surface callbacks attach the display, or
 * rebuild the player when it has been released, and destroying the surface stops playback.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.ui.video.VideoPlayActivity;

import java.util.Formatter;
import java.util.Locale;

import timber.log.Timber;

public class VideoPlayerView extends RelativeLayout implements View.OnClickListener, SurfaceHolder.Callback, GetVideoFirstFrameTask.GetFirstFrameListener {

    private static final String TAG = "VideoPlayerView";
    private SurfaceView mSurfaceView;
    private RelativeLayout mLayoutController;
    private ImageButton mBtnPlay;
    private ImageButton mBtnPause;
    private TextView mTxtCurrentTime;
    private TextView mTxtTotalTime;
    private SeekBar mSeekBar;
    /**
     * Guards showController so a visible controller is not shown or rescheduled again; cleared by
     * the hide runnable and by stop().
     */
    private boolean mControllerIsShowing;
    /**
     * mWidth and mHeight are set only by setVideoCover and stay 0 until a cover has been applied.
     */
    private int mWidth;
    private int mHeight;
    private String mVideoPath;
    private MediaPlayer mPlayer;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Set in the prepared listener; setCurrentTime reads it to decide whether to seek now or only
     * store the time in initialTime.
     */
    private boolean isPrepared = false;
    /**
     * In seconds; applied by the prepared listener. setVideoPath does not reset it, so a time set
     * before preparing carries into the new player.
     */
    private int initialTime = 0;
    /**
     * Seconds last passed to setCurrentTime after preparation; playback itself never updates it.
     */
    private int mCurrentTime = 0;
    /**
     * Milliseconds from the player once prepared, 0 before; updateProgress skips the seek bar
     * while it is 0 so it never divides by zero.
     */
    private int mDuration = 0;
    /**
     * While true, updateProgress returns 0 without touching the UI, so the position the user is
     * dragging to is not overwritten.
     */
    private boolean mIsDragging;
    /**
     * Bound to the thread that builds the view, so every runnable below and every UI update it
     * makes runs there.
     */
    private Handler mHandler = new Handler();
    private SurfaceHolder surfaceHolder;
    private static final int DEFAULT_SHOW_TIME = 5000;
    private OnVideoProgressChangedListener mOnVideoProgressChangedListener;
    private Activity parentActivity;

    /**
     * Reports playback in whole seconds, e.g. a position of 12 750 ms is sent as 12. It
     * reschedules itself only while the player is playing, so play() and pauseVideo() must post it
     * again after a resume.
     */
    Runnable mVideoProgressChangeRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.d("mVideoProgressChangeRunnable run");
            if (mPlayer != null && mPlayer.isPlaying()) {
                int position = updateProgress();
                Timber.d( "position: %s", position);
                if (mOnVideoProgressChangedListener != null) {
                    mOnVideoProgressChangedListener.onVideoProgressChanged(position / 1000);
                }
                mHandler.postDelayed(this, 1000);
            } else {
                // Drops any other pending copy so the loop stays fully stopped until reposted.
                mHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Reposts itself every second until removeCallbacks stops it (on hide, drag start, stop, or
     * resume) or the player has been released.
     */
    Runnable mShowRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.d( "mShowRunnable run");
            updateProgress();
            if (mPlayer != null) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Hides the controller and ends the once-a-second refresh loop; posted by showController after
     * its timeout.
     */
    Runnable mHideRunnable = new Runnable() {

        @Override
        public void run() {
            Timber.d( "mHideRunnable hide controller");
            mHandler.removeCallbacks(mShowRunnable);
            mLayoutController.setVisibility(View.GONE);
            if (mPlayer != null) {

                // While playing, the pause button disappears along with the controller. While
                // paused, it stays visible (carrying the play icon) unless the large play button
                // is already shown, so the user can still resume.
                if (mPlayer.isPlaying()) {
                    Timber.d( "pause button set to gone");
                    mBtnPause.setVisibility(View.GONE);
                } else {
                    Timber.d( "pause button set to visible");
                    if (mBtnPlay.getVisibility() != View.VISIBLE) {
                        mBtnPause.setVisibility(View.VISIBLE);
                    }
                }

            }
            mControllerIsShowing = false;
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar bar) {

            mIsDragging = false;
            updateProgress();
            mHandler.post(mShowRunnable);

        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {

            // An hour-long timeout keeps the controller up through the drag, but only if it was
            // hidden; when it is already showing, showController returns and the pending hide
            // stays as it was.
            showController(3600000);
            mIsDragging = true;
            // Stops the refresh loop during the drag; onStopTrackingTouch posts it again.
            mHandler.removeCallbacks(mShowRunnable);

        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            Timber.d( "onProgressChanged entry");
            if (mPlayer == null) {
                return;
            }

            // Progress is a percentage of the duration, e.g. mDuration 200 000 ms and progress 25
            // give 50 000 ms.
            long newposition = (long) (mDuration * (progress * 1.0f / 100.0f));
            Timber.d( "newPosition: " + newposition + " fromUser:" + fromuser + " mDuration:" + mDuration);
            // Changes made by updateProgress do not seek; the only action taken is stopping, which
            // releases the player, once the bar maps to the full duration.
            if (!fromuser) {
                if (newposition >= mDuration) {
                    stop();
                }
                return;
            }

            if (newposition > mDuration) {
                newposition = mDuration;
                if (mPlayer.isPlaying()) {
                    stop();
                }
            }

            Timber.d( "seek to");
            // Seeks in milliseconds, the same unit as mDuration.
            mPlayer.seekTo((int) newposition);

            if (mTxtCurrentTime != null) {
                Timber.d( "set current time");
                mTxtCurrentTime.setText(stringForTime((int) newposition));
            }

        }
    };

    private int highlightDuration;
    private boolean fromHighlight = false;

    /**
     * Takes seconds and stores milliseconds; it only changes the total-time label set in the
     * prepared listener, so it has effect only if called before the player finishes preparing.
     */
    public void updateFromHighlight(int duration){
        fromHighlight = true;
        highlightDuration = duration*1000;
    }

    public interface OnVideoProgressChangedListener {

        /**
         * second is the playback position in whole seconds.
         */
        public void onVideoProgressChanged(int second);
    }


    /**
     * Each constructor inflates the player layout and wires its controls through initView.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Shows the controller with the five-second auto-hide.
     */
    public void showController() {
        showController(DEFAULT_SHOW_TIME);

    }

    public VideoPlayerView(Context context) {
        super(context);
        initView();

    }

    /**
     * The layout is inflated without a parent and then added as a child of this view.
     */
    private void initView() {

        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflate.inflate(R.layout.layout_video_player, null);

        addView(v);
        initControllerView(v);

    }

    private void initControllerView(View v) {

        mBtnPlay = v.findViewById(R.id.btnPlay);
        mBtnPlay.setOnClickListener(this);

        mBtnPause = v.findViewById(R.id.btnPause);
        mBtnPause.setOnClickListener(this);

        mTxtCurrentTime = v.findViewById(R.id.txtCurrentTime);
        mTxtTotalTime = v.findViewById(R.id.txtTotalTime);

        mSeekBar = v.findViewById(R.id.seekBarController);
        // A maximum of 100 makes seek bar progress a percentage, which updateProgress and the seek
        // listener both rely on.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);

        mSurfaceView = v.findViewById(R.id.videoSurface);
        // Keeps the surface below the window's other content so the controller drawn over it stays
        // visible.
        mSurfaceView.setZOrderMediaOverlay(false);
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mSurfaceView.setOnClickListener(this);

        mLayoutController = v.findViewById(R.id.layoutController);
        mLayoutController.setVisibility(View.GONE);

        // stringForTime reuses this builder through the formatter instead of allocating one per
        // call.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }


    /**
     * Replaces any previous player with a new idle one and resets the prepared flag, current time,
     * duration and button states. The data source is set only later, in play(). When isLocalVideo
     * is true, a background task also fetches the first frame as a cover.
     */
    public void setVideoPath(String path, boolean isLocalVideo) {
        mVideoPath = path;
        if (isLocalVideo) {
            // 利用异步任务获取视频第一帧画面
            new GetVideoFirstFrameTask(mVideoPath, this).execute();
            if (mSurfaceView != null) {
                mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // Releases the old player before dropping the reference so its native resources are freed.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        isPrepared = false;
        mCurrentTime = 0;
        mDuration = 0;
        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnPause.setVisibility(View.GONE);

        mLayoutController.setVisibility(View.GONE);
        // Re-attaches the seek listener because stop() detaches it.
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);


        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Runs when the player reports it is prepared: it applies the stored start time (in
            // seconds), attaches the display, records the duration and fills both time labels
            // before showing the controller.
            mPlayer.setOnPreparedListener(mediaPlayer -> {
                isPrepared = true;
                setCurrentTime(initialTime);
                try {
                    mPlayer.setDisplay(mSurfaceView.getHolder());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                Timber.d( "onPrepared entry");

                setCurrentTime(initialTime);
                setDuration(mPlayer.getDuration());


                // initialTime is in seconds, so it is scaled to milliseconds for formatting.
                mTxtCurrentTime.setText(stringForTime(initialTime * 1000));

                // A highlight clip shows its own length as the total, e.g. 30 000 ms reads 00:30.
                if (fromHighlight) {
                    mTxtTotalTime.setText(stringForTime(highlightDuration));
                } else {
                    mTxtTotalTime.setText(stringForTime(mDuration));
                }


                showController(DEFAULT_SHOW_TIME);
            });
            // On completion it seeks back to 1 ms and shows the pause button with the play icon.
            // Tapping it reaches pauseVideo's start branch, which replays from the beginning. A
            // VideoPlayActivity parent is also returned to portrait.
            mPlayer.setOnCompletionListener(mediaPlayer -> {
                Timber.d( "onCompletion entry");

                mPlayer.seekTo(1);
                mBtnPause.setVisibility(View.VISIBLE);
                mBtnPause.setImageResource(R.drawable.ico_play);

                if (mTxtCurrentTime != null) {
                    mTxtCurrentTime.setText(stringForTime(0));
                }
                if (getParentActivity() != null && (getParentActivity() instanceof VideoPlayActivity)) {
                    getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts playback, then calls pauseVideo 200 ms later on the view's message queue. pauseVideo
     * toggles, so it pauses only if the player is still playing at that moment.
     */
    public void prepare() {
        playVideo();
        postDelayed(this::pauseVideo, 200);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by id. A tap on the surface only shows a hidden controller and
        // never hides a visible one.
        switch (view.getId()) {
            case R.id.btnPlay:
                playVideo();
                break;
            case R.id.btnPause:
                pauseVideo();
                break;
            case R.id.videoSurface:
                Timber.d( "onclick video surface");
                if (!mControllerIsShowing) {
                    showController(DEFAULT_SHOW_TIME);
                }

                break;

            default:
                break;
        }

    }

    /**
     * play() swallows its own errors, so the buttons are switched only after checking that
     * playback really started.
     */
    public void playVideo() {
        Timber.d( "onclick play ");
        if (mPlayer == null) {
            return;
        }
        play();
        if (!mPlayer.isPlaying()) {
            return;
        }
        mBtnPlay.setVisibility(View.GONE);
        mBtnPause.setVisibility(View.VISIBLE);
        mBtnPause.setImageResource(R.drawable.ico_pause);
        mTxtCurrentTime.setText(stringForTime(0));
    }

    /**
     * Toggles playback. Pausing keeps the once-a-second label refresh running and stops the
     * progress reports; resuming swaps them back and re-shows the controller with a fresh timeout.
     */
    public void pauseVideo() {
        Timber.d( "onclick pause ");
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            Timber.d( "onclick to pause");
            pause();
            mBtnPause.setImageResource(R.drawable.ico_play);
            mHandler.post(mShowRunnable);
            mHandler.removeCallbacks(mVideoProgressChangeRunnable);
        } else {
            Timber.d( "onclick to play");

            start();
            mBtnPause.setImageResource(R.drawable.ico_pause);
            mHandler.removeCallbacks(mShowRunnable);
            mHandler.post(mVideoProgressChangeRunnable);
            showController(DEFAULT_SHOW_TIME);

        }

    }

    public boolean isControllerShowing() {
        return mControllerIsShowing;
    }

    /**
     * Does nothing while the controller is already showing. With no player, the controller becomes
     * visible but the flag stays false and no hide is scheduled. A timeout of 0 means it never
     * hides automatically.
     */
    public void showController(int timeout) {
        Timber.d( "showController: " + mControllerIsShowing);
        if (!mControllerIsShowing) {

            mLayoutController.setVisibility(View.VISIBLE);
            if (mBtnPlay.getVisibility() != View.VISIBLE) {
                mBtnPause.setVisibility(View.VISIBLE);
            }

            if (mPlayer == null) {
                return;
            }
            if(mPlayer.isPlaying()) {
                Timber.d( "isPlaying");
                // Removing before posting prevents two copies of the refresh loop running at once.
                mHandler.removeCallbacks(mShowRunnable);
                mHandler.post(mShowRunnable);
            }else{
                mHandler.removeCallbacks(mShowRunnable);
            }

            mControllerIsShowing = true;

            if (timeout != 0) {
                // Removing first restarts the hide countdown instead of adding a second one.
                mHandler.removeCallbacks(mHideRunnable);
                mHandler.postDelayed(mHideRunnable, timeout);
            }

        }

    }

    /**
     * Hours appear only when nonzero, e.g. 3 725 000 ms gives 1:02:05, while 65 000 ms gives
     * 01:05. Minutes wrap at 60 only because hours are shown separately.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so it is emptied before each call; toString
        // returns the text as a separate String.
        mFormatBuilder.setLength(0);
        String timestr;
        if (hours > 0) {
            timestr = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            timestr = mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
        Timber.d( "stringForTime: " + timestr);
        return timestr;

    }


    /**
     * Maps the current position to a percentage, e.g. 50 000 of 200 000 ms sets progress 25. That
     * setProgress call reaches onProgressChanged with fromUser false, which stops playback once
     * the result maps to the full duration.
     */
    private int updateProgress() {
        Timber.d( "updateProgress entry");
        if (mPlayer == null || mIsDragging) {
            return 0;
        }

        int position = mPlayer.getCurrentPosition();

        Timber.d( "updateProgress position: %s", position);
        if (mSeekBar != null && mDuration > 0) {
            mSeekBar.setProgress((int) (position * 1.0f / mDuration * 100));
        }
        if (mTxtCurrentTime != null) {
            Timber.d( "updateProgress position: %s", position);
            mTxtCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * The parent activity may be null; when set, it is used for the keep-screen-on flag and, on
     * completion, for orientation.
     */
    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }


    /**
     * Sets FLAG_KEEP_SCREEN_ON on the parent window before loading the video; pause() and stop()
     * clear it. Any exception returns early, before the runnables are posted or the controller is
     * shown.
     */
    public void play() {
        Timber.i("Running play()...");
        Timber.i("mVideoPath: %s", mVideoPath);
        Timber.tag(TAG).v( "video path = %s", mVideoPath);
        Activity parentActivity = getParentActivity();
        if(parentActivity != null)
        {
            Timber.i( "activity is not null");
            Window window = parentActivity.getWindow();
            if (window != null) {
                Timber.i( "window is not null");
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else{
                Timber.i( "window is null");
            }
        }
        else{
            Timber.i( "activity is null");
        }

        Timber.i("Attempt to set the media player...");
        try {
            mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            // Expects the fresh, idle player made by setVideoPath. If a source is already set,
            // this throws, and the catch prints it and returns. Preparation is synchronous here, on
            // the calling thread.
            mPlayer.setDataSource(getContext(), Uri.parse(mVideoPath));
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // These are posted only once playback has started. Both runnables check the player, and the
        // progress one stops when it is not playing.
        mHandler.post(mShowRunnable);
        mHandler.post(mVideoProgressChangeRunnable);
        showController(DEFAULT_SHOW_TIME);
        Timber.i("play() has finished");
    }

    /**
     * No null check here; callers such as pauseVideo check mPlayer first.
     */
    public void start() {
        Timber.i("Running start()...");
        mPlayer.start();
    }

    /**
     * Toggles despite its name: a playing player is paused and any other is started. Both branches
     * re-show the controller and clear the keep-screen-on flag.
     */
    public void pause() {
        Timber.i("Running pause()...");
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        }
        showController(DEFAULT_SHOW_TIME);

        Activity parentActivity = getParentActivity();
        if(parentActivity != null)
        {
            Window window = parentActivity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        Timber.i( "pause() has finished");

    }

    /**
     * Stops and releases the player and sets it to null. Playing again needs a new player from
     * setVideoPath, which surfaceCreated also calls when no player exists.
     */
    public void stop() {
        Timber.i( "Running stop()...");
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop(); // 停止播放
        mPlayer.release(); // 释放资源
        mPlayer = null;
        mBtnPlay.setVisibility(View.GONE);
        mBtnPause.setVisibility(View.GONE);
        Activity parentActivity = getParentActivity();

        if(parentActivity != null)
        {
            Window window = parentActivity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // The listener is detached before the reset so setProgress(0) triggers no seek callback.
        mSeekBar.setOnSeekBarChangeListener(null);
        mSeekBar.setProgress(0);

        mControllerIsShowing = false;

        // All three loops are cancelled; mShowRunnable would also stop itself now that mPlayer is
        // null.
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mVideoProgressChangeRunnable);
        mHandler.removeCallbacks(mHideRunnable);

        Timber.i( "stop() has finished");

    }

    /**
     * Example: a 1080 px wide screen and a 1920×1080 frame give 1080/1920 × 1080 = 607 px of
     * height. Any exception, such as missing layout params before the view is attached, is caught
     * and ignored.
     */
    public void setVideoCover(Bitmap bm) {
        Timber.i( "Running setVideoCover()...");
        try {
            Drawable videoCover = new BitmapDrawable(bm);
            mSurfaceView.setBackgroundDrawable(videoCover);
            // Fit the screen width and scale the height by the cover's aspect ratio
            ViewGroup.LayoutParams params = getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mWidth = dm.widthPixels;
            mHeight = (int) ((mWidth * 1.0f / bm.getWidth()) * bm.getHeight());
            params.width = mWidth;
            params.height = mHeight;
            setLayoutParams(params);
        } catch (Exception e) {

        }

    }

    /**
     * Same sizing as the Bitmap version, but with no exception handling. It expects layout params
     * to be present and the drawable to have a positive intrinsic size.
     */
    public void setVideoCover(Drawable videoCover) {
        Timber.i( "Running setVideoCover()...");
        mSurfaceView.setBackgroundDrawable(videoCover);
        // Fit the screen width and scale the height by the cover's aspect ratio
        ViewGroup.LayoutParams params = getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = (int) ((mWidth * 1.0f / videoCover.getIntrinsicWidth()) * videoCover.getIntrinsicHeight());
        params.width = mWidth;
        params.height = mHeight;
        setLayoutParams(params);
    }

    /**
     * Returns seconds as set by setCurrentTime, not the live playback position.
     */
    public int getCurrentTime() {
        Timber.i("Running getCurrentTime()...");
        return mCurrentTime;
    }

    /**
     * Takes seconds. Before preparation it only stores the value for the prepared listener;
     * afterwards, e.g. 90 seeks to 90 000 ms and shows 01:30.
     */
    public void setCurrentTime(int currentTime) {
        Timber.i("Running setCurrentTime()...");

        try {
            if (isPrepared && mPlayer != null) {
                mCurrentTime = currentTime;
                mPlayer.seekTo(currentTime * 1000);
                String time = stringForTime(currentTime * 1000);
                mTxtCurrentTime.setText(time);
            }
            else {
                initialTime = currentTime;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getDuration() {
        Timber.i( "Running getDuration()...");
        return mDuration;
    }

    /**
     * Expects milliseconds, the unit used by the seek bar mapping and the labels.
     */
    public void setDuration(int duration) {
        Timber.i( "Running setDuration()...");
        mDuration = duration;
    }


    /**
     * Attaches the display to a live player. If stop() has released it, a new idle player is built
     * with isLocalVideo false, so no cover task runs and play() is still needed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Timber.i( "Running surfaceCreated()...");
        if (mPlayer != null) {
            mPlayer.setDisplay(mSurfaceView.getHolder());

        } else {
            setVideoPath(mVideoPath, false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Timber.i( "Running surfaceChanged()...");
    }

    /**
     * Stopping here releases the player, so the next surfaceCreated rebuilds it from mVideoPath.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Timber.i( "Running surfaceDestroyed()...");
        if(mPlayer != null){
            stop();
        }
    }

    /**
     * Reports false once the player has been released.
     */
    public boolean isPlaying() {
        Timber.i( "Running isPlaying()...");
        if (mPlayer == null) {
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


    public void setOnVideoProgressChangedListener(OnVideoProgressChangedListener mOnVideoProgressChangedListener) {
        Timber.i( "Running setOnVideoProgressChangedListener()...");
        this.mOnVideoProgressChangedListener = mOnVideoProgressChangedListener;
    }

    /**
     * Applies the cover only while the large play button is still visible, so a frame arriving
     * after playback began is ignored, as is a null bitmap.
     */
    @Override
    public void onGetFirstFrameComplete(Bitmap bitmap) {
        Timber.i( "Running onGetFirstFrameComplete()...");
        if (mSurfaceView != null && mBtnPlay.getVisibility() == View.VISIBLE) {
            if (bitmap != null) {
                setVideoCover(bitmap);
            }

        }
    }
}
