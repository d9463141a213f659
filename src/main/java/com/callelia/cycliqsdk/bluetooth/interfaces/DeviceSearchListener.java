/*
 * Callbacks for the outcome of a device scan: one device found, several found, none found, the
 * scan cancelled, or the scan failed with an error type and message.
 */
package com.callelia.cycliqsdk.bluetooth.interfaces;

import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.ErrorType;

import java.util.List;

public interface DeviceSearchListener {

    void onDeviceFound(BluetoothDeviceModel deviceModel);

    void onMultipleDeviceFound(List<BluetoothDeviceModel> deviceModels);

    void noDeviceFound();

    void onScanCanceled();

    void onScanFailed(ErrorType errorType, String error);
}
