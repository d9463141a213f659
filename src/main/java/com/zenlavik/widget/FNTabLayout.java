/*
 * Tab strip made of two stacked horizontal rows of equal-width image views. In the background row
 * one cell carries the highlight color; the foreground row holds the clickable tab images.
 * setTabCount must run before the other methods use the arrays; it rebuilds both rows and
 * highlights the first cell. A click finds the index of the tapped image and passes it to
 * onTabClickListener, whose default calls selectTab to move the highlight by swapping backgrounds
 * and sliding the new cell in from the old position. setShow slides the whole strip vertically out
 * of view or back into it.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FNTabLayout extends FrameLayout
{
    private Context context;

    private LinearLayout backgroundLayout;
    private LinearLayout foregroundLayout;
    private ImageView[] tabBackgroundImages;

    /**
     * Foreground images, in the same order as the background cells. The click handler finds a tab
     * by its position in this array.
     */
    ImageView[] tabImages;

    private int selectedTab = 0;
    int tabCount;

    private View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // A view not found in the array selects tab 0. Only the tab images get this listener.
            int index = 0;

            for (int i = 0; i < tabImages.length; i++)
            {
                if (view == tabImages[i])
                {
                    index = i;
                    break;
                }
            }

            // Calls whichever listener is set. If setOnTabClickListener replaces it, the highlight
            // only moves when the new listener calls selectTab.
            onTabClickListener.onTabSelect(FNTabLayout.this, index);
        }
    };

    private boolean shown = true;

    public OnTabClickListener onTabClickListener = new OnTabClickListener()
    {
        @Override
        public void onTabSelect(FNTabLayout tabLayout, int tab)
        {
            selectTab(tab, true);
        }
    };

    public FNTabLayout(Context context)
    {
        super(context);
        this.context = context;
        initLayout();
    }

    public FNTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public FNTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    private void initLayout()
    {
        // Both rows are created here but are only attached in setTabCount.
        removeAllViews();

        backgroundLayout = new LinearLayout(context);
        backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        backgroundLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        foregroundLayout = new LinearLayout(context);
        foregroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        foregroundLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getBackgroundLayout()
    {
        return backgroundLayout;
    }

    /**
     * Returns the background cell that holds the highlight.
     */
    public ImageView getTabBackgroundImage()
    {
        return tabBackgroundImages[selectedTab];
    }

    public ImageView getTabImage(int index)
    {
        return tabImages[index];
    }

    public boolean isShow()
    {
        return shown;
    }

    public void selectTab(int tab, boolean isAnimation)
    {
        // Selecting the current tab again does nothing, so no animation restarts.
        if (tab == selectedTab) return;

        // Before the first layout, getWidth returns 0, so the slide has no distance.
        int rectWidth = backgroundLayout.getWidth() / tabCount;

        // For example, moving from tab 3 to tab 1 with 200 px cells gives multiple 2. The new cell
        // starts 400 px to the right and slides left into place, so the highlight seems to travel.
        int multiple = selectedTab - tab;

        // Swapping the two backgrounds moves the highlight color to the new cell and leaves the
        // other cells as they are.
        Drawable currentDrawable = tabBackgroundImages[tab].getBackground();

        tabBackgroundImages[tab].setBackground(tabBackgroundImages[selectedTab].getBackground());
        tabBackgroundImages[selectedTab].setBackground(currentDrawable);

        TranslateAnimation transition;
        transition = new TranslateAnimation(multiple * rectWidth, 0.0f, 0.0f, 0.0f);
        // With a zero duration the animation still runs and jumps straight to its end.
        transition.setDuration(isAnimation ? 300 : 0);
        tabBackgroundImages[tab].startAnimation(transition);

        selectedTab = tab;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Passes the state to each tab image, which also stops their click listeners from firing
        // while disabled.
        for (ImageView imageView : tabImages)
            imageView.setEnabled(enabled);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener)
    {
        this.onTabClickListener = onTabClickListener;
    }

    public void setShow(boolean show, boolean isAnimation)
    {
        // Repeated calls with the same state are ignored, so the animation does not replay.
        if (shown == show) return;

        shown = show;

        TranslateAnimation transition;

        if (show)
        {
            setVisibility(View.VISIBLE);
            // The strip slides down from one full height above its place.
            transition = new TranslateAnimation(0f, 0f, -getHeight(), 0f);
        } else
        {
            // INVISIBLE keeps the strip's space in the layout while it slides up out of view.
            setVisibility(View.INVISIBLE);
            transition = new TranslateAnimation(0, 0, 0, -getHeight());
        }

        transition.setDuration(isAnimation ? 300 : 0);
        startAnimation(transition);
    }

    public void setTabCount(int count)
    {
        tabCount = count;

        // Children are cleared and re-added with the background row first, so the tab images draw
        // on top in the FrameLayout.
        removeAllViews();
        backgroundLayout.removeAllViews();
        foregroundLayout.removeAllViews();

        tabBackgroundImages = new ImageView[count];

        for (int i = 0; i < count; i++)
        {
            ImageView imageView = new ImageView(context);
            // Weight 1 with a MATCH_PARENT width in a horizontal row splits the width equally
            // among the cells.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

            // The first cell starts highlighted, matching the initial selectedTab of 0.
            if (i == 0)
                imageView.setBackgroundResource(android.R.color.holo_orange_light);

            tabBackgroundImages[i] = imageView;

            backgroundLayout.addView(imageView);
        }

        addView(backgroundLayout);

        tabImages = new ImageView[count];

        for (int i = 0; i < count; i++)
        {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            imageView.setOnClickListener(tabClickListener);

            tabImages[i] = imageView;
            foregroundLayout.addView(imageView);
        }

        addView(foregroundLayout);
    }
}
