/*
 * Wraps a Bluetooth device found by the SDK with its device type, signal strength (RSSI) and a
 * status of Online, Offline or Detected. The first constructor copies the device's name and MAC
 * address into an inner BluetoothDeviceInfo, while the second takes no device and leaves that info
 * null, so getBluetoothDeviceInfo returns null for models built that way.
 */
package com.callelia.cycliqsdk.models;

import android.bluetooth.BluetoothDevice;

import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

public class BluetoothDeviceModel {

    public BluetoothDeviceType bluetoothDeviceType;
    private BluetoothDeviceInfo bluetoothDeviceInfo;
    private int bluetoothRSSI;
    public BluetoothStatus bluetoothStatus;

    public BluetoothDeviceModel(BluetoothDevice device, BluetoothDeviceType deviceType, int rssi, BluetoothStatus status) {
        bluetoothDeviceInfo = new BluetoothDeviceInfo(device);
        this.bluetoothDeviceType = deviceType;
        this.bluetoothRSSI = rssi;
        this.bluetoothStatus = status;
    }

    /**
     * No BluetoothDevice is given here, so bluetoothDeviceInfo stays null; callers must check
     * before reading the name or address.
     */
    public BluetoothDeviceModel(BluetoothDeviceType deviceType, int rssi, BluetoothStatus status) {
        this.bluetoothDeviceType = deviceType;
        this.bluetoothRSSI = rssi;
        this.bluetoothStatus = status;
    }

    public BluetoothDeviceInfo getBluetoothDeviceInfo() {
        return bluetoothDeviceInfo;
    }

    public BluetoothDeviceType getBluetoothDeviceType() {
        return bluetoothDeviceType;
    }

    public enum BluetoothStatus {
        Online,
        Offline,
        Detected
    }

    public int getBluetoothRssi() {
        return bluetoothRSSI;
    }

    public BluetoothStatus getBluetoothStatus() {
        return bluetoothStatus;
    }


    /**
     * Inner, non-static class with a private constructor, so only an enclosing
     * BluetoothDeviceModel can create it.
     */
    public class BluetoothDeviceInfo {
        private String deviceName = "";
        private String deviceMacAddress = "";

        private BluetoothDeviceInfo(BluetoothDevice device) {
            // A null name or address from the platform is stored as an empty string, so the
            // getters never return null.
            this.deviceName = device.getName() == null ? "" : device.getName();
            this.deviceMacAddress = device.getAddress() == null ? "" : device.getAddress();
        }

        // Methods
        public String getBluetoothMacAddress() {
            return deviceMacAddress;
        }

        public String getBluetoothDeviceName() {
            // Spaces are removed on each read while the stored name is left unchanged, e.g. "Bike
            // Cam" is returned as "BikeCam".
            return deviceName.replace(" ", "");
        }
    }
}
