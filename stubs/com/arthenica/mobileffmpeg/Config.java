/*
 * Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.Config), which is not served and runs
 * only on Android: holds the return codes the app tests for and the one process-wide log and
 * statistics callback that FFmpeg hands the output of the bytedeco ffmpeg executable to.
 */
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";

    public static final int RETURN_CODE_SUCCESS = 0;

    /** ffmpeg exits with 255 when it is stopped by a signal, which is how FFmpeg.cancel stops it. */
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;

    /** The callback is global: the last call wins for every running and later execution. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static void log(long executionId, String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(executionId, line));
        }
        StatisticsCallback statistics = statisticsCallback;
        if (statistics != null && line.startsWith("frame=")) {
            Statistics parsed = Statistics.parse(executionId, line);
            if (parsed != null) {
                statistics.apply(parsed);
            }
        }
    }
}
