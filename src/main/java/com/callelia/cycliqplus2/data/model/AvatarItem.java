/*
 * Row model for the strava table: the constants ALTITUDE through MAP_DATA are the column names
 * SqliteHelper.onCreate uses, and the private fields hold one row's values. Besides the stored
 * values, each stream has a parallel *Path string, and the item keeps a metricsList of strings;
 * the table has no column for either. getMetricsList creates an empty list on first use, so
 * callers can add to it without a null check. Because the class is Serializable, the paths and the
 * list travel with the item.
 */
package com.callelia.cycliqplus2.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvatarItem implements Serializable {

    /**
     * "id" is not a column of the strava table, whose key column is VIDEO_ID.
     */
    public static final String ID = "id";
    /**
     * These labels are not column names, and no code in this class links a label to a stream
     * field.
     */
    public static final String METRICS_ELEVATION = "Elevation";
    public static final String METRICS_HEARTRATE = "HeartRate";
    public static final String METRICS_SPEED = "Speed";
    public static final String METRICS_WATTAGE = "Wattage";
    public static final String METRICS_GRADIENT = "Gradient";
    public static final String SHOW_MAP = "ShowMap";


    /**
     * Changing one of these column names changes the schema of databases created afterwards.
     * Existing databases keep the old column until onUpgrade recreates the tables.
     */
    public static final String ALTITUDE = "altitude";
    public static final String CADENCE = "cadence";
    public static final String GRADESMOOTH = "grade_smooth";
    public static final String HEARTRATE = "heartrate";
    public static final String LATLNG = "latlng";
    public static final String TIME = "time";
    public static final String VELOCITYSMOOTH = "velocity_smooth";
    public static final String WATTS = "watts";
    /**
     * start_time and end_time are stored as varchar and held as Strings, so any comparison of them
     * is textual unless callers parse them first.
     */
    public static final String DATA_START_TIME    = "start_time";
    public static final String DATA_END_TIME    = "end_time";
    /**
     * video_id is the strava table's primary key, so inserting a second row with the same value
     * conflicts with the first.
     */
    public static final String VIDEO_ID    = "video_id";
    public static final String MAP_DATA = "map";

    private String altitude;
    private String cadence;
    private String gradeSmooth;
    private String heartrate;
    /**
     * SQLite integer columns hold 64-bit values, so the full long range of videoId fits the
     * video_id column.
     */
    private long videoId;
    private String latlng;
    private String time;
    private String velocitySmooth;
    private String watts;
    private String dataStartTime;
    private String dataEndTime;
    /**
     * Created lazily by getMetricsList. If setMetricsList stores null, the next get creates a
     * fresh empty list.
     */
    private List<String> metricsList;
    private int mapData;

    /**
     * The *Path fields have no column constants, so they exist only in memory and in Java
     * serialization.
     */
    private String altitudePath;
    private String cadencePath;
    private String gradeSmoothPath;
    private String heartratePath;
    private String latlngPath;
    private String timePath;
    private String velocitySmoothPath;
    private String wattsPath;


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
     * Returns the same list instance on every call, so edits made through the returned list change
     * this item.
     */
    public List<String> getMetricsList() {
        if(this.metricsList == null){
            this.metricsList = new ArrayList<>();
        }
        return metricsList;
    }

    public void setMetricsList(List<String> metricsList) {
        this.metricsList = metricsList;
    }

    public int getMapData() {
        return mapData;
    }

    public void setMapData(int mapData) {
        this.mapData = mapData;
    }
}
