/*
 * Holds one activity as Gson deserializes it from the activity list endpoint, with each field
 * bound to a JSON key by its SerializedName annotation. Keys missing from the response leave Java
 * defaults: zero, false or null. Only the first five fields have setters. The rest have getters
 * only and are filled by Gson, which writes private fields through reflection.
 */
package com.callelia.cycliqplus2.models;

import com.google.gson.annotations.SerializedName;

public class ActivityModel {

    /**
     * The id is a long, so values beyond the int range still fit, matching the long activityId
     * that HttpApi.getStreams takes.
     */
    @SerializedName("id")
    private long activityId;

    @SerializedName("elapsed_time")
    private int elapsedTime;

    @SerializedName("moving_time")
    private int movingTime;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("start_date_local")
    private String startDateLocal;

    @SerializedName("distance")
    private double distance;

    /**
     * The annotation ties this field to total_elevation_gain regardless of how the Java field is
     * spelled.
     */
    @SerializedName("total_elevation_gain")
    private double totalElavationGain;

    @SerializedName("average_speed")
    private double averageSpeed;

    @SerializedName("max_speed")
    private double maxSpeed;

    @SerializedName("average_watts")
    private double averageWatts;

    @SerializedName("device_watts")
    private boolean isDeviceWatts;

    @SerializedName("has_heartrate")
    private boolean hasHeartRate;

    /**
     * Read this together with hasHeartRate: when the response omits the average, the field stays
     * 0.0, which looks the same as a real zero.
     */
    @SerializedName("average_heartrate")
    private double averageHeartRate;

    @SerializedName("elev_high")
    private double elavationHigh;

    /**
     * Declared as String, so Gson's string adapter stores a numeric coordinate as its text and
     * callers must parse it.
     */
    @SerializedName("start_latitude")
    private String startLatitude;

    @SerializedName("start_longitude")
    private String startLongitude;


    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(int movingTime) {
        this.movingTime = movingTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDateLocal() {
        return startDateLocal;
    }

    public void setStartDateLocal(String startDateLocal) {
        this.startDateLocal = startDateLocal;
    }

    public double getDistance() {
        return distance;
    }

    public double getTotalElavationGain() {
        return totalElavationGain;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getAverageWatts() {
        return averageWatts;
    }

    public boolean isDeviceWatts() {
        return isDeviceWatts;
    }

    public boolean isHasHeartRate() {
        return hasHeartRate;
    }

    public double getAverageHeartRate() {
        return averageHeartRate;
    }

    public double getElavationHigh() {
        return elavationHigh;
    }

    public String getStartLatitude() {
        return startLatitude;
    }

    public String getStartLongitude() {
        return startLongitude;
    }


}
