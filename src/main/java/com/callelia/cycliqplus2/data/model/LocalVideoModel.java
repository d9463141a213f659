/*
 * Mutable entry for a device video: bucket id and name, video id, path, duration, selection flag,
 * resolution and an int date. isVideoValid is the only field the constructor does not take.
 * setVideoValid changes it, and so can a direct write to the public field.
 */
package com.callelia.cycliqplus2.data.model;

public class LocalVideoModel {

    public int bucketId;  // gallery id
    public String bucketName;   // gallery name
    public int videoID;
    public String videoPath;
    public int duration;
    public boolean isSelected;
    /**
     * The field initializer runs before the constructor body, so every new instance counts as
     * valid until changed.
     */
    public boolean isVideoValid = true;
    public String resolution;
    public int date;


    public LocalVideoModel(int bucketId, String bucketName, int id, String path, int duration,  boolean selected, String resolution, int date){
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.videoID = id;
        this.videoPath = path;
        this.duration = duration;
        this.isSelected = selected;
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
