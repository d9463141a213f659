/*
 * Shows a camera's preview on a SurfaceView and asks for one frame at a time for the preview
 * callback. The surface callbacks drive it: each size change stops and restarts the preview, and
 * destroying the surface stops it. showCameraPreview starts the preview only when mPreviewing is
 * false, but re-arms the one-shot callback on every call. That re-arming is how the owner requests
 * the next frame. getDisplayOrientation gives the display rotation that BarcodeScannerView uses to
 * decide whether frames need turning.
 */
package com.callelia.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

/**
 * Shows the camera's preview and hands one frame at a time to the preview callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private CameraWrapper mCameraWrapper;
    private final Camera.PreviewCallback mPreviewCallback;
    /**
     * This flag keeps setPreviewDisplay and startPreview from running twice. While it is true,
     * showCameraPreview only re-arms the frame callback.
     */
    private boolean mPreviewing = false;

    public CameraPreview(Context context, CameraWrapper cameraWrapper, Camera.PreviewCallback previewCallback) {
        super(context);
        mCameraWrapper = cameraWrapper;
        mPreviewCallback = previewCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // Restarting picks up the new surface size and the current display orientation.
        stopCameraPreview();
        showCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCameraPreview();
    }

    public void showCameraPreview() {
        if (mCameraWrapper == null) {
            return;
        }
        try {
            Camera camera = mCameraWrapper.mCamera;
            if (!mPreviewing) {
                camera.setPreviewDisplay(getHolder());
                camera.setDisplayOrientation(getDisplayOrientation());
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                camera.startPreview();
                mPreviewing = true;
            }
            // A one-shot callback delivers a single frame and then unregisters, so each further
            // frame needs another call here.
            camera.setOneShotPreviewCallback(mPreviewCallback);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public void stopCameraPreview() {
        if (mCameraWrapper != null && mPreviewing) {
            try {
                // The flag is cleared before the calls, so it is false even if stopPreview throws.
                mPreviewing = false;
                mCameraWrapper.mCamera.setOneShotPreviewCallback(null);
                mCameraWrapper.mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Degrees the preview must turn to stand upright on the screen as it is held now.
     */
    public int getDisplayOrientation() {
        if (mCameraWrapper == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // An id of -1 is looked up as camera id 0.
        Camera.getCameraInfo(mCameraWrapper.mCameraId == -1 ? 0 : mCameraWrapper.mCameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // The front camera's preview is mirrored, so its rotation is counted the other way. For a
        // front camera with orientation 270 and display rotation 90: (270+90)%360 = 0, then
        // (360-0)%360 = 0. For a back camera with orientation 90 and rotation 0, the result is 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
