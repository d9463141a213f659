package com.callelia.cycliqplus2.utils;

import android.content.Context;

public class PixelUtils {

    /**
     * Density-independent pixels to whole screen pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
