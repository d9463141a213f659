/*
 * Plays a video clip inside this layout and manages its play button, seek bar and loading
 * indicator. playVideo stops any previous clip, builds a new message handler, wires the seek bar
 * and play button, then adds a fresh CycVideoView and opens the clip one second later. The handler
 * serializes showing and hiding the controls, and while playing each show schedules a delayed
 * hide. Taps on the video toggle the controls, and the CycVideoView listener callbacks update the
 * seek bar and time labels, hide the loading indicator, and reset the view on stop, error or
 * completion. The playing flag is shared state read by the handler, the touch code and the delayed
 * start.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.utils.TimeUtils;

import timber.log.Timber;

public class CycVideoViewThumb extends RelativeLayout implements View.OnTouchListener {

    private Context mContext;
    /*控制条*/
    private RelativeLayout mSeekContainer;
    private TextView mSeekTime, mSeekTimeLength;
    private SeekBar mSeekBar;
    private ImageView mPlayBtn;
    private LinearLayout mProcessingContainer;
    private RelativeLayout mVideoViewContainer;
    /*播放*/
    private boolean playing = false;
    /**
     * Container supplied by the caller of playVideo; stopVideo and onCompletion empty it and drop
     * the reference.
     */
    private RelativeLayout mPlayedLayout;
    /**
     * Replaced by a new instance on every startPlay; the delayed start compares against it to skip
     * stale clips.
     */
    private CycVideoView mCycVideoView;
    /*处理*/
    private Handler handler;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a
     * drag.
     */
    private float oldX, oldY;
    /*Constant*/
    private final int HANDLER_HIDE_CONTROL_BAR = 0, HANDLER_SHOW_CONTROL_BAR = 1, HANDLER_UPDATE_PREVIEW_TIME = 2;

    public CycVideoViewThumb(Context context) {
        super(context);

        Timber.i("Running CycVideoViewThumb()...");

        mContext = context;

        init();

    }

    public CycVideoViewThumb(Context context, AttributeSet attrs) {
        super(context, attrs);

        Timber.i("Running CycVideoViewThumb()...");

        mContext = context;

        init();
    }

    public CycVideoViewThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Timber.i("Running CycVideoViewThumb()...");

        mContext = context;

        init();
    }

    /**
     * All three constructors call this, so every view field is bound before any public method
     * runs.
     */
    private void init() {

        Timber.i("Running init()...");

        /* Inflate Layout */
        LayoutInflater.from(mContext).inflate(R.layout.cyc_videoview_thumb, this, true);

        /* UI */
        mSeekContainer = findViewById(R.id.video_player_seekContainer);
        mSeekTime = findViewById(R.id.video_player_seekTime);
        mSeekTimeLength = findViewById(R.id.video_player_seekTimeLength);
        mSeekBar = findViewById(R.id.video_player_seekBar);
        mPlayBtn = findViewById(R.id.video_player_play);
        mProcessingContainer = findViewById(R.id.video_player_processingContainer);
        mVideoViewContainer = findViewById(R.id.video_player_container);
    }

    /**
     * The order matters: the old clip is stopped first, the handler is created before the
     * listeners and startPlay use it, and playback is started last.
     */
    public void playVideo(String videoLink, RelativeLayout playedLayout) {
        Timber.i("Running playVideo()...");
        Timber.i("link: %s", videoLink);
        mPlayedLayout = playedLayout;
        resetVideoItems();

        // Must precede setVideoViewListener, which swaps in a plain Handler when the link is
        // empty.
        setVideoUiHandler();
        setVideoViewListener(videoLink);

        /* Play */
        startPlay(videoLink);
    }

    /**
     * Start playing the specified video
     */
    private void startPlay(final String videoLink) {
        Timber.i("Running startPlay()...");
        Timber.i("path: %s", videoLink);
        // The pause icon is set while the button is hidden, so it is already correct when
        // onPlaying shows the controls.
        mPlayBtn.setImageResource(R.drawable.ico_pause);
        mPlayBtn.setVisibility(View.GONE);
        /* Show Processing Bar */
        mProcessingContainer.setVisibility(View.VISIBLE);
        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));

        /* Init CycVideoView */
        mCycVideoView = new CycVideoView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVideoViewContainer.addView(mCycVideoView, params);
        mCycVideoView.setOnTouchListener(this);

        /* Set SeekBar, Time */
        mSeekBar.setProgress(0);
        mSeekTime.setText("0:00");
        mSeekTimeLength.setText("0:00");

        playing = true;

        final CycVideoView videoView = mCycVideoView;
        // Playback starts one second later. If a reset or stop clears playing within that second,
        // or a newer clip replaces this view, the clip is never opened.
        handler.postDelayed(() -> {
            if (!playing || videoView != mCycVideoView) {
                return;
            }
            Timber.d("path: " + videoLink);
            videoView.initPlayMedia(cycVideoViewListener, videoLink);
        }, 1000);

    }

    /**
     * Stop the preview video
     */
    public void stopVideo() {
        // Empties the caller's container as well as stopping this view's clip.
        Timber.i("Running stopVideo()...");
        if (mPlayedLayout != null) {
            mPlayedLayout.removeAllViews();
            mPlayedLayout = null;
        }
        resetVideoItems();
    }

    /**
     * Reset view when playback ends
     */
    private void reset() {
        // Used by onStop, onError and onCompletion, so every end of playback leaves the play
        // button shown for a restart.
        Timber.i("Running reset()...");
        resetVideoItems();
        if (handler != null) {
            // playing is already false here, so the show message displays only the play button
            // and schedules no hide.
            handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
            handler.sendEmptyMessage(HANDLER_SHOW_CONTROL_BAR);
        }
    }

    /**
     * Reset the items playing video
     */
    public void resetVideoItems() {
        // Setting playing to false here also cancels a start still waiting in startPlay's one
        // second delay.
        Timber.i("Running resetVideoItems()...");
        mProcessingContainer.setAnimation(null);
        mProcessingContainer.setVisibility(View.GONE);
        mPlayBtn.setImageResource(R.drawable.ico_play);
        playing = false;
        if (mCycVideoView != null) {
            mCycVideoView.stop();
            mCycVideoView.clearDraw();
            mVideoViewContainer.removeAllViews();
        }
    }

    /**
     * The Handler is bound to the looper of the calling thread, so messages run on that thread in
     * the order they were queued.
     */
    public void setVideoUiHandler() {
        Timber.i("Running setVideoUiHandler()...");
        handler = new Handler(msg -> {
            switch (msg.what) {
                // Hide Control Bar
                case HANDLER_HIDE_CONTROL_BAR:
                    // Hiding only happens while playing, so a stopped clip keeps its play button
                    // visible.
                    if (playing) {
                        if (mPlayBtn.getVisibility() != View.INVISIBLE) {
                            Timber.d("img play setting invisible = %s", playing);
                            mPlayBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (playing) {
                        if (mSeekContainer.getVisibility() != View.INVISIBLE)
                            mSeekContainer.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Show Control Bar
                case HANDLER_SHOW_CONTROL_BAR:
                    // The play button is always shown; the seek bar only while a clip is playing.
                    if (mPlayBtn.getVisibility() != View.VISIBLE) {
                        mPlayBtn.setVisibility(View.VISIBLE);
                    }

                    if (playing) {
                        if (mSeekContainer.getVisibility() != View.VISIBLE)
                            mSeekContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (mSeekContainer.getVisibility() != View.INVISIBLE)
                            mSeekContainer.setVisibility(View.INVISIBLE);
                    }

                    // A pending hide is removed first, so repeated shows restart the two second
                    // timer instead of stacking hides.
                    handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                    if (playing)
                        handler.sendEmptyMessageDelayed(HANDLER_HIDE_CONTROL_BAR, 2000);
                    break;
            }
            return true;
        });
    }

    private void setVideoViewListener(final String videoLink) {
        Timber.i("Running setVideoViewListener()...");
        Timber.i("path: %s", videoLink);
        // Only a non-empty link gets seek and play behaviour; otherwise a tap just shows a
        // message.
        if (videoLink != null && videoLink.length() > 0) {
            /* SeekBar onChange */
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (fromUser) {
                        // Progress is counted in whole seconds, because onTimeChange sets the
                        // maximum to the duration over 1000; progress 75 seeks to 75000 ms.
                        long dTime = progress * 1000;
                        mCycVideoView.seekTo(dTime);
                        mSeekTime.setText(TimeUtils.formatTimeFromMilliSeconds(dTime));
                        // Each user change restarts a five second timer, so the controls stay up
                        // while dragging.
                        handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                        handler.sendEmptyMessageDelayed(HANDLER_HIDE_CONTROL_BAR, 5000);
                    }
                }
            });
            /* Play Button Click */
            mPlayBtn.setOnClickListener(v -> {
                // While playing, a tap toggles pause and resume on the same view; otherwise the
                // clip is restarted from the start with a new view.
                if (playing) {
                    if (mCycVideoView.isPlaying()) {
                        mCycVideoView.pause();
                        mPlayBtn.setImageResource(R.drawable.ico_play);
                        // Pending hides are cancelled so the controls stay visible while paused.
                        handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                    } else {
                        mCycVideoView.play();
                        mPlayBtn.setImageResource(R.drawable.ico_pause);
                        // The loading indicator is shown again until onPlaying fades it out.
                        mProcessingContainer.setVisibility(View.VISIBLE);
                        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
                    }
                } else {
                    startPlay(videoLink);
                }
            });
        } else {
            // This Handler has no callback, so the show and hide messages sent to it later change
            // nothing.
            handler = new Handler();
            /* Play Button Click */
            mPlayBtn.setOnClickListener(v -> Toast.makeText(mContext, mContext.getString(R.string.msg_no_small_file), Toast.LENGTH_SHORT).show());
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Timber.i("Running onTouch()...");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getRawX();
                oldY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Straight line distance in raw pixels; a down at (100,100) and up at (130,140)
                // gives 50, which is not below 50, so it counts as a drag and is ignored.
                double distance = Math.sqrt((oldX - event.getRawX()) * (oldX - event.getRawX()) + (oldY - event.getRawY()) * (oldY - event.getRawY()));
                if (distance < 50) { // move not enough, consider as touch
                    if (playing) {
                        Timber.d("Motion event up");
                        // The play button's visibility tells whether the controls are currently
                        // shown.
                        if (mPlayBtn.getVisibility() == View.VISIBLE) {
                            Timber.d("Motion event up , hide bar");
                            handler.sendEmptyMessage(HANDLER_HIDE_CONTROL_BAR);
                        } else {
                            Timber.d("Motion event up , show bar");
                            handler.sendEmptyMessage(HANDLER_SHOW_CONTROL_BAR);
                        }
                    } else {
                        Timber.d("Motion event up , no playing");
                    }
                }
                break;
        }
        return true;
    }

    /* VideoView Listener */
    private CycVideoView.OnCycVideoViewListener cycVideoViewListener = new CycVideoView.OnCycVideoViewListener() {

        @Override
        public void onOpening() {
            Timber.i("Running onOpening()...");
        }

        @Override
        public void onStop() {
            Timber.i("Running onStop()...");
            // The clip was stopped, so the view is reset to its idle state with the play button
            // showing.
            reset();
        }

        @Override
        public void onTimeChange(long position, long time) {
            Timber.i("Running onTimeChange()...");
            // Values are truncated to whole seconds; a duration of 125400 ms sets the maximum to
            // 125 and a position of 62900 ms sets progress to 62.
            mSeekBar.setMax((int) (time / 1000));
            mSeekBar.setProgress((int) (position / 1000));
            mSeekTime.setText(TimeUtils.formatTimeFromMilliSeconds(position));
            mSeekTimeLength.setText(TimeUtils.formatTimeFromMilliSeconds(time));
        }

        @Override
        public void onPlaying() {
            Timber.i("Running onPlaying()...");
            try {
                // Fades the loading indicator only if it is still showing, so repeated onPlaying
                // calls do not replay the animation.
                if (mProcessingContainer.getVisibility() != View.GONE) {
                    try {
                        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_out));
                        mProcessingContainer.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
                        mProcessingContainer.setVisibility(View.GONE);
                    }
                }
                // The show message schedules a two second hide; the runnable posted next runs
                // after it on the same queue and replaces that with a five second hide.
                handler.sendEmptyMessage(HANDLER_SHOW_CONTROL_BAR);
                handler.post(() -> {
                    handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                    handler.sendEmptyMessageDelayed(HANDLER_HIDE_CONTROL_BAR, 5000);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            Timber.i("Running onPause()...");
        }

        @Override
        public void onError() {
            Timber.i("Running onError()...");
            // Resets before the toast, so the play button is back in place when the error message
            // appears.
            reset();
            Toast.makeText(mContext, mContext.getString(R.string.msg_preview_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCompletion() {
            Timber.i("Running onCompletion()...");
            // Empties the caller's container as stopVideo does, then resets this view.
            if (mPlayedLayout != null) {
                mPlayedLayout.removeAllViews();
                mPlayedLayout = null;
            }
            reset();
        }
    };
}
