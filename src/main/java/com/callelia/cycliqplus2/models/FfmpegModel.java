/*
 * Carries media details for one video, set once through a twelve-argument constructor and read
 * through getters. The fields are also public and non-final, so any holder can overwrite them
 * after construction.
 */
package com.callelia.cycliqplus2.models;

public class FfmpegModel {
    public String creation_time;
    public int date;
    /**
     * duration holds text and durationInt holds a numeric form; the constructor sets each
     * independently, so nothing here keeps them consistent.
     */
    public String duration;
    public int durationInt;
    public int width;
    public int height;
    public String resolution;
    public String fps;
    public boolean isAudioValid;
    public boolean isMono;
    public String videoPath;
    public boolean withAudio;

    /**
     * Several adjacent parameters share a type, such as durationInt, width and height (all int)
     * and the three booleans. The compiler will not catch a swapped argument, so keep call sites
     * in this exact order.
     */
    public FfmpegModel(String creation_time, int date, String duration, int durationInt, int width,
                       int height, String resolution, String fps, boolean isAudioValid,
                       boolean isMono, String videoPath, boolean withAudio) {
        this.creation_time = creation_time;
        this.date = date;
        this.duration = duration;
        this.durationInt = durationInt;
        this.width = width;
        this.height = height;
        this.resolution = resolution;
        this.fps = fps;
        this.isAudioValid = isAudioValid;
        this.isMono = isMono;
        this.videoPath = videoPath;
        this.withAudio = withAudio;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public int getDurationInt() {
        return durationInt;
    }

    public int getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getResolution() {
        return resolution;
    }

    public String getFps() {
        return fps;
    }

    public boolean isAudioValid() {
        return isAudioValid;
    }

    public boolean isMono() {
        return isMono;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isWithAudio() {
        return withAudio;
    }
}
