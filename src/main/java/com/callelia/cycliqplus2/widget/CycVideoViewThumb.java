/*
 * Inline video preview widget: it inflates a layout with a video container, a seek bar with time
 * labels, a play button and a loading indicator, then plays a file path in a freshly created
 * CycVideoView. playVideo tears down any earlier playback, builds the handler that shows and
 * auto-hides the controls, wires the seek bar and play button, and schedules the media to open.
 * Callbacks from the video view update the seek bar on each time change and tear everything down
 * on stop, completion or error. The playing flag and the shared handler tie these together:
 * controls only auto-hide while playing, and taps on the video toggle the bar.
 */
package com.callelia.cycliqplus2.widget;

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

/**
 * Hosts one CycVideoView at a time inside mVideoViewContainer and registers itself as that view's
 * touch listener, so taps on the video toggle the controls.
 */
public class CycVideoViewThumb extends RelativeLayout implements View.OnTouchListener {

    private Context mContext;
    private CycVideoView mCycVideoView;
    private RelativeLayout mSeekContainer;
    private RelativeLayout mVideoViewContainer;
    private TextView mSeekTime;
    private TextView mSeekTimeLength;
    private SeekBar mSeekBar;
    private ImageView mPlayBtn;
    private LinearLayout mProcessingContainer;
    /**
     * True from startPlay until resetVideoItems; it decides whether controls may auto-hide,
     * whether the play button pauses or restarts, and whether the delayed open still runs.
     */
    private boolean playing = false;
    /**
     * Layout handed in by the caller; it is emptied and dropped on stopVideo or on completion, but
     * not on stop or error.
     */
    private RelativeLayout mPlayedLayout;
    /**
     * Created in setVideoUiHandler on each playVideo call and null before that, so startPlay and
     * the touch and seek paths need playVideo to have run first.
     */
    private Handler handler;
    private final int HANDLER_HIDE_CONTROL_BAR = 0;    //畫面元件 未被點到  隱藏
    private final int HANDLER_SHOW_CONTROL_BAR = 1;    //有被點到 ，顯示
    private final int HANDLER_UPDATE_PREVIEW_TIME = 2; //刷新當時播放時間
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private float oldX;
    private float oldY;

    public CycVideoViewThumb(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CycVideoViewThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CycVideoViewThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Every constructor calls this, so all child views exist before any other method runs.
     */
    private void init() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.cyc_videoview_thumb, this, true);
        mSeekContainer = view.findViewById(R.id.video_player_seekContainer);
        mSeekTime = view.findViewById(R.id.video_player_seekTime);
        mSeekTimeLength = view.findViewById(R.id.video_player_seekTimeLength);
        mSeekBar = view.findViewById(R.id.video_player_seekBar);
        mPlayBtn = view.findViewById(R.id.video_player_play);
        mProcessingContainer = view.findViewById(R.id.video_player_processingContainer);
        mVideoViewContainer = view.findViewById(R.id.video_player_container);
    }

    /**
     * Order matters: the old view is torn down first, and the handler must exist before
     * setVideoViewListener, which may replace it, and before startPlay posts to it.
     */
    public void playVideo(final String path, RelativeLayout mPlayedLayout) {
        this.mPlayedLayout = mPlayedLayout;
        resetVideoItems();
        setVideoUiHandler();
        setVideoViewListener(path);
        startPlay(path);
    }

    /**
     * Each call adds a new CycVideoView that fills the container, hides the play button behind the
     * loading indicator, zeroes the seek bar and labels, and sets playing.
     */
    private void startPlay(final String path) {
        mPlayBtn.setImageResource(R.drawable.ico_pause);
        mPlayBtn.setVisibility(View.GONE);
        mProcessingContainer.setVisibility(VISIBLE);
        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
        mCycVideoView = new CycVideoView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoViewContainer.addView(mCycVideoView, params);
        mCycVideoView.setOnTouchListener(this);
        mSeekBar.setProgress(0);
        mSeekTime.setText("0:00");
        mSeekTimeLength.setText("0:00");
        playing = true;
        final CycVideoView videoView = mCycVideoView;
        // The media opens only after 1000 ms. If a reset clears playing in that time, or a newer
        // view has replaced this one, the posted task returns without opening it.
        handler.postDelayed(()-> {
            if (!playing || videoView != mCycVideoView) {
                return;
            }
            Timber.e(path);
            videoView.initPlayMedia(cycVideoViewListener, path);
        }, 1000);

    }

    /**
     * Unlike reset, this sends no show message, so the controls keep whatever visibility they had.
     */
    public void stopVideo() {
        if (mPlayedLayout != null) {
            mPlayedLayout.removeAllViews();
            mPlayedLayout = null;
        }
        resetVideoItems();
    }

    /**
     * Tear-down used by the playback callbacks: with playing now false, the show message reveals
     * the play button, hides the seek bar and schedules no auto-hide.
     */
    private void reset() {
        resetVideoItems();
        if (handler != null) {
            handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
            handler.sendEmptyMessage(HANDLER_SHOW_CONTROL_BAR);
        }

    }

    /**
     * The view steps are skipped when no view was ever created; the stopped view stays in
     * mCycVideoView until the next startPlay replaces it.
     */
    public void resetVideoItems() {
        mProcessingContainer.setAnimation(null);
        mProcessingContainer.setVisibility(GONE);
        mPlayBtn.setImageResource(R.drawable.ico_play);
        playing = false;
        if (mCycVideoView != null) {
            mCycVideoView.stop();
            mCycVideoView.clearDraw();
            mVideoViewContainer.removeAllViews();
        }
    }

    /**
     * Bound to the calling thread's looper. Hide acts only while playing; show always reveals the
     * play button, shows the seek bar only while playing, then schedules a hide after 2000 ms.
     */
    public void setVideoUiHandler() {
        handler = new Handler(msg -> {
            switch (msg.what) {
                case HANDLER_HIDE_CONTROL_BAR:
                    if (playing && mPlayBtn.getVisibility() != INVISIBLE) {
                        Timber.e("img play setting invisible = %s", playing);
                        mPlayBtn.setVisibility(INVISIBLE);
                    }
                    if (playing && mSeekContainer.getVisibility() != INVISIBLE) {
                        mSeekContainer.setVisibility(INVISIBLE);
                    }
                    break;
                case HANDLER_SHOW_CONTROL_BAR:
                    if (mPlayBtn.getVisibility() != VISIBLE) {
                        mPlayBtn.setVisibility(VISIBLE);
                    }
                    if (playing) {
                        if (mSeekContainer.getVisibility() != VISIBLE) {
                            mSeekContainer.setVisibility(VISIBLE);
                        }
                    } else {
                        if (mSeekContainer.getVisibility() != INVISIBLE) {
                            mSeekContainer.setVisibility(INVISIBLE);
                        }
                    }
                    // Cancelling any pending hide first makes repeated shows restart the 2000 ms
                    // countdown instead of stacking hides.
                    handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                    if (playing) {
                        handler.sendEmptyMessageDelayed(HANDLER_HIDE_CONTROL_BAR, 2000);
                    }
                    break;
            }
            return true;
        });
    }

    /**
     * Passed to initPlayMedia; its callbacks drive the loading indicator, seek bar and tear-down.
     */
    private CycVideoView.OnCycVideoViewListener cycVideoViewListener = new CycVideoView.OnCycVideoViewListener() {
        @Override
        public void onOpening() {
        }

        @Override
        public void onPlaying() {
            try {
                if (mProcessingContainer.getVisibility() != GONE) {
                    try {
                        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_out));
                        mProcessingContainer.setVisibility(GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
                        mProcessingContainer.setVisibility(GONE);
                    }
                }
                // The show message queues a 2000 ms hide; the runnable posted right after it runs
                // later on the same queue, cancels that hide and schedules one at 5000 ms instead.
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

        }

        @Override
        public void onTimeChange(long currentTime, long lengthTime) {
            // The seek bar counts whole seconds: for a length of 95500 ms at 12300 ms, max becomes
            // 95 and progress 12, while the labels keep the millisecond values.
            mSeekBar.setMax((int) (lengthTime / 1000));
            mSeekBar.setProgress((int) (currentTime / 1000));
            mSeekTime.setText(TimeUtils.formatTimeFromMilliSeconds(currentTime));
            mSeekTimeLength.setText(TimeUtils.formatTimeFromMilliSeconds(lengthTime));
        }

        @Override
        public void onStop() {
            reset();
        }

        @Override
        public void onCompletion() {
            // Same clean-up as stopVideo, plus reset so the play button reappears for a restart.
            if (mPlayedLayout != null) {
                mPlayedLayout.removeAllViews();
                mPlayedLayout = null;
            }
            reset();
        }

        @Override
        public void onError() {
            reset();
            Toast.makeText(mContext, mContext.getString(R.string.msg_preview_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Listeners are wired only for a non-empty path; otherwise the play button just shows a
     * message.
     */
    private void setVideoViewListener(String path) {

        if (path != null && path.length() > 0) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Turns whole-second progress back into milliseconds, e.g. progress 12
                        // seeks to 12000 ms, and restarts a 5000 ms hide countdown while the user
                        // drags.
                        long offsetMiSec = progress * 1000;
                        mCycVideoView.seekTo(offsetMiSec);
                        mSeekTime.setText(TimeUtils.formatTimeFromMilliSeconds(offsetMiSec));
                        handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                        handler.sendEmptyMessageDelayed(HANDLER_HIDE_CONTROL_BAR, 5000);
                    }
                }
            });
            mPlayBtn.setOnClickListener(v -> {
                // While playing this toggles pause and resume; after a reset it starts a fresh
                // view for the same path.
                if (playing) {
                    if (mCycVideoView.isPlaying()) {
                        mCycVideoView.pause();
                        mPlayBtn.setImageResource(R.drawable.ico_play);
                        // No hide is rescheduled here, so the controls stay on screen while
                        // paused.
                        handler.removeMessages(HANDLER_HIDE_CONTROL_BAR);
                    } else {
                        mCycVideoView.play();
                        mPlayBtn.setImageResource(R.drawable.ico_pause);
                        // The loading indicator returns on resume; onPlaying hides it again when
                        // it next fires.
                        mProcessingContainer.setVisibility(VISIBLE);
                        mProcessingContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
                    }
                } else {
                    startPlay(path);
                }

            });
        } else {
            // With no path, the handler from setVideoUiHandler is replaced by one without a
            // callback, so control-bar messages sent to it later are not acted on.
            handler = new Handler();
            mPlayBtn.setOnClickListener(view -> Toast.makeText(mContext, mContext.getString(R.string.msg_no_small_file), Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getRawX();
                oldY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // Pixel distance between down and up: down at (100,100) and up at (130,140) gives
                // exactly 50, which fails the test below and counts as a drag.
                double lenth = Math.sqrt((oldX - event.getRawX()) * (oldX - event.getRawX()) + (oldY - event.getRawY()) * (oldY - event.getRawY()));
                if (lenth < 50) {
                    if (playing) {
                        Timber.e("Motion event up");
                        // The play button's visibility stands for the state of the whole bar when
                        // toggling.
                        if (mPlayBtn.getVisibility() == VISIBLE) {
                            Timber.e("Motion event up , hide bar");
                            handler.sendEmptyMessage(HANDLER_HIDE_CONTROL_BAR);
                        } else {
                            Timber.e("Motion event up , show bar");
                            handler.sendEmptyMessage(HANDLER_SHOW_CONTROL_BAR);
                        }
                    } else {
                        Timber.e("Motion event up , no playing");
                    }
                }

                break;
            default:
                break;

        }
        // Returning true for every event consumes it, so the video view's own onTouchEvent is not
        // called.
        return true;
    }
}
