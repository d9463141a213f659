/*
 * Value holder for one video's media properties: creation time, date, duration both as a string
 * and as an int, frame width and height, resolution and fps strings, two audio flags, a withAudio
 * flag and the path. Every value comes in through the constructor. date, duration, width, height,
 * resolution and fps are public fields that callers can also overwrite. The other fields are
 * private and cannot change after construction. HighlightMultipleVideoModel2 pairs an instance
 * with a start and a length.
 */
package com.callelia.cycliqplus2.data.model;

public class FfmpegModel {
    private String creation_time;
    private int durationInt;
    public int date;
    public String duration;
    public int width;
    public int height;
    public String resolution;
    public String fps;
    private boolean isAudioValid;
    private boolean isMono;
    private String videoPath;
    private boolean withAudio;


    /**
     * The parameter order differs from the field order: date comes before the duration string,
     * which comes before durationInt. Swapping any of the int arguments (date, durationInt, width,
     * height) still compiles.
     */
    public FfmpegModel(String creation_time, int date, String duration, int durationInt, int width, int height, String resolution, String fps, boolean isAudioValid, boolean isMono, String videoPath, boolean withAudio){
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
