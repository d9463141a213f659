/*
 * A range selector drawn over a strip of video frames. The two thumbs are stored as fractions from
 * 0 to 1 of the range given to setRangeValues and turned into whole values only when read or
 * reported, so a new range keeps the thumbs in place. A touch picks the nearer thumb and moves it,
 * keeping min at or below max, and the listener gets the values on release, or on every move when
 * notifyWhileDragging is set. initVideoURL pulls frames on a worker thread and hands them to the
 * main thread through post, and onDraw stretches them across the track with the dimming, frame,
 * thumbs and text drawn on top.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * A two-thumb range bar over a strip of frames from the video, for picking a start and end second.
 * The text set with setShowText is drawn above the bar.
 */
public class VideoSeekBar extends View {

    public interface OnCreateVideoFramesListener {
        /**
         * Called once per initVideoURL when the frame strip is ready (or could not be made), on a
         * background thread.
         */
        void onCreateVideoFrames(int frameCount);
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(VideoSeekBar bar, Integer minValue, Integer maxValue);
    }

    private static final int COLOR_SELECTED = 0xFFFFC107;
    /**
     * Half-transparent black, so frames outside the selection stay visible but darker.
     */
    private static final int COLOR_OUTSIDE = 0x99000000;
    private static final int COLOR_TEXT = 0xFF212121;
    // Frames are roughly this many dp wide.
    private static final int FRAME_WIDTH_DP = 48;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * 12 dp; half of it is also kept free at each end of the track, so a thumb at 0 or 1 stays
     * inside the view.
     */
    private final float thumbWidth;
    /**
     * Used as the text size, and the band above the strip is 1.5 times this height.
     */
    private final float textHeight;

    private int absoluteMinValue = 0;
    private int absoluteMaxValue = 0;
    private double normalizedMinValue = 0d;
    /**
     * The two fractions always satisfy 0 <= min <= max <= 1; each setter and trackTouch clamps to
     * keep that.
     */
    private double normalizedMaxValue = 1d;
    private String showText = "";
    private boolean notifyWhileDragging = false;
    private final List<Bitmap> frames = new ArrayList<>();

    private OnCreateVideoFramesListener createVideoFramesListener;
    private OnRangeSeekBarChangeListener rangeSeekBarChangeListener;
    // The thumb being dragged: -1 none, 0 min, 1 max.
    private int pressedThumb = -1;

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        thumbWidth = 12 * density;
        textHeight = 14 * density;
        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCreateVideoFramesListener(OnCreateVideoFramesListener listener) {
        createVideoFramesListener = listener;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        rangeSeekBarChangeListener = listener;
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setShowText(String text) {
        // null becomes an empty string, so onDraw never passes null to drawText.
        showText = text == null ? "" : text;
        invalidate();
    }

    /**
     * The whole range in seconds. The thumbs keep their relative places.
     */
    public void setRangeValues(int minValue, int maxValue) {
        // Only the bounds change; the stored fractions are left as they are, so the reported
        // values scale with the new range.
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Clamped into 0..1 and to no more than the max fraction; e.g. value 15 over the range
        // 0..60 gives 0.25. An empty range puts min at 0.
        normalizedMinValue = Math.min(valueToNormalized(value, 0d), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        // The mirror of setSelectedMinValue: never below the min fraction, and at 1 for an empty
        // range.
        normalizedMaxValue = Math.max(valueToNormalized(value, 1d), normalizedMinValue);
        invalidate();
    }

    private Integer getSelectedMinValue() {
        // Rounded to the nearest whole value; e.g. 0.25 over the range 10..70 gives 25.
        return normalizedToValue(normalizedMinValue);
    }

    private Integer getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Takes frames spread evenly over the video, enough to tile barWidth pixels, on a background
     * thread, and draws them as the bar's background.
     */
    public void initVideoURL(String videoPath, int barWidth) {
        // Enough frames of about 48 dp to fill the bar, at least one; e.g. a 720 px bar at density
        // 2 gives round(7.5) = 8 frames.
        int frameCount = Math.max(1, Math.round(barWidth / (FRAME_WIDTH_DP * density)));
        new Thread(() -> {
            List<Bitmap> extracted = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Paths starting with http go through the overload that takes request headers,
                // here none.
                if (videoPath.startsWith("http")) {
                    retriever.setDataSource(videoPath, new HashMap<>());
                } else {
                    retriever.setDataSource(videoPath);
                }
                // The duration comes as milliseconds in a string and getFrameAtTime wants
                // microseconds, hence the factor 1000. A missing duration makes parseLong throw,
                // which ends in the catch with no frames.
                long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                for (int i = 0; i < frameCount; i++) {
                    // Frame i is taken at i/frameCount of the length, snapped to the nearest sync
                    // frame; e.g. frame 3 of 8 in a 60 s video is near 22.5 s.
                    Bitmap frame = retriever.getFrameAtTime(durationUs * i / frameCount, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        int width = barWidth / frameCount;
                        // Keeps the frame's aspect ratio at the slot width; e.g. a 90 px slot and
                        // a 1920x1080 frame give 90x50.
                        int height = Math.max(1, width * frame.getHeight() / frame.getWidth());
                        // A bar narrower than the frame count gives a slot width of 0, which the
                        // max raises to 1 px.
                        extracted.add(Bitmap.createScaledBitmap(frame, Math.max(1, width), height, true));
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Video frames not made");
            } finally {
                try {
                    // The retriever is released on every path, and a failure while releasing is
                    // only logged.
                    retriever.release();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            // The frame list is only changed on the main thread, and the whole strip is swapped at
            // once.
            post(() -> {
                frames.clear();
                frames.addAll(extracted);
                invalidate();
            });
            // Runs on the worker thread and may run before the posted swap has happened; a failed
            // extraction reports 0.
            if (createVideoFramesListener != null) {
                createVideoFramesListener.onCreateVideoFrames(extracted.size());
            }
        }).start();
    }

    private double valueToNormalized(int value, double whenEmpty) {
        // An empty range would divide by zero, so the caller's fallback fraction is returned
        // instead.
        if (absoluteMaxValue == absoluteMinValue) {
            return whenEmpty;
        }
        double normalized = (double) (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
        return Math.max(0d, Math.min(1d, normalized));
    }

    private Integer normalizedToValue(double normalized) {
        return (int) Math.round(absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue));
    }

    private float normalizedToScreen(double normalized) {
        // The track runs from half a thumb inside the left padding to half a thumb inside the
        // right padding; e.g. width 300, no padding and a 24 px thumb map 0 to 12 and 1 to 288.
        return (float) (getPaddingLeft() + thumbWidth / 2 + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth;
        // Before layout the width is 0 or less, so every touch maps to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - thumbWidth / 2) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text band plus a 40 dp strip; the wanted width is a plain 200 px, so the parent's spec
        // usually decides it.
        int height = (int) (getPaddingTop() + getPaddingBottom() + textHeight * 1.5f + 40 * density);
        setMeasuredDimension(resolveSize(200, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop() + textHeight * 1.5f;
        float bottom = getHeight() - getPaddingBottom();
        float left = normalizedToScreen(0d);
        float right = normalizedToScreen(1d);

        // Frame strip
        float x = left;
        for (Bitmap frame : frames) {
            // Each frame is stretched to an equal share of the track, whatever its own width.
            float frameWidth = (right - left) / frames.size();
            canvas.drawBitmap(frame, null, new RectF(x, top, x + frameWidth, bottom), paint);
            x += frameWidth;
        }

        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        // Outside the selection is dimmed.
        paint.setColor(COLOR_OUTSIDE);
        canvas.drawRect(left, top, minX, bottom, paint);
        canvas.drawRect(maxX, top, right, bottom, paint);
        // Selection frame and thumbs
        paint.setColor(COLOR_SELECTED);
        canvas.drawRect(minX, top, maxX, top + 2 * density, paint);
        canvas.drawRect(minX, bottom - 2 * density, maxX, bottom, paint);
        canvas.drawRect(minX - thumbWidth / 2, top, minX + thumbWidth / 2, bottom, paint);
        canvas.drawRect(maxX - thumbWidth / 2, top, maxX + thumbWidth / 2, bottom, paint);

        paint.setColor(COLOR_TEXT);
        // The paint is centre-aligned, so the text is centred on the view with its baseline one
        // text height below the top padding.
        canvas.drawText(showText, getWidth() / 2f, getPaddingTop() + textHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no thumb in reach, the event goes to the plain View handling.
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == -1) {
                    return super.onTouchEvent(event);
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != -1) {
                    trackTouch(event.getX());
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != -1) {
                    trackTouch(event.getX());
                    pressedThumb = -1;
                    setPressed(false);
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag notifies no one, but the thumb stays where it was dragged to.
                pressedThumb = -1;
                setPressed(false);
                return true;
        }
        return true;
    }

    // The nearer thumb within reach of x; on a tie the max thumb, or the min thumb when the max
    // thumb sits at the right end.
    private int thumbAt(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(normalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
        // A thumb responds to touches up to 1.5 thumb widths from its centre, i.e. 18 dp.
        float reach = thumbWidth * 1.5f;
        if (minDistance > reach && maxDistance > reach) {
            return -1;
        }
        // When both thumbs sit at the right end, the max thumb cannot move further, so the min
        // thumb is picked so the pair can be pulled apart leftward.
        return minDistance < maxDistance || (minDistance == maxDistance && normalizedMaxValue >= 1d) ? 0 : 1;
    }

    private void trackTouch(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == 0) {
            // A thumb stops against the other one rather than passing it.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else if (pressedThumb == 1) {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (rangeSeekBarChangeListener != null) {
            rangeSeekBarChangeListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
