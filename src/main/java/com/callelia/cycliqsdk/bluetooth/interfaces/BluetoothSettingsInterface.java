package com.callelia.cycliqsdk.bluetooth.interfaces;

/**
 * Bluetooth settings interface.
 */
public interface BluetoothSettingsInterface {

    /**
     * Called when command results given
     *
     * @param responseBytes Response while running BLE command
     * @param response      Converted response into string while running BLE command
     *
     */
    void onCommandResult(byte[] responseBytes, String response);

    /**
     * Called when BLE command result is empty
     */
    void onCommandNoResponse();
}
