/*
 * Gson mapping of an activity record, where each field's SerializedName gives the JSON key it is
 * read from. Gson fills the private fields by reflection through the implicit no-argument
 * constructor. Keys missing from the JSON leave numbers at 0, booleans false, and strings and
 * lists null. Only activityId, elapsedTime, movingTime, startDate and startDateLocal have setters;
 * the other fields are read-only after parsing.
 */
package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityModel {

    /**
     * The JSON id is read into a long, so ids beyond int range still fit.
     */
    @SerializedName("id")
    private long activityId;

    /**
     * elapsed_time and moving_time are parsed as int, so a JSON value with a fractional part makes
     * Gson's parsing fail.
     */
    @SerializedName("elapsed_time")
    private int elapsedTime;

    @SerializedName("moving_time")
    private int movingTime;

    /**
     * Both start dates are kept as raw strings, and nothing here parses them into dates.
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("start_date_local")
    private String startDateLocal;

    @SerializedName("distance")
    private double distance;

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

    @SerializedName("average_heartrate")
    private double averageHeartRate;

    @SerializedName("elev_high")
    private double elavationHigh;

    /**
     * start_latlng and end_latlng arrive as JSON number arrays and become Double lists. They are
     * null when the key is absent.
     */
    @SerializedName("start_latlng")
    private List<Double> startLatitude;

    @SerializedName("end_latlng")
    private List<Double> endLatitude;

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

    public List<Double> getStartLatitude() {
        return startLatitude;
    }

    public List<Double> getStartLongitude() {
        return startLatitude;
    }
}
