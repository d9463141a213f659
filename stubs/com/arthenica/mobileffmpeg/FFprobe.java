/*
 * Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.FFprobe): runs the ffprobe
 * executable of org.bytedeco:ffmpeg synchronously and reads its JSON report.
 */
package com.arthenica.mobileffmpeg;

import org.bytedeco.javacpp.Loader;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs the bytedeco ffprobe executable as a separate process, unlike mobile-ffmpeg, which runs
 * ffprobe in-process through native code; any failure gives null.
 */
public class FFprobe {

    /** Returns null when ffprobe cannot read the file. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            String ffprobe = Loader.load(org.bytedeco.ffmpeg.ffprobe.class);
            Process process = new ProcessBuilder(ffprobe, "-v", "error", "-hide_banner", "-print_format", "json",
                    "-show_format", "-show_streams", "-i", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (process.waitFor() != 0) {
                return null;
            }
            return new MediaInformation(new JSONObject(out.toString(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
