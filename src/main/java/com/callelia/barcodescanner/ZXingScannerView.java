/*
 * Decodes preview frames with ZXing, one frame per request. When the display is turned by 90 or
 * 270 degrees, the NV21 luminance plane is rotated first. It is then cropped to the viewfinder
 * square and decoded. A miss re-arms the one-shot callback for the next frame. A hit is posted to
 * the main thread, which clears mResultHandler, stops the preview and then calls the handler.
 * Decoding resumes only after resumeCameraPreview supplies a handler again.
 */
package com.callelia.barcodescanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes the viewfinder's part of each preview frame with ZXing. The first code found goes to
 * the result handler on the main thread; decoding then pauses until resumeCameraPreview.
 */
public class ZXingScannerView extends BarcodeScannerView {
    private static final String TAG = "ZXingScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();
    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler, the method returns without re-arming the callback, so no further frames
        // arrive until resumeCameraPreview.
        if (mResultHandler == null) {
            return;
        }
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            // NV21's first width * height bytes are the luminance; turn them upright when the
            // screen shows the frame on its side.
            if (getDisplayOrientation() % 180 != 0) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Row x, column height-1-y turns the image 90 degrees clockwise. The new
                        // image is height pixels wide and width tall. With width 4 and height 3,
                        // pixel (0,0) lands at index 0*3+3-0-1 = 2.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                data = rotated;
                width = size.height;
                height = size.width;
            }

            Result rawResult = null;
            // The rectangle is scaled against the possibly swapped dimensions, so it matches the
            // upright frame.
            Rect rect = getFramingRectInPreview(width, height);
            if (rect != null) {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                try {
                    rawResult = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    mMultiFormatReader.reset();
                }
            }

            if (rawResult != null) {
                final Result result = rawResult;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so a frame still on its way is not reported again.
                        ResultHandler handler = mResultHandler;
                        mResultHandler = null;
                        stopCameraPreview();
                        if (handler != null) {
                            handler.handleResult(result);
                        }
                    }
                });
            } else {
                // The callback is re-armed only when nothing was decoded, including when the
                // viewfinder is not yet laid out.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
