/*
 * Callback contract for a two-button dialog, with one method for each button.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface DialogListener {
    void onPositiveButtonClicked();
    void onNegativeButtonClicked();
}
