/*
 * Callbacks for a long-running job: completion with an FfmpegModel, or failure and progress as
 * message strings.
 */
package com.callelia.cycliqplus2.ui.listeners;

import com.callelia.cycliqplus2.data.model.FfmpegModel;

public interface FfmpegListener {

    void onDone(FfmpegModel ffmpegModel);
    void onFailure(String message);
    void onProgress(String message);
}
