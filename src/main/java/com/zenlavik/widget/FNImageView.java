/*
 * Shows a drawable that can be dragged with one finger and pinch-zoomed with two, using a single
 * image matrix. onMeasure records the view and drawable sizes and computes the fit-to-view minimum
 * scale, then resetView applies it. onTouchEvent saves the matrix at the start of each gesture and
 * rebuilds from that snapshot on every move. On release, adjustZoom limits the scale and
 * constrainImage centers the image or pins it to the view edges, then writes the resulting bounds
 * to the public fields.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FNImageView extends ImageView
{
    // Scale control variables
    private Matrix currentMatrix = new Matrix();
    /**
     * Snapshot taken when a gesture starts. Each move is applied to a copy of it, so deltas do not
     * add up across events.
     */
    private Matrix savedMatrix = new Matrix();

    /**
     * Scale at which the whole image fits the view. It is set in onMeasure, and a pinch released
     * below it snaps back to it.
     */
    private float minScale = 1f;

    // 0 = none, 1 = drag, 2 = zoom
    private int touchMode;

    private int lastViewWidth;
    private int lastViewHeight;

    private PointF downPoint = new PointF();
    private PointF midPoint = new PointF();

    /**
     * Finger distance at the start of a pinch, used as the divisor for the zoom factor.
     */
    private float oldDistance = 1f;

    /**
     * Displayed image bounds in view coordinates, as of the last constrainImage call.
     */
    public float width;
    public float height;
    /**
     * Intrinsic drawable size in pixels, filled in by onMeasure.
     */
    public float img_width;
    public float img_height;

    public float top;
    public float left;
    public float bottom;
    public float right;

    public float view_width;
    public float view_height;


    public FNImageView(Context context)
    {
        super(context);
    }

    public FNImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Distance between the first two pointers. Only call it while at least two pointers are down.
     */
    private float spacing(MotionEvent event)
    {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void adjustZoom()
    {
        float[] m = new float[9];
        currentMatrix.getValues(m);

        // Limits apply only when a pinch ends. A drag goes straight to constrainImage.
        if (touchMode == 2)
        {
            if (m[Matrix.MSCALE_X] < minScale)
            {
                // setScale also clears the translation, so the fitted image is re-centered from
                // scratch. For example, a 1080 px wide view and a 540 px image at scale 1.5 gives
                // 810 px, so tx = (1080 - 810) / 2 = 135.
                currentMatrix.setScale(minScale, minScale);

                float tx = view_width > img_width * minScale ? (view_width - img_width * minScale) / 2f : 0;
                float ty = view_height > img_height * minScale ? (view_height - img_height * minScale) / 2f : 0;

                currentMatrix.postTranslate(tx, ty);

                setImageMatrix(currentMatrix);
                return;
            }

            // Above 15x the pinch is undone back to the scale at its start rather than held at 15,
            // and constrainImage then runs on it.
            if (m[Matrix.MSCALE_X] > 15)
            {
                currentMatrix.set(savedMatrix);
                setImageMatrix(currentMatrix);
            }
        }

        constrainImage();
    }

    private void setMidPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Maps the image rectangle through the matrix, then shifts it. On an axis where the image is
     * smaller than the view, it is centered; otherwise a gap at one edge is closed. For example, a
     * 1080 px wide view with the image spanning 100 to 1300 gives tx = -100.
     */
    private void constrainImage()
    {
        Matrix matrix = new Matrix();
        matrix.set(currentMatrix);
        RectF rect = new RectF(0, 0, img_width, img_height);
        matrix.mapRect(rect);

        float tx = 0;
        float ty = 0;

        if (rect.width() < view_width)
            tx = (view_width / 2) - (rect.left + rect.width() / 2);
        else if (rect.left > 0)
            tx = -rect.left;
        else if (rect.right < view_width)
            tx = view_width - rect.right;

        if (rect.height() < view_height)
            ty = (view_height / 2) - (rect.top + rect.height() / 2);
        else if (rect.top > 0)
            ty = -rect.top;
        else if (rect.bottom < view_height)
            ty = view_height - rect.bottom;

        currentMatrix.postTranslate(tx, ty);
        setImageMatrix(currentMatrix);


        // Translation does not change width and height, so they are taken from the rectangle
        // before the shift.
        width = rect.width();
        height = rect.height();
        top = rect.top + ty;
        bottom = rect.bottom + ty;
        left = rect.left + tx;
        right = rect.right + tx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only a change in size resets the zoom, so ordinary relayouts keep the user's position.
        if (lastViewWidth != nWidth || lastViewHeight != nHeight)
        {
            lastViewWidth = nWidth;
            lastViewHeight = nHeight;
            view_width = nWidth;
            view_height = nHeight;

            Drawable drawable = getDrawable();

            if (drawable != null)
            {
                img_width = drawable.getIntrinsicWidth();
                img_height = drawable.getIntrinsicHeight();
                minScale = Math.min(view_width / img_width, view_height / img_height);
            }

            resetView();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Masking strips the pointer index, so second-finger events match POINTER_DOWN and
        // POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(currentMatrix);
                downPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1)
                {
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);

                    constrainImage();
                } else if (touchMode == 2)
                {
                    float newDistance = spacing(event);

                    // Distances under 10 px are ignored, because fingers almost on the same spot
                    // give jumpy scale factors.
                    if (newDistance > 10f)
                    {
                        currentMatrix.set(savedMatrix);
                        // Scale is relative to the start of the pinch. Fingers moving from 200 px
                        // to 300 px apart give 1.5x about the starting midpoint.
                        float scale = newDistance / oldDistance;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }

                setImageMatrix(currentMatrix);
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so a remaining finger does not drag again until
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                adjustZoom();
                touchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);

                // A gap of 10 px or less leaves the mode unchanged, so a drag already in progress
                // continues.
                if (spacing(event) > 10f)
                {
                    savedMatrix.set(currentMatrix);
                    setMidPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void resetView()
    {
        currentMatrix.set(getImageMatrix());
        // setScale replaces any earlier translation, and constrainImage then centers the fitted
        // image.
        currentMatrix.setScale(minScale, minScale);

        setImageMatrix(currentMatrix);

        constrainImage();
    }
}
