/*
 * Callback reporting progress text, then a finished FfmpegModel or failure.
 */
package com.callelia.cycliqplus2.listeners;

import com.callelia.cycliqplus2.models.FfmpegModel;

public interface FfmpegListener {
    void onProgress(String message);

    void onDone(FfmpegModel model);

    void onFailure();

}
