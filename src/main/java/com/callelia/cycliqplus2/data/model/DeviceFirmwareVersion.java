/*
 * Read-only Gson mapping of four firmware strings: the current DSP and BLE versions and their
 * supported counterparts, read from dsp_fw_ver, ble_fw_ver, dsp_fw_supported and ble_fw_supported.
 * Values stay strings, so any version comparison is up to callers, and absent keys give null.
 */
package com.callelia.cycliqplus2.data.model;

import com.google.gson.annotations.SerializedName;

public class DeviceFirmwareVersion {

    @SerializedName("dsp_fw_ver")
    private String dspFWVersion;

    @SerializedName("ble_fw_ver")
    private String bleFWVersion;

    @SerializedName("dsp_fw_supported")
    private String dspFWSupported;

    @SerializedName("ble_fw_supported")
    private String bleFWSupported;

    public String getDspFWSupported() {
        return dspFWSupported;
    }

    public String getBleFWSupported() {
        return bleFWSupported;
    }

    public String getDspFWVersion() {
        return dspFWVersion;
    }

    public String getBleFWVersion() {
        return bleFWVersion;
    }

}
