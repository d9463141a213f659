/*
 * Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.Statistics): the frame number and
 * time (ms) read from a progress line "frame=  48 fps=0.0 q=-1.0 size= 256kB time=00:00:02.00
 * bitrate=..." of the bytedeco ffmpeg executable.
 */
package com.arthenica.mobileffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statistics {

    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final long executionId;
    private final int videoFrameNumber;
    private final int time;

    Statistics(long executionId, int videoFrameNumber, int time) {
        this.executionId = executionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    static Statistics parse(long executionId, String line) {
        Matcher frame = FRAME.matcher(line);
        Matcher time = TIME.matcher(line);
        if (!frame.find() || !time.find()) {
            return null;
        }
        double seconds = Integer.parseInt(time.group(2)) * 3600 + Integer.parseInt(time.group(3)) * 60
                + Double.parseDouble(time.group(4));
        int millis = (int) Math.round(seconds * 1000);
        return new Statistics(executionId, Integer.parseInt(frame.group(1)), time.group(1).isEmpty() ? millis : -millis);
    }

    public long getExecutionId() {
        return executionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }
}
