/*
 * Callbacks for a thumbnail job: completion, failure, and progress text.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface ThumbnailListener {

    void onDone();
    void onFailure();
    void onProgress(String progress);
}
