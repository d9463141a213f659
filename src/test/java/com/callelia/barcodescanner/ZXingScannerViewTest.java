/*
 * Checks ZXingScannerView with a Robolectric camera. The test registers the camera info, opens the
 * camera and sizes its preview, then lays out the view in portrait. It feeds the view a hand-built
 * frame, idles the main looper so that results posted there arrive, and counts the texts the
 * handler collects.
 */
package com.callelia.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The scanner decodes the viewfinder's part of a preview frame and reports one code until resumed. */
@RunWith(RobolectricTestRunner.class)
public class ZXingScannerViewTest {

    @Test
    public void decodesACodeInTheViewfinderOnceUntilResumed() throws Exception {
        // A back camera mounted sideways, as on phones: its 640x480 frames are shown turned 90°.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registered before getCameraInstance(0), so the shadow camera exists when it is opened.
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = CameraUtils.getCameraInstance(0);
        Camera.Parameters parameters = camera.getParameters();
        // Matches the 640x480 frame built below; the view is laid out as 480x640 because the
        // frames are shown turned.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);

        ZXingScannerView view = new ZXingScannerView(RuntimeEnvironment.getApplication());
        view.setupCameraPreview(CameraWrapper.getWrapper(camera, 0));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);

        // NV21 frame: white luminance with the code in the middle.
        BitMatrix code = new QRCodeWriter().encode("F6V1234567", BarcodeFormat.QR_CODE, 240, 240);
        // 640*480*3/2 = 460800 bytes: 307200 luminance bytes first, then 153600 chroma bytes that
        // stay zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The offsets are (640-240)/2 = 200 and (480-240)/2 = 120, so the 240x240 code
                // covers x 200..439 and y 120..359.
                int cx = x - 200, cy = y - 120;
                // A set matrix bit is a dark module and gets luminance 0; everything else stays
                // 255.
                boolean black = cx >= 0 && cy >= 0 && cx < 240 && cy < 240 && code.get(cx, cy);
                frame[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }

        List<String> results = new ArrayList<>();
        ZXingScannerView.ResultHandler handler = rawResult -> results.add(rawResult.getText());
        view.setResultHandler(handler);
        view.onPreviewFrame(frame, camera);
        // Results reach the handler through the main looper, so it must be idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The same frame again must add nothing, since the assertion below still expects a single
        // result.
        view.onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("F6V1234567"), results);

        // Resuming with the same handler allows one more report, so the third frame raises the
        // count to 2.
        view.resumeCameraPreview(handler);
        view.onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }
}
