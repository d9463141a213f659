/*
 * Callbacks for a video job whose completion reports a new-video flag, an output path and a
 * highlight path.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface VideoCodecListener {

    void onDone(boolean newVideo, String filePath, String highlightPath);
    void onFailure();
    void onProgress(String progress);
}
