/*
 * Contract for a ViewPager page indicator: bind it to a pager, select pages, refresh on data
 * changes and forward page-change events.
 */
package com.callelia.cycliqplus2.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void notifyDataSetChanged();

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
