/*
 * Keeps paired Bluetooth device details, a few UI flags and per-model alarm states in a preference
 * file of its own. Setters commit at once through the instance's editor, and getters return a
 * default for missing keys. Alarm state is keyed by device type, with one key each for three
 * types.
 */
package com.callelia.cycliqplus2.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

/**
 * Uses its own preference file, separate from "callelia". Each instance creates its own editor.
 */
public class SharedPrefUtility {
    private static final String BLUETOOTH_SHARED_PREF = "BLUE_TOOTH_SHARED_PREF";
    private static final String BLUETOOTH_DEVICE_ADDRESS = "BT_DEVICE_ADDRESS";
    private static final String BLUETOOTH_DEVICE_NAME = "BT_DEVICE_NAME";
    private static final String BLUETOOTH_DEVICE_MODEL = "bluetooth_device_model";
    private static final String FROM_RESTART = "from_restart";
    private static final String TOOLTIP_ON = "tooltip_on";
    private static final String DOWNLOAD_MAPS = "download_maps";
    private static final String ALARM_DIALOG_SHOWING = "alarm_dialog_showing";
    private static final String ALARM_STATE_FLY12 = "alarm_state_fly12";
    private static final String ALARM_STATE_FLY12CE = "alarm_state_fly12ce";
    private static final String ALARM_STATE_FLY6CE = "alarm_state_fly6ce";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * The lint check for edit() without a commit is suppressed because each setter commits, not
     * this constructor.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPrefUtility(Context context) {
        mSharedPreferences = context.getSharedPreferences(BLUETOOTH_SHARED_PREF, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public void setPairedDeviceAddress(String address) {
        mEditor.putString(BLUETOOTH_DEVICE_ADDRESS, address);
        mEditor.commit();
    }

    public String getPairedBTDeviceAddress() {
        // Returns null, not an empty string, when no device address is stored; the name and model
        // getters also default to null.
        return mSharedPreferences.getString(BLUETOOTH_DEVICE_ADDRESS, null);
    }

    public void deletePairedDeviceAddress() {
        mEditor.remove(BLUETOOTH_DEVICE_ADDRESS);
        mEditor.commit();
    }

    public void setPairedDeviceName(String name) {
        mEditor.putString(BLUETOOTH_DEVICE_NAME, name);
        mEditor.commit();
    }

    public String getPairedBTDeviceName() {
        return mSharedPreferences.getString(BLUETOOTH_DEVICE_NAME, null);
    }

    public void deletePairedDeviceName() {
        mEditor.remove(BLUETOOTH_DEVICE_NAME);
        mEditor.commit();
    }

    public void setBluetoothDeviceModel(String model) {
        mEditor.putString(BLUETOOTH_DEVICE_MODEL, model);
        mEditor.commit();
    }

    public String getBluetoothDeviceModel() {
        return mSharedPreferences.getString(BLUETOOTH_DEVICE_MODEL, null);
    }

    public void setTooltipState(boolean state) {
        mEditor.putBoolean(TOOLTIP_ON, state);
        mEditor.commit();
    }

    public boolean isTooltipON() {
        // Tooltips default to on until setTooltipState(false) is saved, and downloadMaps also
        // defaults to true. The restart and alarm-dialog flags default to false.
        return mSharedPreferences.getBoolean(TOOLTIP_ON, true);
    }

    public void setFromRestart(boolean fromRestart) {
        mEditor.putBoolean(FROM_RESTART, fromRestart);
        mEditor.commit();
    }

    public boolean fromRestart() {
        return mSharedPreferences.getBoolean(FROM_RESTART, false);
    }

    public boolean downloadMaps() {
        return mSharedPreferences.getBoolean(DOWNLOAD_MAPS, true);
    }

    public void saveDownloadMaps(boolean state) {
        mEditor.putBoolean(DOWNLOAD_MAPS, state);
        mEditor.commit();
    }

    public void setAlarmDialogShowing(boolean showing) {
        mEditor.putBoolean(ALARM_DIALOG_SHOWING, showing);
        mEditor.commit();
    }

    public boolean isAlarmDialogShowing() {
        return mSharedPreferences.getBoolean(ALARM_DIALOG_SHOWING, false);
    }

    /**
     * Only Fly12, Fly12CE and Fly6CE have keys; any other type commits with nothing changed. A
     * null deviceType throws NullPointerException at the switch, before any commit.
     */
    public void setAlarm(boolean state, BluetoothDeviceType deviceType) {
        switch (deviceType) {
            case Fly12:
                mEditor.putBoolean(ALARM_STATE_FLY12, state);
                break;

            case Fly12CE:
                mEditor.putBoolean(ALARM_STATE_FLY12CE, state);
                break;

            case Fly6CE:
                mEditor.putBoolean(ALARM_STATE_FLY6CE, state);
                break;
        }

        mEditor.commit();
    }

    /**
     * Returns false for types without a key, and for any of the three types whose alarm was never
     * set.
     */
    public boolean isAlarmOn(BluetoothDeviceType deviceType) {
        boolean state = false;

        switch (deviceType) {
            case Fly12:
                state = mSharedPreferences.getBoolean(ALARM_STATE_FLY12, false);
                break;

            case Fly12CE:
                state = mSharedPreferences.getBoolean(ALARM_STATE_FLY12CE, false);
                break;

            case Fly6CE:
                state = mSharedPreferences.getBoolean(ALARM_STATE_FLY6CE, false);
                break;
        }

        return state;
    }
}
