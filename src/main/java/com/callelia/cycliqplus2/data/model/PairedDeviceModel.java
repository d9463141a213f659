/*
 * Row model for new_paired_devices: an id plus a device-model JSON string, with the column names
 * as constants. The JSON is held unparsed, and turning it into an object is left to callers.
 */
package com.callelia.cycliqplus2.data.model;

public class PairedDeviceModel {

    public static final String ID    = "id";
    public static final String DEVICE_MODEL_JSON  = "device_model_json";

    private int id;
    private String deviceModelJson;

    public PairedDeviceModel(int id, String deviceModelJson){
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
