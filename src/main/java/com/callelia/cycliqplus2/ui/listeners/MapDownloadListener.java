/*
 * Callbacks around a map download: a start, integer progress updates, then an end with the path,
 * the map and a success flag.
 */
package com.callelia.cycliqplus2.ui.listeners;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface MapDownloadListener {

    void onProgress(int progress);
    void startProgress();
    void endProgress(String path, MapboxMap mapboxMap, boolean success);
}
