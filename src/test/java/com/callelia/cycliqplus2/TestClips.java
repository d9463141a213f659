package com.callelia.cycliqplus2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/** Makes and probes short clips for the video tests, through the ffmpeg stand-in. */
public final class TestClips {

    private TestClips() {
    }

    /** A clip with H.264 video (a keyframe every 0.5 s) and AAC audio; size as "WxH". */
    public static String clip(File folder, String name, int seconds, String size) throws Exception {
        return clip(folder, name, seconds, size, null);
    }

    /** The same, made at the given time (as "2024-05-01T10:20:30Z"), which its metadata keeps as creation_time. */
    public static String clip(File folder, String name, int seconds, String size, String creationTime) throws Exception {
        String clip = new File(folder, name).getAbsolutePath();
        ffmpeg("-f lavfi -i testsrc=duration=" + seconds + ":size=" + size + ":rate=24 -f lavfi -i sine=duration=" + seconds
                + " -c:v libx264 -preset ultrafast -g 12 -pix_fmt yuv420p -c:a aac -shortest "
                + (creationTime == null ? "" : "-metadata creation_time=" + creationTime + " ") + clip);
        return clip;
    }

    public static void ffmpeg(String command) throws Exception {
        CompletableFuture<Integer> returnCode = new CompletableFuture<>();
        FFmpeg.executeAsync(command, (id, rc) -> returnCode.complete(rc));
        assertEquals(command, 0, (int) get(returnCode, 60));
    }

    /** The outcome of work that reports on the main thread (as ffmpeg runs do), waiting at most the given seconds. */
    public static <T> T get(CompletableFuture<T> outcome, int seconds) throws Exception {
        await(outcome::isDone, seconds);
        return outcome.get();
    }

    public static double duration(String path) {
        return Double.parseDouble(FFprobe.getMediaInformation(path).getDuration());
    }

    /**
     * Runs the main looper (and its clock) until done holds, for the background work (AsyncTasks,
     * ffmpeg runs) that reports back to it; fails after the given seconds.
     */
    public static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
