package com.callelia.barcodescanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A camera preview under a viewfinder. The camera is opened on a background thread and the
 * preview set up when it is ready; subclasses decode the preview frames.
 */
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {
    private CameraWrapper mCameraWrapper;
    private CameraPreview mPreview;
    private IViewFinder mViewFinderView;
    private CameraHandlerThread mCameraHandlerThread;

    public BarcodeScannerView(Context context) {
        super(context);
        mViewFinderView = new ViewFinderView(context);
    }

    public final void setupCameraPreview(CameraWrapper cameraWrapper) {
        mCameraWrapper = cameraWrapper;
        if (mCameraWrapper != null) {
            removeAllViews();
            mPreview = new CameraPreview(getContext(), mCameraWrapper, this);
            addView(mPreview);
            addView((View) mViewFinderView);
        }
    }

    public void startCamera() {
        startCamera(-1);
    }

    public void startCamera(int cameraId) {
        if (mCameraHandlerThread == null) {
            mCameraHandlerThread = new CameraHandlerThread(this);
        }
        mCameraHandlerThread.startCamera(cameraId);
    }

    public void stopCamera() {
        if (mCameraWrapper != null) {
            mPreview.stopCameraPreview();
            mCameraWrapper.mCamera.release();
            mCameraWrapper = null;
            removeAllViews();
        }
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.quit();
            mCameraHandlerThread = null;
        }
    }

    public void stopCameraPreview() {
        if (mPreview != null) {
            mPreview.stopCameraPreview();
        }
    }

    protected void resumeCameraPreview() {
        if (mPreview != null) {
            mPreview.showCameraPreview();
        }
    }

    /**
     * Degrees the camera's frames are turned against the screen.
     */
    protected int getDisplayOrientation() {
        return mPreview == null ? 0 : mPreview.getDisplayOrientation();
    }

    /**
     * The viewfinder's square in the coordinates of a frame of this size (already turned upright),
     * or null before the viewfinder is laid out.
     */
    protected Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect framingRect = mViewFinderView.getFramingRect();
        int viewWidth = mViewFinderView.getWidth();
        int viewHeight = mViewFinderView.getHeight();
        if (framingRect == null || viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        return new Rect(framingRect.left * previewWidth / viewWidth,
                framingRect.top * previewHeight / viewHeight,
                framingRect.right * previewWidth / viewWidth,
                framingRect.bottom * previewHeight / viewHeight);
    }
}
