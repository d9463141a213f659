/*
 * Starts the app the way the platform does and checks that the launcher screen shows some text.
 * After the Application is checked, the launcher goes through create, start, resume and visible,
 * and the main looper runs two seconds of start-up work. The window's view tree is then walked for
 * visible text, and drawn into a 1080 by 1920 PNG so the screen can be looked at by eye.
 */
package com.callelia.cycliqplus2.ui.scanning;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does: the Application's onCreate, then the launcher through
 * create, start and resume. Prints the window's visible texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Native graphics mode on the class makes the draw below produce real pixels instead of a
     * blank bitmap.
     */
    @Test
    public void startShowsTheScanningScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // The phone's Wi-Fi gateway is this machine, not a camera.
        TestNetwork.notOnACamerasWifi();
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class)
                .create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = controller.get().getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Visible texts: " + texts);

        // Measures and lays out the whole window at an exact phone size, since nothing else does
        // so before the draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        // The list itself is the failure message, though it is empty whenever this fails.
        assertTrue(texts.toString(), !texts.isEmpty());
    }

    /**
     * Walks depth first and stops at any view that is not VISIBLE, so the children of a hidden or
     * gone group are skipped even when they are visible themselves.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass counts, buttons included, and empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
