/* Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.ExecuteCallback): told the exit code when an ffmpeg run ends. */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
