/*
 * Callback for a map download's start, its integer progress, and its end with a success flag.
 */
package com.callelia.cycliqplus2.listeners;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface MapDownloadListener {
    void startProgress();

    void onProgress(int progress);

    void endProgress(String fileName, MapboxMap mapboxMap, boolean isDownloadSuccessful);
}
