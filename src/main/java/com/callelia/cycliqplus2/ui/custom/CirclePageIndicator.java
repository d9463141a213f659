/*
 * Draws a horizontal row of dots, one per page of the attached ViewPager, and fills the current
 * page's dot darker. setViewPager registers this view as a page-change listener and reads the
 * pager's current item; from then on onPageSelected moves the filled dot and redraws, and each
 * pager callback is passed on to the optional listener from setOnPageChangeListener. Measuring and
 * drawing both read the page count from the pager's adapter at that moment, so
 * notifyDataSetChanged only has to request a new layout and a redraw.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the pager, with the current page's dot filled dark.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int COLOR_PAGE = 0xFFBDBDBD;
    private static final int COLOR_CURRENT = 0xFF424242;

    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius in pixels: 4 dp, e.g. 8 px at density 2.
     */
    private final float radius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 4 * getResources().getDisplayMetrics().density;
        paintPage.setColor(COLOR_PAGE);
        paintCurrent.setColor(COLOR_CURRENT);
    }

    /**
     * May be called again for the same pager after it got a new adapter; the page count is read
     * afresh each time.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again skips registration, so the view is never added twice as
        // that pager's listener.
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(this);
            }
            // Added beside, not instead of, the pager's other listeners.
            view.addOnPageChangeListener(this);
        }
        mViewPager = view;
        // Read here so the filled dot matches a pager that was already moved before it was
        // attached.
        mCurrentPage = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // setViewPager must have been called first; mViewPager is used with no null check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Layout is requested as well as a redraw because the measured width depends on the page
        // count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Zero with no pager or no adapter, which measures the view down to its padding and makes
     * onDraw draw nothing.
     */
    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots are one diameter apart.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + Math.max(0, count * 4 - 2) * radius);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = (count * 4 - 2) * radius;
        // Centres the row in the space between the paddings and adds one radius to go from the
        // first dot's left edge to its centre; e.g. width 100, no padding, 3 dots at radius 4 give
        // rowWidth 40 and startX 34, so the centres are at 34, 50 and 66.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * 4 * radius, y, radius, i == mCurrentPage ? paintCurrent : paintPage);
        }
    }
}
