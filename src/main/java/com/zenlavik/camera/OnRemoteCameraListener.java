package com.zenlavik.camera;

import java.util.HashMap;

/**
 * Receives the camera's notifications and the progress of file and thumbnail downloads, each as
 * a map of named values.
 */
public interface OnRemoteCameraListener {
    void onNotification(HashMap pair);

    void onFileDownload(HashMap pair);

    void onThumbDownload(HashMap pair);
}
