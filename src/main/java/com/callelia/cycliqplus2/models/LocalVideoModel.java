/*
 * Holds one video entry's metadata in public, mutable fields with a few accessors, so callers can
 * read or write each value either directly or through the methods.
 */
package com.callelia.cycliqplus2.models;

public class LocalVideoModel {
    public int bucketId;
    public String bucketName;
    public int videoID;
    public String videoPath;
    public int duration;
    public boolean isSelected;
    public String resolution;
    public int date;
    /**
     * Every new instance starts with this set to true, because the constructor never assigns it;
     * only setVideoValid or a direct write changes it.
     */
    public boolean isVideoValid = true;

    public LocalVideoModel(int bucketId, String bucketName, int videoID, String videoPath, int duration, boolean isSelected, String resolution, int date) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.videoID = videoID;
        this.videoPath = videoPath;
        this.duration = duration;
        this.isSelected = isSelected;
        this.resolution = resolution;
        this.date = date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getDate() {
        return date;
    }

    public void setVideoValid(boolean videoValid) {
        isVideoValid = videoValid;
    }

    public boolean isVideoValid() {
        return isVideoValid;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
