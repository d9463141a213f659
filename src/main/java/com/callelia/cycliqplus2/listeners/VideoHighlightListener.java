/*
 * Callback reporting progress, then failure, or an MP4 path plus whether it has audio.
 */
package com.callelia.cycliqplus2.listeners;

public interface VideoHighlightListener {
    void onProgress(String message);

    void onDone(String mp4VideoPath, boolean withAudio);

    void onFailure();

}
