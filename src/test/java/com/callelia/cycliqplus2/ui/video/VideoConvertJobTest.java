/*
 * Checks the audio conversion screen from start to finish. ffmpeg makes a short clip, and the
 * screen opens with path, duration and creation-time extras. The test presses its convert button
 * and confirmation, then waits for it to open the editor with the converted file. ffprobe then
 * reads that file's audio codec and creation tag. A second test opens the screen without a
 * creation time, then without a path, and checks that it refuses or closes.
 */
package com.callelia.cycliqplus2.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestClips;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bytedeco.ffmpeg.ffprobe;
import org.bytedeco.javacpp.Loader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J25 (dormant screen, started here as its extras say): re-encode a clip's audio and open it for editing. */
@RunWith(RobolectricTestRunner.class)
public class VideoConvertJobTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void convertAClipAndEditTheResult() throws Exception {
        String clip = temp.getRoot() + "/clip.mp4";
        CompletableFuture<Integer> made = new CompletableFuture<>();
        // A two-second test pattern with a sine tone stored as raw PCM, so AAC audio in the
        // converted file can only come from the screen. The callback completes the future with
        // ffmpeg's return code, where 0 means success.
        FFmpeg.executeAsync("-f lavfi -i testsrc=duration=2:size=320x240:rate=24 -f lavfi -i sine=duration=2"
                + " -c:v libx264 -pix_fmt yuv420p -c:a pcm_s16le -shortest -f mov " + clip, (id, rc) -> made.complete(rc));
        assertEquals(0, (int) TestClips.get(made, 60));

        VideoConvertActivity activity = Robolectric.buildActivity(VideoConvertActivity.class, convert(clip, "2024-05-01 10:20:30")).setup().get();
        activity.findViewById(R.id.convert_btn).performClick();
        // The positive button of the confirmation dialog is what starts the conversion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls up to 600 times, about a minute. The real sleep lets the background encode run,
        // and idling the main looper by the same 100 ms runs whatever it posts, including the
        // start of the next screen.
        Intent preview = null;
        for (int i = 0; i < 600 && preview == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(VideoPreviewCEActivity2.class.getName(), preview.getComponent().getClassName());
        String converted = preview.getStringExtra("selected_video_path");
        assertTrue(converted, converted.contains("/Callelia-Converted/"));
        // With csv=p=0, ffprobe prints bare values one per line: the audio stream's codec, then
        // the container's creation_time. The space-separated time from the extra is expected back
        // as an ISO UTC tag.
        assertEquals("aac\n2024-05-01T10:20:30.000000Z", probe(converted,
                "-select_streams", "a", "-show_entries", "stream=codec_name:format_tags=creation_time", "-of", "csv=p=0"));
        assertTrue(activity.isFinishing());
    }

    /** Without the clip's creation time there is nothing to convert with; without a path the screen closes. */
    @Test
    public void aClipWithoutItsDetailsIsNotConverted() {
        VideoConvertActivity activity = Robolectric.buildActivity(VideoConvertActivity.class, convert(temp.getRoot() + "/x.mp4", null)).setup().get();
        activity.findViewById(R.id.convert_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unable_retrieve_vid_msg), shadowOf(dialog).getMessage().toString());

        VideoConvertActivity noPath = Robolectric.buildActivity(VideoConvertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoConvertActivity.class).putExtra("selected_video_duration", 2)).create().get();
        assertTrue(noPath.isFinishing());
    }

    private static String probe(String file, String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of(Loader.load(ffprobe.class), "-v", "error"));
        command.addAll(Arrays.asList(options));
        command.add(file);
        // Loader.load returns the path of the bundled ffprobe executable. stdout is read to its
        // end before waitFor, so the child cannot stall on a full pipe, and trim drops the
        // trailing newline.
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor(30, TimeUnit.SECONDS);
        return out;
    }

    private static Intent convert(String path, String creationTime) {
        // Duration 2 matches the clip made above; a null creation time leaves the extra present
        // but empty of a value.
        return new Intent(RuntimeEnvironment.getApplication(), VideoConvertActivity.class)
                .putExtra("selected_video_path", path)
                .putExtra("selected_video_duration", 2)
                .putExtra("selected_video_creation_time", creationTime);
    }
}
