/*
 * Serializable bundle of per-avatar display values: for each metric a String value and an int
 * companion field, plus an id, latlng text, time and a map file name. Fields are package-private,
 * so classes in this package can set them directly while other classes use the accessors. The
 * METRICS_ constants name metric choices. This set has Cadence and Power where AvatarItem has
 * Wattage, so the two sets of labels do not all match.
 */
package com.callelia.cycliqplus2.models;

import java.io.Serializable;

public class AvatarData implements Serializable {

    public static final String METRICS_CADENCE = "Cadence";
    public static final String METRICS_ELEVATION = "Elevation";
    public static final String METRICS_GRADIENT = "Gradient";
    public static final String METRICS_HEARTRATE = "HeartRate";
    public static final String METRICS_POWER = "Power";
    public static final String METRICS_SPEED = "Speed";

    /**
     * Same text as AvatarItem.SHOW_MAP, so either constant matches the same value.
     */
    public static final String SHOW_MAP = "ShowMap";

    /**
     * Plain int identifier that stays 0 until set.
     */
    int avatarId;

    String altitude;

    /**
     * Each metric pairs a String value with an int field, and the int is 0 until set, as Java
     * defaults it.
     */
    int altitudeImage;

    String cadence;

    int cadenceImage;

    String gradeSmooth;

    /**
     * Exposed through getGradeSmoothImage and setGradeSmoothImage, so the accessor names differ
     * from this field's name.
     */
    int gradeImage;

    String heartrate;

    int heartrateImage;

    String latlng;

    String mapFile;

    String time;

    String velocitySmooth;

    /**
     * Accessed through getVelocitySmoothImage and setVelocitySmoothImage.
     */
    int velocityImage;

    String watts;

    /**
     * Accessed through getWattsImage and setWattsImage, so search by accessor name, not field
     * name, when tracing where it is used.
     */
    int wattImage;

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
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
