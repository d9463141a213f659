/*
 * Rescales views designed for a fixed base screen size to the actual display. The constructor
 * computes width and height scale factors from the display's short and long sides. fitView
 * multiplies a view's positive size, its margins, padding and text size by one of those factors,
 * chosen by the base mode. The findViewById overloads fit a single looked-up view, while
 * fitAllView walks a whole tree. Scaling applies to current values, so fitting a view twice scales
 * it twice.
 */
package com.zenlavik.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class LayoutUtil {
    /**
     * Mode values scale everything by widthScale or by heightScale; any other mode makes fitView
     * leave views untouched.
     */
    public final static int BASE_WIDTH = 0;
    public final static int BASE_HEIGHT = 1;
    private Activity activity;
    private int baseMode;
    private double widthScale, heightScale;

    public LayoutUtil(Activity activity, int baseWidth, int baseHeight, int pickBaseMode) {
        this.activity = activity;
        this.baseMode = pickBaseMode;

        WindowManager manager = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // The shorter display side always pairs with baseWidth, so the result does not depend on
        // orientation. For example, a 1920x1080 landscape display with base 720x1280 gives
        // widthScale 1080/720 = 1.5 and heightScale 1920/1280 = 1.5.
        if (metrics.widthPixels < metrics.heightPixels) {
            widthScale = (double) metrics.widthPixels / baseWidth;
            heightScale = (double) metrics.heightPixels / baseHeight;
        } else {
            widthScale = (double) metrics.heightPixels / baseWidth;
            heightScale = (double) metrics.widthPixels / baseHeight;
        }
    }

    /**
     * Truncates toward zero but keeps a nonzero value from vanishing: 0.4 becomes 1, -0.4 becomes
     * -1 and 2.7 becomes 2.
     */
    private int scaleSize(double size) {
        if (size == 0) return 0;
        if (size > 0 && size < 1) return 1;
        if (size < 0 && size > -1) return -1;
        return (int) size;
    }

    private View fitView(View v) {
        if (baseMode == BASE_WIDTH) {
            // Scale size and margins
            ViewGroup.MarginLayoutParams params = null;
            try {
                // Views whose layout params are not margin params fail the cast and skip size and
                // margin scaling, but their padding and text are still scaled.
                params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            } catch (Exception e) {
                params = null;
            }
            if (params != null) {
                // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are
                // negative constants, are preserved.
                if (params.width > 0) params.width = scaleSize(params.width * widthScale);
                if (params.height > 0) params.height = scaleSize(params.height * widthScale);
                params.topMargin = scaleSize(params.topMargin * widthScale);
                params.bottomMargin = scaleSize(params.bottomMargin * widthScale);
                params.leftMargin = scaleSize(params.leftMargin * widthScale);
                params.rightMargin = scaleSize(params.rightMargin * widthScale);
                v.setLayoutParams(params);
            }

            // Scale padding
            v.setPadding(scaleSize(v.getPaddingLeft() * widthScale),
                    scaleSize(v.getPaddingTop() * widthScale),
                    scaleSize(v.getPaddingRight() * widthScale),
                    scaleSize(v.getPaddingBottom() * widthScale));

            if (v instanceof TextView) {
                TextView tvExpected = (TextView) v;
                // getTextSize reports pixels, so the new size is set in pixel units to avoid a
                // second density conversion.
                tvExpected.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tvExpected.getTextSize() * widthScale));
            }

        } else if (baseMode == BASE_HEIGHT) {
            // Scale size and margins
            ViewGroup.MarginLayoutParams params = null;
            try {
                params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            } catch (Exception e) {
                params = null;
            }
            if (params != null) {
                if (params.width > 0) params.width = scaleSize(params.width * heightScale);
                if (params.height > 0) params.height = scaleSize(params.height * heightScale);
                params.topMargin = scaleSize(params.topMargin * heightScale);
                params.bottomMargin = scaleSize(params.bottomMargin * heightScale);
                params.leftMargin = scaleSize(params.leftMargin * heightScale);
                params.rightMargin = scaleSize(params.rightMargin * heightScale);
                v.setLayoutParams(params);
            }

            // Scale padding
            v.setPadding(scaleSize(v.getPaddingLeft() * heightScale),
                    scaleSize(v.getPaddingTop() * heightScale),
                    scaleSize(v.getPaddingRight() * heightScale),
                    scaleSize(v.getPaddingBottom() * heightScale));

            if (v instanceof TextView) {
                TextView tvExpected = (TextView) v;
                tvExpected.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tvExpected.getTextSize() * heightScale));
            }
        }
        return v;
    }

    public View findViewById(int resId) {
        View v = activity.findViewById(resId);
        return fitView(v);
    }

    public View findViewById(View v, int resId) {
        v = v.findViewById(resId);
        return fitView(v);
    }

    /**
     * Works depth-first in pre-order: each group is fitted before its children.
     */
    public void fitAllView(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            fitView(g);
            for (int i = 0; i < g.getChildCount(); i++) {
                View v2 = g.getChildAt(i);
                fitAllView(v2);
            }
        } else {
            fitView(v);
        }
    }
}
