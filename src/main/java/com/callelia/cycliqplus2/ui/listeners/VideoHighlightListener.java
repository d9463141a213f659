/*
 * Callbacks for highlight creation; completion gives the output path and whether the video is new.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface VideoHighlightListener {

    void onFailure();
    void onProgress(String progress);
    void onDone(String filePath, boolean newVideo);
}
