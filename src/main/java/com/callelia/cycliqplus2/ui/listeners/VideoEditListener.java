/*
 * Callbacks for a video edit, each carrying a message string for done, failure or progress.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface VideoEditListener {

    void onDone(String message);
    void onFailure(String message);
    void onProgress(String progress);
}
