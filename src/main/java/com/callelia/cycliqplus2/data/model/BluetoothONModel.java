/*
 * Row model for the bluetooth_on_status table: the constants are its column names and the fields
 * hold one row. The constructor leaves id at 0, so an instance built for insert carries no key,
 * and there is no setter to record the one AUTOINCREMENT assigns. The firmware-status values stay
 * ints as stored.
 */
package com.callelia.cycliqplus2.data.model;

public class BluetoothONModel {

    public static final String ID = "id";
    public static final String FIRMWARE = "firmware";
    public static final String MACADDRESS = "macaddress";
    public static final String ISLATESTFW = "is_latest";
    public static final String BLEONSTATUS = "ble_on_status";

    private int id;
    private String firmware;
    private String macaddress;
    private int isLatestFW;
    private int bleOnStatus;


    public BluetoothONModel(String firmware, String macaddress, int isLatestFW, int bleOnStatus){
        this.firmware = firmware;
        this.macaddress = macaddress;
        this.isLatestFW = isLatestFW;
        this.bleOnStatus = bleOnStatus;
    }


    public int getId() {
        return id;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getMacaddress() {
        return macaddress;
    }

    /**
     * Returns the stored int despite the is- prefix, so callers must compare the value themselves.
     */
    public int isLatestFW() {
        return isLatestFW;
    }

    public int getBleOnStatus() {
        return bleOnStatus;
    }

}
