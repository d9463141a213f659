/*
 * Lists the four camera models a Bluetooth connection can target.
 */
package com.callelia.cycliqsdk.utilities;

public enum BluetoothDeviceType {
    Fly12,
    Fly12CE,
    Fly6CE,
    Fly6GEN3;
}
