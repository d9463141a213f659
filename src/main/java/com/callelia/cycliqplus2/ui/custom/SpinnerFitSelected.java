/*
 * Measures like an ordinary AppCompat spinner, then, unless the parent fixes the width exactly,
 * replaces the width with that of the selected item's view plus the spinner's own padding.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner as wide as its selected item, not as its widest item. A new selection lays the
 * spinner out again, so the width follows it.
 */
public class SpinnerFitSelected extends AppCompatSpinner {

    public SpinnerFitSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerFitSelected(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        SpinnerAdapter adapter = getAdapter();
        int position = getSelectedItemPosition();
        // With no adapter, no selection (-1) or an exact width spec, the width from
        // super.onMeasure is kept.
        if (adapter == null || position < 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        // A fresh view with no view to reuse is created only to be measured; it is never added to
        // the spinner.
        View selected = adapter.getView(position, null, this);
        if (selected.getLayoutParams() == null) {
            // Measuring reads the layout params, so a view without any gets WRAP_CONTENT in both
            // directions.
            selected.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // UNSPECIFIED lets the item report its natural size; e.g. a 120 px item with 16 px padding
        // on each side asks for 152 px, which resolveSize then caps under an AT_MOST spec.
        selected.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = selected.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
    }
}
