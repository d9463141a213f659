/*
 * Drives HighlightActivity from its highlight click through the picker result, using a real file
 * on disk: either a 32 s landscape clip made by the ffmpeg executable or a text file named .mp4.
 * Each test then idles the main looper in a bounded loop until the activity reacts with a started
 * screen or a dialog.
 */
package com.callelia.cycliqplus2.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The single-clip highlight flow: a picked landscape clip over 30 s goes on to the length screen. */
@RunWith(RobolectricTestRunner.class)
public class HighlightActivityTest {

    /**
     * A fresh folder per test holds the clip and the ffmpeg log, and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedLandscapeClipOver30sOpensTheLengthScreen() throws Exception {
        File clip = new File(tmp.getRoot(), "ride.mp4");
        // Loader.load returns the path of the ffmpeg executable bundled with JavaCPP. 320x180
        // makes the clip landscape, and -t 32 makes it 32 s long, over 30 s. Output goes to a log
        // file so the process cannot stall on a full pipe.
        Process p = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y",
                "-f", "lavfi", "-i", "testsrc=size=320x180:rate=5", "-t", "32",
                "-c:v", "libx264", "-preset", "ultrafast", clip.getPath())
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "ffmpeg.log")).start();
        assertEquals(0, p.waitFor());

        HighlightActivity activity = Robolectric.buildActivity(HighlightActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The click handler is called directly with a null view and must start the picker, which
        // is the intent taken next.
        activity.onHighlightClick(null);
        Intent pick = shadow.getNextStartedActivity();
        assertNotNull(pick);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        // Up to 600 rounds of idling plus a 100 ms sleep, about 60 s in all. Each idle runs
        // whatever has been posted to the main looper.
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertNotNull(next);
        assertEquals(HighlightLengthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getPath(), next.getStringExtra("video_path"));
        // 32 matches -t 32 above, read as whole seconds.
        assertEquals(32, next.getIntExtra("video_duration", 0));
    }

    /** A picked file that is no video: the wait dialog closes and the invalid-video message shows. */
    @Test
    public void pickedFileThatIsNoVideoShowsTheInvalidMessage() throws Exception {
        File clip = new File(tmp.getRoot(), "notes.mp4");
        Files.write(clip.toPath(), "not a video".getBytes());

        HighlightActivity activity = Robolectric.buildActivity(HighlightActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.onHighlightClick(null);
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Taken before any idling, so this is the wait dialog shown on receiving the result.
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(wait);

        android.app.AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // Polls while the latest alert dialog is still the wait dialog, with the same 60 s bound
        // as above.
        for (int i = 0; i < 600 && message == wait; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            message = ShadowAlertDialog.getLatestAlertDialog();
            if (message == wait) Thread.sleep(100);
        }
        assertNotNull(message);
        assertEquals(activity.getString(com.callelia.cycliqplus2.R.string.video_invalid_msg),
                shadowOf(message).getMessage().toString());
        // The wait dialog must be closed, and no screen may be started for an invalid file.
        assertFalse(wait.isShowing());
        assertEquals(null, shadow.getNextStartedActivity());
    }
}
