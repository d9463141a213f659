/*
 * Serializable holder for one avatar's metric data. For altitude, cadence, grade, heart rate,
 * latlng, time, speed and watts it keeps a value string and a separate path string. It also holds
 * a video id, data start and end time text, an int map setting and a list of chosen metric labels.
 * The public string constants give key names for these items and metric labels for the list.
 * Fields are package-private with public accessors, and the metrics list is created on first read,
 * so getMetricsList never returns null.
 */
package com.callelia.cycliqplus2.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvatarItem implements Serializable {
    /**
     * Key strings such as grade_smooth and velocity_smooth use underscores, while the Java fields
     * and accessors use camel case.
     */
    public static final String ID = "id";
    public static final String ALTITUDE = "altitude";
    public static final String CADENCE = "cadence";
    public static final String GRADESMOOTH = "grade_smooth";
    public static final String HEARTRATE = "heartrate";
    public static final String LATLNG = "latlng";
    public static final String TIME = "time";
    public static final String VELOCITYSMOOTH = "velocity_smooth";
    public static final String WATTS = "watts";

    public static final String SHOW_MAP = "ShowMap";

    /**
     * Labels for metricsList entries; this set has Wattage but no Cadence label, unlike
     * AvatarData.
     */
    public static final String METRICS_ELEVATION = "Elevation";
    public static final String METRICS_GRADIENT = "Gradient";
    public static final String METRICS_HEARTRATE = "HeartRate";
    public static final String METRICS_SPEED = "Speed";
    public static final String METRICS_WATTAGE = "Wattage";

    /**
     * Key name for the mapData field; SHOW_MAP is a separate constant with different text.
     */
    public static final String MAP_DATA = "map";

    public static final String DATA_START_TIME = "start_time";
    public static final String DATA_END_TIME = "end_time";

    public static final String VIDEO_ID = "video_id";

    /**
     * Stays null until it is first read or explicitly set, and the getter replaces null with an
     * empty ArrayList.
     */
    List<String> metricsList;

    /**
     * An int that defaults to 0, so an unset item and one explicitly set to 0 look the same.
     */
    int mapData;

    /**
     * A long that stays 0 until setVideoId runs.
     */
    long videoId;

    String altitude;

    String altitudePath;

    /**
     * Start and end are kept as text, and any parsing or comparison is left to the caller.
     */
    String dataEndTime;

    String dataStartTime;

    String gradeSmooth;

    String gradeSmoothPath;

    String cadence;

    String cadencePath;

    String heartrate;

    String heartratePath;

    String latlng;

    String latlngPath;

    String time;

    String timePath;

    String velocitySmooth;

    String velocitySmoothPath;

    String watts;

    String wattsPath;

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

    public String getAltitudePath() {
        return altitudePath;
    }

    public void setAltitudePath(String altitudePath) {
        this.altitudePath = altitudePath;
    }

    public String getCadencePath() {
        return cadencePath;
    }

    public void setCadencePath(String cadencePath) {
        this.cadencePath = cadencePath;
    }

    public String getGradeSmoothPath() {
        return gradeSmoothPath;
    }

    public void setGradeSmoothPath(String gradeSmoothPath) {
        this.gradeSmoothPath = gradeSmoothPath;
    }

    public String getHeartratePath() {
        return heartratePath;
    }

    public void setHeartratePath(String heartratePath) {
        this.heartratePath = heartratePath;
    }

    public String getVelocitySmoothPath() {
        return velocitySmoothPath;
    }

    public void setVelocitySmoothPath(String velocitySmoothPath) {
        this.velocitySmoothPath = velocitySmoothPath;
    }

    public String getWattsPath() {
        return wattsPath;
    }

    public void setWattsPath(String wattsPath) {
        this.wattsPath = wattsPath;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getLatlngPath() {
        return latlngPath;
    }

    public void setLatlngPath(String latlngPath) {
        this.latlngPath = latlngPath;
    }

    public String getTimePath() {
        return timePath;
    }

    public void setTimePath(String timePath) {
        this.timePath = timePath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public String getDataEndTime() {
        return dataEndTime;
    }

    public void setDataEndTime(String dataEndTime) {
        this.dataEndTime = dataEndTime;
    }

    public String getDataStartTime() {
        return dataStartTime;
    }

    public void setDataStartTime(String dataStartTime) {
        this.dataStartTime = dataStartTime;
    }

    /**
     *
     * @return Return the metrics list, creating an empty one if none is set
     */
    public List<String> getMetricsList() {
        // After setMetricsList(null), the next read installs a fresh empty list instead of
        // returning null.
        if (metricsList == null) {
            metricsList = new ArrayList<>();
        }

        // The list returned is the field itself, so adding labels to it updates this item
        // directly.
        return metricsList;
    }

    /**
     * Set the metrics list
     */
    public void setMetricsList(List<String> metricsList) {
        // Stores the caller's list by reference, so later changes the caller makes to it show up
        // here. Passing null is allowed, and the next getMetricsList call replaces it with an
        // empty list.
        this.metricsList = metricsList;
    }

    public int getMapData() {
        return mapData;
    }

    public void setMapData(int mapData) {
        this.mapData = mapData;
    }
}
