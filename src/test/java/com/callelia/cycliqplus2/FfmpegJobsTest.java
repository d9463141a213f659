/*
 * Runs the app's ffmpeg-based video tasks on real clips and checks their outputs. Each test makes
 * its inputs in a temporary folder, either with TestClips.clip or with ffmpeg command lines, and
 * starts a task or VideoUtils.executeFFMPEGCommand. Listener callbacks complete a
 * CompletableFuture, and get waits on it with a time limit. The tests then compare output
 * durations within a tolerance or match the reported failure message. All work runs against files,
 * so the folder's fixed names such as frame.png only need to be unique within one test.
 */
package com.callelia.cycliqplus2;

import static com.callelia.cycliqplus2.TestClips.duration;
import static com.callelia.cycliqplus2.TestClips.ffmpeg;
import static com.callelia.cycliqplus2.TestClips.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.callelia.cycliqplus2.asynctasks.GetHighlightMultipleTask;
import com.callelia.cycliqplus2.asynctasks.MergeBumperTask;
import com.callelia.cycliqplus2.data.model.FfmpegModel;
import com.callelia.cycliqplus2.data.model.HighlightMultipleVideoModel2;
import com.callelia.cycliqplus2.ui.listeners.FfmpegListener;
import com.callelia.cycliqplus2.ui.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.ui.listeners.VideoHighlightTitleListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** Video jobs that run ffmpeg (through the mobile-ffmpeg stand-in): cutting, merging, the bumper. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {

    /**
     * A new folder for each test, removed afterwards, so fixed file names do not clash between
     * tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Both set in makeClip before every test.
     */
    private Context context;
    private String clip;

    /** A 4 s 320x240 clip with H.264 video (a keyframe every 0.5 s) and AAC audio. */
    @Before
    public void makeClip() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clip = TestClips.clip(temp.getRoot(), "clip.mp4", 4, "320x240");
    }

    @Test
    public void highlightCutsEachPieceAndJoinsThem() throws Exception {
        FfmpegModel video = new FfmpegModel("", 0, "4", 4, 320, 240, "320x240", "24", true, false, clip, true);
        List<HighlightMultipleVideoModel2> pieces = Arrays.asList(
                new HighlightMultipleVideoModel2(video, 0, 1), new HighlightMultipleVideoModel2(video, 2, 1));
        CompletableFuture<String> done = new CompletableFuture<>();
        // The listener turns onFailure into an exceptional completion and onDone into the joined
        // file's path.
        new GetHighlightMultipleTask(context, Integer.MAX_VALUE, 30, pieces, new VideoHighlightTitleListener() {
            @Override public void onFailure() { done.completeExceptionally(new AssertionError("failed")); }
            @Override public void onProgress(String progress) { }
            @Override public void onDone(String filePath, boolean newVideo, List<String> videoPaths) {
                // Both cut pieces must be reported as separate paths before the joined file counts
                // as done.
                assertEquals(2, videoPaths.size());
                done.complete(filePath);
            }
        }).execute();

        // Two pieces cut from the 4 s clip are expected to join to about 2 s, allowing 0.5 s,
        // which is the clip's keyframe spacing.
        assertEquals(2.0, duration(get(done, 60)), 0.5);
    }

    @Test
    public void bumperMergeBlursTheClipAndAppendsTheBumper() throws Exception {
        String overlay = temp.getRoot() + "/overlay.png";
        String bumper = temp.getRoot() + "/bumper.MTS";
        String output = temp.getRoot() + "/highlight.mp4";
        // A single RGBA PNG frame, half-transparent white, at the clip's 320x240 size.
        ffmpeg("-f lavfi -i color=c=white@0.5:size=320x240,format=rgba -frames:v 1 " + overlay);
        // A 1 s MPEG-TS bumper with H.264 video and AAC audio; -shortest ends it at the shorter of
        // the two streams.
        ffmpeg("-f lavfi -i testsrc2=duration=1:size=320x240:rate=24 -f lavfi -i sine=duration=1"
                + " -c:v libx264 -pix_fmt yuv420p -c:a aac -shortest -f mpegts " + bumper);

        CompletableFuture<String> done = new CompletableFuture<>();
        new MergeBumperTask(context, 10, false, Collections.singletonList(clip), overlay, bumper, output,
                listener(done)).execute();

        // On success the task reports the output path as its onDone message.
        assertEquals(output, get(done, 120));
        // 4 s of clip plus 1 s of bumper gives 5 s, allowing 0.3 s.
        assertEquals(5.0, duration(output), 0.3);
    }

    @Test
    public void bumperMergeOfTwoPiecesAppendsTheBumper() throws Exception {
        String overlay = temp.getRoot() + "/overlay.png";
        String piece = temp.getRoot() + "/piece.MTS";
        String bumper = temp.getRoot() + "/bumper.MTS";
        String output = temp.getRoot() + "/highlight.mp4";
        ffmpeg("-f lavfi -i color=c=white@0.5:size=320x240,format=rgba -frames:v 1 " + overlay);
        ffmpeg("-f lavfi -i testsrc2=duration=2:size=320x240:rate=24 -f lavfi -i sine=duration=2"
                + " -c:v libx264 -pix_fmt yuv420p -c:a aac -shortest -f mpegts " + piece);
        ffmpeg("-f lavfi -i testsrc2=duration=1:size=320x240:rate=24 -f lavfi -i sine=duration=1"
                + " -c:v libx264 -pix_fmt yuv420p -c:a aac -shortest -f mpegts " + bumper);

        CompletableFuture<String> done = new CompletableFuture<>();
        new MergeBumperTask(context, 10, false, Arrays.asList(clip, piece), overlay, bumper, output,
                listener(done)).execute();

        assertEquals(output, get(done, 120));
        // 4 s clip plus 2 s piece plus 1 s bumper gives 7 s, allowing 0.3 s.
        assertEquals(7.0, duration(output), 0.3);
    }

    @Test
    public void bumperMergeReportsFfmpegsFailure() throws Exception {
        // The same missing path serves as clip, overlay and bumper, so ffmpeg fails on the first
        // step.
        String missing = temp.getRoot() + "/missing.mp4";
        CompletableFuture<String> done = new CompletableFuture<>();
        new MergeBumperTask(context, 10, false, Collections.singletonList(missing), missing, missing,
                temp.getRoot() + "/out.mp4", listener(done)).execute();

        try {
            get(done, 60);
            // Reached only if the future completed normally.
            throw new AssertionError("no failure reported");
        } catch (ExecutionException e) {
            // listener() wraps onFailure's message in an Exception, and the test expects it as the
            // cause of the ExecutionException; the message names the failing step, blurFirstFrame,
            // and its return code 1.
            assertEquals("Async command execution failed with returnCode blurFirstFrame = 1.", e.getCause().getMessage());
        }
    }

    /** The audio check is made for each video: one with PCM audio does not mark the next (AAC) as invalid. */
    @Test
    public void audioIsCheckedAfreshForEachVideo() throws Exception {
        String pcm = temp.getRoot() + "/pcm.mov";
        ffmpeg("-f lavfi -i testsrc=duration=1:size=320x240:rate=24 -f lavfi -i sine=duration=1"
                + " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a pcm_s16le -shortest " + pcm);

        // The PCM video goes first, so any invalid result carried over would make the AAC check
        // that follows fail.
        assertFalse(checkedAudio(pcm));
        assertTrue(checkedAudio(clip));
        assertFalse(probedAudio(pcm));
        assertTrue(probedAudio(clip));
    }

    /** As the highlight picker checks each video (VideoCodecListener). */
    private boolean checkedAudio(String video) throws Exception {
        CompletableFuture<Boolean> valid = new CompletableFuture<>();
        VideoUtils.executeFFMPEGCommand(firstFrame(video), video, new VideoCodecListener() {
            @Override public void onDone(boolean isValid, String duration, String created) { valid.complete(isValid); }
            @Override public void onFailure() { valid.completeExceptionally(new AssertionError("failed")); }
            @Override public void onProgress(String progress) { }
        });
        return get(valid, 60);
    }

    /** As the highlight screens read a video's details (FfmpegListener). */
    private boolean probedAudio(String video) throws Exception {
        CompletableFuture<Boolean> valid = new CompletableFuture<>();
        VideoUtils.executeFFMPEGCommand(firstFrame(video), video, new FfmpegListener() {
            @Override public void onDone(FfmpegModel model) { valid.complete(model.isAudioValid()); }
            @Override public void onFailure(String message) { valid.completeExceptionally(new AssertionError(message)); }
            @Override public void onProgress(String message) { }
        });
        return get(valid, 60);
    }

    private String[] firstFrame(String video) {
        // Writes the frame at 0 s to one PNG in the temp folder; -y lets later calls overwrite it.
        return new String[]{"-i", video, "-ss", "00:00:00", "-vframes", "1", "-y", temp.getRoot() + "/frame.png"};
    }

    private static VideoEditListener listener(CompletableFuture<String> done) {
        return new VideoEditListener() {
            // Completes with the message string, which for MergeBumperTask is the output path.
            @Override public void onDone(String message) { done.complete(message); }
            @Override public void onFailure(String message) { done.completeExceptionally(new Exception(message)); }
            @Override public void onProgress(String progress) { }
        };
    }
}
