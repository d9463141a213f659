/*
 * Reports whether Bluetooth, Wi-Fi and GPS are on, lists paired Bluetooth devices and removes a
 * pairing. Missing adapters and permission or reflection errors give false, an empty set or a log
 * entry instead of an exception.
 */
package com.callelia.cycliqplus2.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.Set;

import timber.log.Timber;

public class MobileUtils {

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isWifiEnabled(Context context) {
        // Taken from the application context so the service is not tied to an activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any exception, e.g. a null manager or no GPS provider, is answered as disabled.
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Never null: an empty set when there is no adapter or the connect permission is missing.
     */
    public static Set<BluetoothDevice> getBluetoothPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return Collections.emptySet();
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            // A null set becomes an empty one so callers can iterate without checks.
            return devices != null ? devices : Collections.<BluetoothDevice>emptySet();
        } catch (SecurityException e) {
            Timber.e(e);
            return Collections.emptySet();
        }
    }

    /**
     * Removes the bond through the hidden removeBond method.
     */
    public static void unpairBluetoothDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up by reflection; any failure is only logged, so the caller
            // cannot tell whether the device was unpaired.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
