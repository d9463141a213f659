/*
 * Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.LogMessage): one line ffmpeg wrote to
 * its log (stderr), or a metadata entry's key or value.
 */
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final long executionId;
    private final String text;

    LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
