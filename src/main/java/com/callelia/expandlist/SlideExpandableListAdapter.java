/*
 * Wraps a list adapter so that each row's R.id.expandable part slides open or shut when its
 * R.id.expandable_toggle_button is tapped. getView takes the wrapped adapter's row, restores the
 * part's open or closed state for that position and binds the tap to toggle. toggle updates the
 * shared state, which is the openItems bits plus the position and view of the open row, and then
 * hands each affected view to animate. animate drives a height animation from the view's measured
 * full height.
 */
package com.callelia.expandlist;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;

import com.callelia.cycliqplus2.R;

import java.util.BitSet;

/**
 * Makes each row's view R.id.expandable slide open and shut when the row's
 * R.id.expandable_toggle_button is tapped. One row is open at a time: opening a row closes the
 * one open before.
 */
public class SlideExpandableListAdapter extends WrapperListAdapterImpl {
    /**
     * Length of each open or close animation, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 330;

    /**
     * One bit per list position, set while that position is open; the state follows positions, not
     * item ids.
     */
    private final BitSet openItems = new BitSet();
    /**
     * Position of the open row, or -1 when none is open.
     */
    private int lastOpenPosition = -1;
    /**
     * The expandable view last bound to lastOpenPosition; after recycling it may show another
     * position, which toggle detects through the view's tag.
     */
    private View lastOpenView;

    public SlideExpandableListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built by the wrapped adapter; this class only adjusts the expandable part
        // inside them.
        View view = wrapped.getView(position, convertView, parent);
        View button = view.findViewById(R.id.expandable_toggle_button);
        View target = view.findViewById(R.id.expandable);
        // A row lacking either view is returned as the wrapped adapter built it, with no toggle.
        if (button == null || target == null) {
            return view;
        }
        // A recycled row shows the state of its new position.
        target.clearAnimation();
        // A finished or cut-short animation can leave a fixed or zero height, so every bind resets
        // the height to wrap content.
        target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        target.setVisibility(openItems.get(position) ? View.VISIBLE : View.GONE);
        // toggle compares this tag with lastOpenPosition to tell whether the stored view still
        // shows the open row.
        target.setTag(position);
        if (position == lastOpenPosition) {
            lastOpenView = target;
        }
        // The listener is set again on every bind, so a recycled button always toggles its current
        // position.
        button.setOnClickListener(v -> toggle(target, position));
        return view;
    }

    /**
     * A tap on the open row only closes it; a tap on a closed row first closes any other open row
     * and then opens this one, which keeps at most one bit set.
     */
    private void toggle(View target, int position) {
        if (openItems.get(position)) {
            openItems.clear(position);
            lastOpenPosition = -1;
            animate(target, false);
            return;
        }
        if (lastOpenPosition != -1) {
            openItems.clear(lastOpenPosition);
            // The row may have scrolled away and its view been reused for another position.
            if (lastOpenView != null && Integer.valueOf(lastOpenPosition).equals(lastOpenView.getTag())) {
                animate(lastOpenView, false);
            }
        }
        openItems.set(position);
        lastOpenPosition = position;
        lastOpenView = target;
        animate(target, true);
    }

    private void animate(View target, boolean expand) {
        // Measures at the parent's exact width with unbounded height to get the part's natural
        // full height; this needs the view to be attached, because getParent is cast and read.
        target.measure(View.MeasureSpec.makeMeasureSpec(((View) target.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int fullHeight = target.getMeasuredHeight();
        if (expand) {
            // Expanding starts from height 0 before the view is shown, so it grows from nothing.
            target.getLayoutParams().height = 0;
            target.setVisibility(View.VISIBLE);
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime < 1) {
                    // With fullHeight 200 and interpolatedTime 0.25, expanding gives 50 and
                    // collapsing gives 150.
                    target.getLayoutParams().height = (int) (fullHeight * (expand ? interpolatedTime : 1 - interpolatedTime));
                } else {
                    // At the end, wrap content is restored so later content changes can resize the
                    // part, and a collapse ends as GONE.
                    target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    target.setVisibility(expand ? View.VISIBLE : View.GONE);
                }
                // The changed layout height only takes effect after a new layout pass.
                target.requestLayout();
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        target.startAnimation(animation);
    }
}
