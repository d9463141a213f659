package com.callelia.cycliqplus2.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.bytedeco.javacpp.Loader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The single-clip highlight flow: a picked landscape clip over 30 s goes on to the length screen. */
@RunWith(RobolectricTestRunner.class)
public class HighlightActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedLandscapeClipOver30sOpensTheLengthScreen() throws Exception {
        File clip = new File(tmp.getRoot(), "ride.mp4");
        Process p = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y",
                "-f", "lavfi", "-i", "testsrc=size=320x180:rate=5", "-t", "32",
                "-c:v", "libx264", "-preset", "ultrafast", clip.getPath())
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "ffmpeg.log")).start();
        assertEquals(0, p.waitFor());

        HighlightActivity activity = Robolectric.buildActivity(HighlightActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.onHighlightClick(null);
        Intent pick = shadow.getNextStartedActivity();
        assertNotNull(pick);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertNotNull(next);
        assertEquals(HighlightLengthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getPath(), next.getStringExtra("video_path"));
        assertEquals(32, next.getIntExtra("video_duration", 0));
    }
}
