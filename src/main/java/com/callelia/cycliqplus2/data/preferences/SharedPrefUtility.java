/*
 * Keeps paired-camera and app settings in the private "BLUE_TOOTH_SHARED_PREF" SharedPreferences
 * file behind typed getter/setter pairs. A lazily created shared instance owns one
 * SharedPreferences handle and one Editor; each setter stages one value on that Editor and calls
 * commit(), so the write is synchronous. Getters return a per-key default when nothing is stored,
 * and the defaults differ: several switches start true, most flags false, and the paired device
 * address, name, model and setting screen start null. Alarm state is held per device type in three
 * entries chosen by a switch. Generic key-based methods reach any other entry in the same file,
 * including the public key constants.
 */
package com.callelia.cycliqplus2.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

/**
 *  SharedPrefUtility Class use to save the Paired device Address
 *  which can use when application reopen
 */


public class SharedPrefUtility {

    /**
     * Shared instance created by getInstance and kept for the process; it retains the Context
     * first passed in.
     */
    private static SharedPrefUtility instance;
    private SharedPreferences mSharedPreferences;
    /**
     * One Editor reused by all setters; anything staged on it is written by the next commit() from
     * any setter.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * BLUETOOTH_SHARED_PREF is declared further down, which works because it is a static constant
     * that is set before any instance exists.
     */
    public SharedPrefUtility(Context context) {
        this.mSharedPreferences =
                context.getSharedPreferences(BLUETOOTH_SHARED_PREF, Context.MODE_PRIVATE);
        this.mEditor = mSharedPreferences.edit();
    }

    /**
     * Builds the instance on first use; later calls return it and ignore their context. The null
     * check is not synchronized.
     */
    public static SharedPrefUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefUtility(context);
        }

        return instance;
    }

    /**
     * These six keys are public and have no dedicated accessor; within this class they can only be
     * reached through setStringValue/getStringValue and setBooleanValue/getBooleanValue, with
     * those methods' defaults.
     */
    public static final String BEEP_INTERVAL = "beep_interval";
    public static final String LATEST_ACTIVITY_ID = "latest_activity_id";
    public static final String DOWNLOAD_MAPS = "download_maps";
    public static final String LATEST_ACTIVITIY_DATE = "latest_activity_date";
    public static final String SETTING_SCREEN = "screen_setting";
    public static final String SHOW_NOTIFICATION = "show_notification";
    private static final String SHOW_AGAIN = "show_again";
    private static final String IS_RECOMMENDED = "is_recommended";
    private static final String IS_LATEST_VERSION = "is_latest";
    private static final String IS_FLY12CE_LATEST = "is_fly12ce_latest";
    private static final String BLUETOOTH_DEVICE_NAME = "BT_DEVICE_NAME";
    private static final String LAST_CONNECTED = "mac_address_last_connected";
    private static final String BLUETOOTH_DEVICE_ADDRESS = "BT_DEVICE_ADDRESS";
    private static final String BLUETOOTH_DEVICE_MODEL = "bluetooth_device_model";
    private static final String SYNC_DATE_TIME_ON = "sync_date_time";
    private static final String FORCE_SYNC_DATE_TIME = "force_sync_date_time";
    private static final String RECORDING_CONTROL = "recording_control";
    private static final String AUTO_DISCONNECT_CONTROL = "auto_disconnect";
    private static final String IS_DEVELOPERS_MODE_ON = "is_developers";
    private static final String IS_FIRMWARE_UPDATE_AVAILABLE = "is_firmware_update_available";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String FORMAT_SD = "format_sd";
    private static final String TOOLTIP_ON = "tooltip_on";
    private static final String FROM_RESTART = "from_restart";
    private static final String ALARM_DIALOG_SHOWING = "alarm_dialog_showing";
    private static final String ALARM_STATE_FLY12 = "alarm_state_fly12";
    private static final String ALARM_STATE_FLY12CE = "alarm_state_fly12ce";
    private static final String ALARM_STATE_FLY6CE = "alarm_state_fly6ce";
    private static final String ALARM_ACTIVATED = "alarm_activated";
    private static final String IS_HOMESAFE_NOTIF_ON = "is_home_safe_notif_on";
    private static final String LOCKED_FILES_WARNING = "locked_file";
    private static final String LOCKED_FILES_NOTIF = "locked_file_notif";
    private static final String NO_SD_CARD_WARNING = "no_sd_card";
    private static final String SD_CARD_ERROR_WARNING = "sd_card_error";
    private static final String IS_AUTO_REFRESH_ENABLED = "is_auto_refresh_enabled";
    private static final String REFRESH_TIMER = "refresh_timer";
    private static final String SHOW_DEVICE_SETTINGS = "show_device_settings";
    private static final String NEW_INSTALLED = "new_installed";
    private static final String IS_LOW_POWER_WARNING_ENABLED = "is_low_power_warning_enabled";
    private static final String LOW_POWER_WARNING = "low_power_warning";
    private static final String IS_CONNECTED_DEVICE_NOTIF_ON = "is_connected_device_notif_on";
    private static final String DIAGNOSTICS_SENT = "diagnostics_sent";

    /**
     * File name passed to getSharedPreferences; changing it would open an empty file and leave
     * existing values unread.
     */
    private static final String BLUETOOTH_SHARED_PREF = "BLUE_TOOTH_SHARED_PREF";

    /**
     * method used for adding the pair device address to preferences
     */
    public void setPairedDeviceAddress(String address) {
        // Commits immediately, replacing any earlier address; getPairedBTDeviceAddress returns
        // null until this runs, and again after deletePairedDeviceAddress.
        mEditor.putString(BLUETOOTH_DEVICE_ADDRESS, address);
        mEditor.commit();
    }

    public String getPairedBTDeviceAddress() {
        return mSharedPreferences.getString(BLUETOOTH_DEVICE_ADDRESS, null);
    }

    /**
     * Removes only the address; the paired name is cleared separately by deletePairedDeviceName,
     * so both calls are needed to clear both entries.
     */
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

    public void setLastConnected(String date) {
        mEditor.putString(LAST_CONNECTED, date);
        mEditor.commit();
    }

    /**
     * Returns "-" when nothing was stored, unlike the address and name getters, which return null.
     */
    public String getLastConnected() {
        return mSharedPreferences.getString(LAST_CONNECTED, "-");
    }

    public void deletePairedDeviceName() {
        mEditor.remove(BLUETOOTH_DEVICE_NAME);
        mEditor.commit();
    }

    public void setBluetoothDeviceModel(String value) {
        mEditor.putString(BLUETOOTH_DEVICE_MODEL, value);
        mEditor.commit();
    }

    public String getBluetoothDeviceModel() {
        // Null when no model has been stored.
        return mSharedPreferences.getString(BLUETOOTH_DEVICE_MODEL, null);
    }

    public void setSyncDateTimeState(boolean value) {
        mEditor.putBoolean(SYNC_DATE_TIME_ON, value);
        mEditor.commit();
    }

    public boolean isSyncDateTimeON() {
        // Defaults to true, so the date-time sync switch reads as on before it is first set.
        return mSharedPreferences.getBoolean(SYNC_DATE_TIME_ON, true);
    }

    public void setForceSyncDateTimeState(boolean value) {
        mEditor.putBoolean(FORCE_SYNC_DATE_TIME, value);
        mEditor.commit();
    }

    /**
     * Unlike isSyncDateTimeON, this defaults to false.
     */
    public boolean isForceSyncDateTimeOn() {
        return mSharedPreferences.getBoolean(FORCE_SYNC_DATE_TIME, false);
    }

    public void setRecordingControl(boolean value) {
        mEditor.putBoolean(RECORDING_CONTROL, value);
        mEditor.commit();
    }

    public boolean isRecordingControlON() {
        // Recording control and the auto-disconnect switch below both default to true.
        return mSharedPreferences.getBoolean(RECORDING_CONTROL, true);
    }

    public void setAutoDisconnectControl(boolean value) {
        mEditor.putBoolean(AUTO_DISCONNECT_CONTROL, value);
        mEditor.commit();
    }

    public boolean isAutoDisconnectControlOn() {
        return mSharedPreferences.getBoolean(AUTO_DISCONNECT_CONTROL, true);
    }

    public void setTooltipState(boolean value) {
        mEditor.putBoolean(TOOLTIP_ON, value);
        mEditor.commit();
    }

    public boolean isTooltipON() {
        // Reads true until setTooltipState(false) is stored.
        return mSharedPreferences.getBoolean(TOOLTIP_ON, true);
    }

    public void setFromRestart(boolean value) {
        mEditor.putBoolean(FROM_RESTART, value);
        mEditor.commit();
    }

    /**
     * False until setFromRestart(true) commits.
     */
    public boolean fromRestart() {
        return mSharedPreferences.getBoolean(FROM_RESTART, false);
    }

    public void setAlarmDialogShowing(boolean value) {
        mEditor.putBoolean(ALARM_DIALOG_SHOWING, value);
        mEditor.commit();
    }

    public boolean isAlarmDialogShowing() {
        // False when never set.
        return mSharedPreferences.getBoolean(ALARM_DIALOG_SHOWING, false);
    }

    public void setAlarm(boolean value, BluetoothDeviceType type) {
        // Only Fly12, Fly12CE and Fly6CE map to an entry; any other type stages nothing, though
        // commit() still runs. A null type throws NullPointerException at the switch.
        switch (type) {
            case Fly12:
                mEditor.putBoolean(ALARM_STATE_FLY12, value);
                break;
            case Fly12CE:
                mEditor.putBoolean(ALARM_STATE_FLY12CE, value);
                break;
            case Fly6CE:
                mEditor.putBoolean(ALARM_STATE_FLY6CE, value);
                break;
        }
        mEditor.commit();
    }

    public boolean isAlarmOn(BluetoothDeviceType type) {
        // Starts false, so device types outside the three cases report off; as in setAlarm, a null
        // type throws NullPointerException.
        boolean isOn = false;
        switch (type) {
            case Fly12:
                isOn = mSharedPreferences.getBoolean(ALARM_STATE_FLY12, false);
                break;
            case Fly12CE:
                isOn = mSharedPreferences.getBoolean(ALARM_STATE_FLY12CE, false);
                break;
            case Fly6CE:
                isOn = mSharedPreferences.getBoolean(ALARM_STATE_FLY6CE, false);
                break;
        }
        return isOn;
    }

    /**
     * Writes any key in this file, including the named keys above, so a mistaken key silently
     * overwrites another setting's entry.
     */
    public void setStringValue(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public String getStringValue(String key) {
        // Returns an empty string when the key is absent; a key written with another type throws
        // ClassCastException.
        return mSharedPreferences.getString(key, "");
    }

    public void setBooleanValue(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public boolean getBooleanValue(String key) {
        // False when absent, so an unset flag and one stored as false read the same.
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setSettingScreen(String settingScreen) {
        mEditor.putString(SETTING_SCREEN, settingScreen);
        mEditor.commit();
    }

    public String getSettingScreen() {
        // Null when no screen has been stored.
        return mSharedPreferences.getString(SETTING_SCREEN, null);
    }

    public void setDontShowAgainState(boolean value) {
        mEditor.putBoolean(SHOW_AGAIN, value);
        mEditor.commit();
    }

    public boolean isDontShowAgain() {
        // False until setDontShowAgainState(true) stores otherwise.
        return mSharedPreferences.getBoolean(SHOW_AGAIN, false);
    }

    public void setIsRecommended(boolean value) {
        mEditor.putBoolean(IS_RECOMMENDED, value);
        mEditor.commit();
    }

    public boolean isRecommended() {
        return mSharedPreferences.getBoolean(IS_RECOMMENDED, false);
    }

    public void setIsLatestVersion(boolean value) {
        mEditor.putBoolean(IS_LATEST_VERSION, value);
        mEditor.commit();
    }

    public boolean isLatestVersion() {
        return mSharedPreferences.getBoolean(IS_LATEST_VERSION, false);
    }

    public void setFLY12LatestVersion(boolean value) {
        // Stores under the is_fly12ce_latest entry, which isFLY12LatestVersion reads back.
        mEditor.putBoolean(IS_FLY12CE_LATEST, value);
        mEditor.commit();
    }

    public boolean isFLY12LatestVersion() {
        return mSharedPreferences.getBoolean(IS_FLY12CE_LATEST, false);
    }

    public void setIsDevelopersModeOn(boolean value) {
        mEditor.putBoolean(IS_DEVELOPERS_MODE_ON, value);
        mEditor.commit();
    }

    public boolean isDevelopersModeOn() {
        return mSharedPreferences.getBoolean(IS_DEVELOPERS_MODE_ON, false);
    }

    public void setIsFirmwareUpdateAvailable(boolean value) {
        mEditor.putBoolean(IS_FIRMWARE_UPDATE_AVAILABLE, value);
        mEditor.commit();
    }

    public boolean isFirmwareUpdateAvailable() {
        return mSharedPreferences.getBoolean(IS_FIRMWARE_UPDATE_AVAILABLE, false);
    }

    public void setFCMToken(String token) {
        // The setter and getter differ in naming but both use the single firebase_token entry;
        // reads before any write return an empty string.
        mEditor.putString(FIREBASE_TOKEN, token);
        mEditor.commit();
    }

    public String getFirebaseToken() {
        return mSharedPreferences.getString(FIREBASE_TOKEN, "");
    }

    public void setFormatSd(boolean value) {
        mEditor.putBoolean(FORMAT_SD, value);
        mEditor.commit();
    }

    public boolean isFormatSDCard() {
        return mSharedPreferences.getBoolean(FORMAT_SD, false);
    }

    public void setIsHomeSafeNotifOn(boolean value) {
        mEditor.putBoolean(IS_HOMESAFE_NOTIF_ON, value);
        mEditor.commit();
    }

    public boolean isHomeSafeNotifOn() {
        // The home-safe notification switch defaults to true, unlike the locked-file, SD-card and
        // low-power flags below, which default to false.
        return mSharedPreferences.getBoolean(IS_HOMESAFE_NOTIF_ON, true);
    }

    public void setLockedFilesWarning(boolean value) {
        mEditor.putBoolean(LOCKED_FILES_WARNING, value);
        mEditor.commit();
    }

    public boolean isLockedFilesWarning() {
        return mSharedPreferences.getBoolean(LOCKED_FILES_WARNING, false);
    }

    public void setLockedFilesNotif(boolean value) {
        mEditor.putBoolean(LOCKED_FILES_NOTIF, value);
        mEditor.commit();
    }

    public boolean isLockedFilesNotifEnabled() {
        return mSharedPreferences.getBoolean(LOCKED_FILES_NOTIF, false);
    }

    public void setNoSDCardWarning(boolean value) {
        mEditor.putBoolean(NO_SD_CARD_WARNING, value);
        mEditor.commit();
    }

    public boolean isNoSDCardWarning() {
        return mSharedPreferences.getBoolean(NO_SD_CARD_WARNING, false);
    }

    public void setSDCardErrorWarning(boolean value) {
        mEditor.putBoolean(SD_CARD_ERROR_WARNING, value);
        mEditor.commit();
    }

    public boolean isSDCardErrorWarning() {
        return mSharedPreferences.getBoolean(SD_CARD_ERROR_WARNING, false);
    }

    public void setShowDeviceSettings(boolean value) {
        mEditor.putBoolean(SHOW_DEVICE_SETTINGS, value);
        mEditor.commit();
    }

    public boolean isShowDeviceSettings() {
        return mSharedPreferences.getBoolean(SHOW_DEVICE_SETTINGS, false);
    }

    public void setAlarmActivated(boolean value) {
        // One entry for all devices, separate from the three per-type entries used by setAlarm and
        // isAlarmOn.
        mEditor.putBoolean(ALARM_ACTIVATED, value);
        mEditor.commit();
    }

    public boolean isAlarmActivated() {
        return mSharedPreferences.getBoolean(ALARM_ACTIVATED, false);
    }

    public void setAutoRefresh(boolean value) {
        mEditor.putBoolean(IS_AUTO_REFRESH_ENABLED, value);
        mEditor.commit();
    }

    public boolean isAutoRefreshEnabled() {
        // Defaults to true.
        return mSharedPreferences.getBoolean(IS_AUTO_REFRESH_ENABLED, true);
    }

    public void setLowPowerWarningEnabled(boolean value) {
        mEditor.putBoolean(IS_LOW_POWER_WARNING_ENABLED, value);
        mEditor.commit();
    }

    public boolean isLowPowerWarningEnabled() {
        return mSharedPreferences.getBoolean(IS_LOW_POWER_WARNING_ENABLED, false);
    }

    public void setLowPowerWarning(boolean value) {
        mEditor.putBoolean(LOW_POWER_WARNING, value);
        mEditor.commit();
    }

    public boolean isLowPowerWarning() {
        return mSharedPreferences.getBoolean(LOW_POWER_WARNING, false);
    }

    public void setRefreshTimer(int value) {
        mEditor.putInt(REFRESH_TIMER, value);
        mEditor.commit();
    }

    public int getRefreshTimer() {
        // Returns 60000 until setRefreshTimer stores another int; the entry is an int, so writing
        // it as any other type would make this read throw ClassCastException.
        return mSharedPreferences.getInt(REFRESH_TIMER, 60000);
    }

    public void setNewlyInstalled(boolean value) {
        mEditor.putBoolean(NEW_INSTALLED, value);
        mEditor.commit();
    }

    public boolean isNewlyInstalled() {
        // False when never set, so a fresh file reports not newly installed until
        // setNewlyInstalled(true) runs.
        return mSharedPreferences.getBoolean(NEW_INSTALLED, false);
    }

    public boolean isConnectedDeviceNotificationOn() {
        // Defaults to true, like the home-safe notification switch.
        return mSharedPreferences.getBoolean(IS_CONNECTED_DEVICE_NOTIF_ON, true);
    }

    public void setIsConnectedDeviceNotificationOn(boolean value) {
        mEditor.putBoolean(IS_CONNECTED_DEVICE_NOTIF_ON, value);
        mEditor.commit();
    }

    public void setSentDiagnostics(boolean value) {
        mEditor.putBoolean(DIAGNOSTICS_SENT, value);
        mEditor.commit();
    }

    public boolean isDiagnosticsSent() {
        // False until setSentDiagnostics(true) commits.
        return mSharedPreferences.getBoolean(DIAGNOSTICS_SENT, false);
    }
}
