/*
 * Callbacks reporting each produced file path, a failure, or completion.
 */
package com.callelia.cycliqsdk.utilities;

public interface ThumbnailListener {

    void onProgress(String filePath);
    void onFailure();
    void onDone();
}
