/*
 * Pairs an integer id with a device description held as a JSON string, which this class stores as
 * given and never parses.
 */
package com.callelia.cycliqplus2.models;

public class PairedDeviceModel {
    public static final String ID = "id";
    public static final String DEVICE_MODEL_JSON = "device_model_json";

    private int id;
    private String deviceModelJson;

    public PairedDeviceModel(int id, String deviceModelJson) {
        this.id = id;
        this.deviceModelJson = deviceModelJson;
    }

    public int getId() {
        return id;
    }

    public String getDeviceModelJson() {
        return deviceModelJson;
    }
}
