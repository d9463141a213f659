/*
 * Callback pair for a close icon and a button tap.
 */
package com.callelia.cycliqplus2.blur;

public interface BlurViewListener {
    void onCloseIconClick();

    void onButtonClick();
}
