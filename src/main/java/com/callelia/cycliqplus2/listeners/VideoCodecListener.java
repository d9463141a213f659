/*
 * Callback reporting progress, then failure, or completion with an audio-replacement flag and two
 * paths.
 */
package com.callelia.cycliqplus2.listeners;

public interface VideoCodecListener {
    void onProgress(String message);

    void onDone(boolean shouldReplaceAudio, String encodedAudioPath, String originalVideoPath);

    void onFailure();
}
