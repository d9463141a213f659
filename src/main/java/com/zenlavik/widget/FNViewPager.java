/*
 * ViewPager whose swiping can be switched off. While canSelect is false, both touch hooks return
 * false without reaching ViewPager, so swipes neither start nor continue, and touches go to the
 * pages instead. Page changes made from code are not affected.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FNViewPager extends ViewPager
{
    private boolean canSelect = true;

    public FNViewPager(Context context)
    {
        super(context);
    }

    public FNViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return canSelect ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return canSelect ? super.onTouchEvent(event) : false;
    }

    public void setCanSelect(boolean canSelect)
    {
        this.canSelect = canSelect;
    }
}
