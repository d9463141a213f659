/*
 * Stand-in for FFmpegMediaMetadataRetriever 1.0.14 (wseemann.media), whose native libraries are
 * Android-only: reads the metadata with the ffprobe executable of org.bytedeco:ffmpeg and grabs a
 * frame with its ffmpeg executable. The source is a file path or an http URL (the USB footage
 * server on loopback).
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.bytedeco.javacpp.Loader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_CLOSEST = 3;

    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_FILESIZE = "filesize";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_FRAMERATE = "framerate";

    private String source;
    private JSONObject format;
    private JSONObject videoStream;

    public FFmpegMediaMetadataRetriever() {
    }

    /** Reads the metadata at once; throws IllegalArgumentException if ffprobe cannot read the source. */
    public void setDataSource(String path) {
        source = path;
        byte[] json = run(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error", "-print_format", "json",
                "-show_format", "-show_streams", path);
        if (json == null) {
            throw new IllegalArgumentException("setDataSource failed: " + path);
        }
        try {
            JSONObject probe = new JSONObject(new String(json, StandardCharsets.UTF_8));
            format = probe.optJSONObject("format");
            JSONArray streams = probe.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                if ("video".equals(stream.optString("codec_type")) && videoStream == null) {
                    videoStream = stream;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("setDataSource failed: " + path, e);
        }
    }

    /**
     * "duration" in whole milliseconds, "filesize" in bytes, "video_width"/"video_height" in
     * pixels, "framerate" in frames per second; null for an unknown key or value.
     */
    public String extractMetadata(String key) {
        if (format == null) {
            return null;
        }
        switch (key) {
            case METADATA_KEY_DURATION:
                String seconds = format.optString("duration", null);
                return seconds == null ? null : String.valueOf(Math.round(Double.parseDouble(seconds) * 1000));
            case METADATA_KEY_FILESIZE:
                return format.optString("size", null);
            case METADATA_KEY_VIDEO_WIDTH:
                return videoStream == null ? null : videoStream.optString("width", null);
            case METADATA_KEY_VIDEO_HEIGHT:
                return videoStream == null ? null : videoStream.optString("height", null);
            case METADATA_KEY_FRAMERATE:
                return videoStream == null ? null : frameRate(videoStream.optString("avg_frame_rate", ""));
            default:
                JSONObject tags = format.optJSONObject("tags");
                return tags == null ? null : tags.optString(key, null);
        }
    }

    /** The frame at timeUs microseconds, decoded from a PNG that ffmpeg writes; null if none. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (source == null) {
            return null;
        }
        byte[] png = run(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-v", "error",
                "-ss", String.format(Locale.US, "%.6f", timeUs / 1_000_000.0), "-i", source,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public void release() {
        source = null;
        format = null;
        videoStream = null;
    }

    /** "30000/1001" gives "29.97", "30/1" gives "30". */
    private static String frameRate(String rate) {
        String[] parts = rate.split("/");
        try {
            double value = parts.length == 2 ? Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]) : Double.parseDouble(rate);
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return null;
            }
            return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Standard output of the command, or null if it fails. */
    private static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            return process.waitFor() == 0 ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
