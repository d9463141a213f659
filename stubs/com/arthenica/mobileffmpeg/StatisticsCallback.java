/* Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.StatisticsCallback): receives ffmpeg's progress figures. */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
