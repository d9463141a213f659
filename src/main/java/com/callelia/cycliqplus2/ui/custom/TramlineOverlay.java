/*
 * Draws two red guide lines over a video frame; they start just below a centre point and spread
 * outward toward the bottom of the frame, with an optional red text label. A caller sets the video
 * width, height and centre point, then calls init(). init() reads the tramline sizes from overlay
 * preferences, converts them into pixel end points, sets isInit and asks for a redraw. onDraw()
 * then paints from the stored points, so the setters must run before init() for the points to use
 * them.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.utils.MeasureUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;

import timber.log.Timber;

public class TramlineOverlay extends View
{
    /**
     * These four lengths are overwritten on every init() by getTramlineSettings(); the defaults
     * only stand before the first init().
     */
    private int mHandlebarWidth = 40;
    private int mTramlineWidth = 100;
    private int mTramlineHeight = 100;
    private int mTramlineCenter = 0;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mTramlineText = null;
    private boolean mAddText = false;

    /**
     * Set only after init() finishes without an exception; never cleared.
     */
    private boolean isInit;

    private Point mLeftStart = new Point();
    private Point mLeftEnd = new Point();
    private Point mRightStart = new Point();
    private Point mRightEnd = new Point();

    private Point mCenterPoint = new Point();

    public TramlineOverlay(Context context)
    {
        super(context);
    }

    public TramlineOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TramlineOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Both branches yield whole-number lengths in the unit the label shows as centimetres; the
     * casts truncate, so a converted 99.8 becomes 99.
     */
    private void getTramlineSettings()
    {
        // get tramline settings from preferences
        OverlaySharedPrefUtility pref = OverlaySharedPrefUtility.getInstance(MainApplication.getInstance());

        String unit = pref.getTramlineMeasurement();
        mAddText = pref.getTramlineAddText();

        if (StringUtils.isSame(unit, "imperial"))
        {
            // imperial units
            mHandlebarWidth = (int) MeasureUtils.inches2centimeter(pref.getTramlineHandlebarWidthImperialValue() * 10);
            float tlw = pref.getTramlineWidthImperial();
            mTramlineWidth = (int) MeasureUtils.inches2centimeter(tlw * 10);
            mTramlineHeight = (int) MeasureUtils.inches2centimeter(pref.getTramlineHeightImperialValue() * 10);
            mTramlineCenter = (int) MeasureUtils.inches2centimeter(pref.getTramlineCenterImperialValue() * 10);

            // The imperial label is built from the raw preference value, not from the converted
            // mTramlineWidth.
            mTramlineText = Utility.imperialDisplay(tlw, false) + " tramline";

            Timber.d("imperial mHandlebarWidth: %s", mHandlebarWidth);
            Timber.d("imperial mTramlineWidth: %s", mTramlineWidth);
            Timber.d("imperial mTramlineHeight: %s", mTramlineHeight);
            Timber.d("imperial mTramlineCenter: %s", mTramlineCenter);
        }
        else
        {
            // metric units
            mHandlebarWidth = pref.getTramlineHandlebarWidthMetricValue();
            // The stored metric width is scaled by 100 before truncation, so 1.0 gives 100 and
            // 0.555 gives 55.
            mTramlineWidth = (int) (pref.getTramlineWidthMetricValue() * 100);
            mTramlineHeight = pref.getTramlineHeightMetricValue();
            mTramlineCenter = pref.getTramlineCenterMetricValue();

            mTramlineText = MainApplication.getInstance().getResources().getString(R.string.cm, mTramlineWidth) + " tramline";

            Timber.d("metric mHandlebarWidth: %s", mHandlebarWidth);
            Timber.d("metric mTramlineWidth: %s", mTramlineWidth);
            Timber.d("metric mTramlineHeight: %s", mTramlineHeight);
            Timber.d("metric mTramlineCenter: %s", mTramlineCenter);
        }
    }


    // init the video overlay after resolution is adjusted
    public void init()
    {
        // Preferences are reread on each call, so changed settings take effect on the next init().
        getTramlineSettings();

        try
        {
            // Height of overlay from newly adjusted video bottom
            int ymax = mVideoHeight / 2;
            // offset below center, 50 pixels at 1920 width
            int yOffset = Math.round(mVideoWidth * 50 / 1920);
            // pixel scale factor at video bottom
            double xPixelAtYmax = 0.25184480234260614 * Math.pow(mTramlineHeight, -0.984) * mVideoWidth;

            // left tramline
            int xminLeft = (int) Math.round(xPixelAtYmax * (-mTramlineCenter - (mTramlineWidth + mHandlebarWidth / 2)));
            // right tramline
            int xmaxRight = (int) Math.round(xPixelAtYmax * (-mTramlineCenter + (mTramlineWidth + mHandlebarWidth / 2)));

            // calculate the angle of left tramlines
            // the angle of triangle, tan(angLeft) = xminLeft/mCenterPoint.y
            // on the calculated left starting position, tan(angLeft) = diff/yOffset

            // solve: diff = tan(angLeft) * yOffset
            double diff = Math.abs(yOffset) * Math.abs(xminLeft) / mCenterPoint.y;
            // By similar triangles, diff = yOffset * |xminLeft| / centre y, all in integer
            // arithmetic; yOffset 50, xminLeft -300 and centre y 540 give 27. A centre y of 0
            // throws ArithmeticException, which the catch below absorbs, leaving isInit false.
            int xLeftStart = (int) (mCenterPoint.x - diff);
            int yStart = mCenterPoint.y + yOffset;

            // right tramline starts mirrored to the left one
            int xRightStart = (int) (mCenterPoint.x + diff);

            // left tramline end points
            int xminLeftN = mCenterPoint.x - Math.abs(xminLeft);
            // Both lines end half the video height below the centre, which is the frame bottom
            // when the centre sits mid-frame.
            int yminLeft = mCenterPoint.y + ymax;

            // right tramline end points
            int xmaxRightN = mCenterPoint.x + xmaxRight;

            Timber.d("left startMp4Parser x: " + xLeftStart + " y: " + yStart);
            Timber.d("left end x: " + xminLeftN + " y: " + yminLeft);

            Timber.d("right startMp4Parser x: " + xRightStart + " y: " + yStart);
            Timber.d("right end x: " + xmaxRightN + " y: " + yminLeft);

            mLeftStart.set(xLeftStart, yStart);
            mLeftEnd.set(xminLeftN, yminLeft);

            mRightStart.set(xRightStart, yStart);
            mRightEnd.set(xmaxRightN, yminLeft);

            // overlay is initialised
            isInit = true;
            // Schedules onDraw() so the new points are painted.
            invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * A new Paint is built on every draw; both lines share the colour and a 6-pixel stroke.
     */
    private void drawLine(Canvas canvas)
    {
        Paint paint = new Paint();
        //set the color and stroke width
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6);
        canvas.drawLine(mLeftStart.x, mLeftStart.y, mLeftEnd.x, mLeftEnd.y, paint);
        canvas.drawLine(mRightStart.x, mRightStart.y, mRightEnd.x, mRightEnd.y, paint);
    }

    private void drawText(Canvas canvas)
    {
        Paint paint = new Paint();
        float px = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 16);

        int padding = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 10);
        // The text box is inset by a 10 dp padding on the left, top and right.
        int right = getWidth() - padding;
        // text area takes the top seventh of the view
        int bottom = padding + Math.round((float) getHeight()/7);
        Rect boundsRegion = new Rect(padding, padding, right, bottom);

        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(boundsRegion, paint);
        paint.setColor(Color.RED);
        paint.setTextSize(px);
        paint.setStrokeWidth(4);

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the text vertically in the box: top 10, bottom 164, font top -20 and bottom 5
        // give (174 - 5 + 20) / 2 = 94.
        int baseline = (boundsRegion.bottom + boundsRegion.top - fm.bottom - fm.top) / 2;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(mTramlineText, boundsRegion.left, baseline, paint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Lines are drawn even before init(); all points then sit at (0, 0).
        drawLine(canvas);

        // mAddText and mTramlineText are set together in getTramlineSettings(), so the label is
        // only drawn once init() has built its text.
        if (mAddText) drawText(canvas);

    }

    public void setVideoWidth(int videoWidth)
    {
        this.mVideoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight)
    {
        this.mVideoHeight = videoHeight;
    }


    public boolean isInit()
    {
        return isInit;
    }

    public void setCenterPoint(int x, int y)
    {
        mCenterPoint.set(x, y);
    }

    /**
     * Returns the internal Point, so changing it alters the centre used by the next init().
     */
    public Point getmCenterPoint()
    {
        return mCenterPoint;
    }
}
