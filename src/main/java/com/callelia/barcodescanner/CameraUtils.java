package com.callelia.barcodescanner;

import android.hardware.Camera;

public class CameraUtils {

    /**
     * Opens the camera with this id, or the first back-facing one for -1. Null when the camera is
     * missing or in use.
     */
    public static Camera getCameraInstance(int cameraId) {
        try {
            return cameraId == -1 ? Camera.open() : Camera.open(cameraId);
        } catch (Exception e) {
            return null;
        }
    }
}
