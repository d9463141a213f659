/*
 * Callback reporting progress text, then completion or failure, with no result value.
 */
package com.callelia.cycliqplus2.listeners;

public interface ThumbnailListener {
    void onProgress(String message);

    void onDone();

    void onFailure();
}
