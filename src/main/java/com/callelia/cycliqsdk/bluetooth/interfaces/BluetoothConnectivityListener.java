/*
 * Callbacks that report a device link being connected, disconnected or not connected, its services
 * being discovered, or a timeout.
 */
package com.callelia.cycliqsdk.bluetooth.interfaces;

public interface BluetoothConnectivityListener {
    void onDeviceConnected();

    void onDeviceDisconnected();

    void onServiceDiscovered();

    void onDeviceNotConnected();

    void onTimeout();
}
