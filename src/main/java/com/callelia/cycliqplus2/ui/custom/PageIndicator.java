package com.callelia.cycliqplus2.ui.custom;

import androidx.viewpager.widget.ViewPager;

/**
 * Page indicator that listens to the page changes of the ViewPager it is bound to. It forwards
 * events to an optional listener and can set the pager and the indicator together.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view        view
     * @param initialPosition initialposition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * <p>This <strong>must</strong> be used if you need to set the page before the views are drawn on screen
     * (e.g., default start page).</p>
     *
     * @param item position
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
