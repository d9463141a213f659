/*
 * Callbacks that overlay views fire for their close icon and main button.
 */
package com.callelia.cycliqplus2.ui.blur;

public interface BlurViewListener {
    void onCloseIconClick();
    void onButtonClick();
}
