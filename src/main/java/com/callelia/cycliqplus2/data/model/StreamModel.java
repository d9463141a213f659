package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One Strava activity stream (time, latlng, heartrate, ...).
 */
public class StreamModel {

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private List<Object> data;

    public String getType() {
        return type;
    }

    /**
     * The stream's values joined with "||", the form the cache files are written and split in. A
     * latlng point stays a list, e.g. "[-33.8, 151.2]"; a number is Gson's double, e.g. "12.0".
     */
    public String getData() {
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            for (Object value : data) {
                if (builder.length() > 0) {
                    builder.append("||");
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }
}
