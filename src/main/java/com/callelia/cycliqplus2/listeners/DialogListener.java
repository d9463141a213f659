/*
 * Callback for the positive and negative buttons of a dialog.
 */
package com.callelia.cycliqplus2.listeners;

public interface DialogListener {
    void onPositiveButtonClicked();

    void onNegativeButtonClicked();
}
