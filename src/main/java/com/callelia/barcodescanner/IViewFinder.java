/*
 * Viewfinder overlay contract: setup, framing rectangle, and its width and height.
 */
package com.callelia.barcodescanner;

import android.graphics.Rect;

public interface IViewFinder {
    void setupViewFinder();
    Rect getFramingRect();
    int getWidth();
    int getHeight();
}
