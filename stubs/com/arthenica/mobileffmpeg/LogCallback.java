/* Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.LogCallback): receives each log line of a running ffmpeg. */
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
