/*
 * Serializable holder for one set of ride metric streams, each kept as a string, plus an avatar
 * id, a map file string and one int per metric in fields named as images. The METRICS_* and
 * SHOW_MAP constants are labels for callers; no code in this class uses them. With only String and
 * int fields, an instance can be passed as a whole through Java serialization. No serialVersionUID
 * is declared, so the JVM computes one from the class shape, and adding or renaming fields changes
 * it.
 */
package com.callelia.cycliqplus2.data.model;

import java.io.Serializable;

public class AvatarData implements Serializable{

    /**
     * METRICS_POWER here is "Power", while AvatarItem's matching label is METRICS_WATTAGE
     * "Wattage", so strings from the two classes do not compare equal for that metric.
     * METRICS_CADENCE exists only in this class.
     */
    public static final String METRICS_ELEVATION = "Elevation";
    public static final String METRICS_HEARTRATE = "HeartRate";
    public static final String METRICS_SPEED = "Speed";
    public static final String METRICS_POWER = "Power";
    public static final String METRICS_GRADIENT = "Gradient";
    public static final String METRICS_CADENCE = "Cadence";
    public static final String SHOW_MAP = "ShowMap";

    /**
     * The metric streams are opaque strings; this class neither parses nor checks them, so any
     * format is passed through exactly as set.
     */
    private String altitude;
    private String cadence;
    private String gradeSmooth;
    private String heartrate;
    private String latlng;
    private String time;
    private String velocitySmooth;
    private String watts;
    /**
     * Stays 0 until setAvatarId is called.
     */
    private int avatarId;
    private String mapFile;
    /**
     * Each metric has a paired int that stays 0 until set. The fields gradeImage, velocityImage
     * and wattImage are reached through getters and setters named GradeSmoothImage,
     * VelocitySmoothImage and WattsImage.
     */
    private int altitudeImage;
    private int cadenceImage;
    private int gradeImage;
    private int heartrateImage;
    private int velocityImage;
    private int wattImage;


    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int id) {
        avatarId = id;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getCadence() {
        return cadence;
    }

    public void setCadence(String cadence) {
        this.cadence = cadence;
    }

    public String getGradeSmooth() {
        return gradeSmooth;
    }

    public void setGradeSmooth(String gradeSmooth) {
        this.gradeSmooth = gradeSmooth;
    }

    public String getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(String heartrate) {
        this.heartrate = heartrate;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVelocitySmooth() {
        return velocitySmooth;
    }

    public void setVelocitySmooth(String velocitySmooth) {
        this.velocitySmooth = velocitySmooth;
    }

    public String getWatts() {
        return watts;
    }

    public void setWatts(String watts) {
        this.watts = watts;
    }

    public String getMapFile() {
        return mapFile;
    }

    public void setMapFile(String mapFile) {
        this.mapFile = mapFile;
    }

    public int getAltitudeImage() {
        return altitudeImage;
    }

    public void setAltitudeImage(int altitudeImage) {
        this.altitudeImage = altitudeImage;
    }

    public int getCadenceImage() {
        return cadenceImage;
    }

    public void setCadenceImage(int cadenceImage) {
        this.cadenceImage = cadenceImage;
    }

    public int getGradeSmoothImage() {
        return gradeImage;
    }

    public void setGradeSmoothImage(int gradeImage) {
        this.gradeImage = gradeImage;
    }

    public int getHeartrateImage() {
        return heartrateImage;
    }

    public void setHeartrateImage(int heartrateImage) {
        this.heartrateImage = heartrateImage;
    }

    public int getVelocitySmoothImage() {
        return velocityImage;
    }

    public void setVelocitySmoothImage(int velocityImage) {
        this.velocityImage = velocityImage;
    }

    public int getWattsImage() {
        return wattImage;
    }

    public void setWattsImage(int wattImage) {
        this.wattImage = wattImage;
    }
}
