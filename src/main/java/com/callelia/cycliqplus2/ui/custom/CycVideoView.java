/*
 * Plays media through a MediaPlayer that renders onto this view's surface, and turns the player's
 * events into calls on a listener. initPlayMedia discards any earlier player, prepares a new one
 * asynchronously and starts it once it is prepared. Completion, errors and stop release the player
 * and set it to null, and the other methods check for null before acting. While playing, a
 * runnable on the main looper reports position and duration every 500 ms. The surface callbacks
 * attach or detach the display as the surface comes and goes, so a player may be created before
 * the surface exists.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import timber.log.Timber;

/**
 * Plays one video file or stream on a surface and reports its progress to a listener.
 */
public class CycVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnCycVideoViewListener {
        void onOpening();

        void onStop();

        /**
         * position and time (the length) in milliseconds.
         */
        void onTimeChange(long position, long time);

        void onPlaying();

        void onPause();

        void onError();

        void onCompletion();
    }

    private static final int TIME_CHANGE_INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnCycVideoViewListener listener;
    // Set while the surface exists.
    private SurfaceHolder surfaceHolder;

    /**
     * Reschedules itself only while a player exists and is playing, so pausing or releasing the
     * player also ends the reports.
     */
    private final Runnable timeChange = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // listener is set by initPlayMedia, which is also the only place a player is
                // created, so it is known here.
                listener.onTimeChange(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, TIME_CHANGE_INTERVAL);
            }
        }
    };

    public CycVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Opens the video and starts it as soon as it is ready.
     */
    public void initPlayMedia(OnCycVideoViewListener listener, String path) {
        this.listener = listener;
        // Releasing first ends the earlier player and its pending time reports before the new one
        // is made.
        release();
        mediaPlayer = new MediaPlayer();
        // Starting from the prepared callback means callers never call play themselves after
        // opening.
        mediaPlayer.setOnPreparedListener(mp -> play());
        mediaPlayer.setOnCompletionListener(mp -> {
            release();
            listener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Timber.e("MediaPlayer error %s, %s", what, extra);
            release();
            listener.onError();
            // Returning true marks the error handled, so MediaPlayer does not call the completion
            // listener as well.
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            // When the surface does not exist yet, surfaceCreated attaches it to the player later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            listener.onOpening();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Timber.e(e);
            release();
            listener.onError();
        }
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        listener.onPlaying();
        // Removing any pending run first keeps a single report loop when play is called twice.
        handler.removeCallbacks(timeChange);
        handler.post(timeChange);
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(timeChange);
        listener.onPause();
    }

    /**
     * Reports onStop only when something was open, so a listener may call stop() from onStop.
     */
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        release();
        listener.onStop();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(long time) {
        if (mediaPlayer != null) {
            // MediaPlayer.seekTo takes int milliseconds, hence the cast.
            mediaPlayer.seekTo((int) time);
        }
    }

    /**
     * Blanks the surface once nothing plays on it.
     */
    public void clearDraw() {
        // Does nothing while a player exists or when there is no surface to lock.
        if (mediaPlayer != null || surfaceHolder == null) {
            return;
        }
        try {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void release() {
        handler.removeCallbacks(timeChange);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached so the player does not keep rendering to a surface that is gone.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
