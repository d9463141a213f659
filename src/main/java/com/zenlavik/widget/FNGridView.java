/*
 * Grid view that by default measures itself at the full height of its content, so an enclosing
 * scroll container does the scrolling. setHaveScrollbar(true) brings back normal measuring against
 * the parent's height spec.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FNGridView extends GridView
{

    private boolean haveScrollbar = false;

    public FNGridView(Context context)
    {
        super(context);
    }

    public FNGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FNGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Passing AT_MOST with a huge size makes GridView size itself to all its rows. Shifting by
        // two keeps the value inside the size bits of a measure spec.
        if (haveScrollbar == false)
        {
            // Let the grid take its full height so it does not scroll by itself
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 設定是否拿掉grid view自帶的scroll bar
     */
    public void setHaveScrollbar(boolean bHaveScrollbar)
    {
        // This flag is only read in onMeasure, so a change shows on the next layout pass.
        haveScrollbar = bHaveScrollbar;
    }
}
