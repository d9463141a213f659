/*
 * Holds a device settings snapshot decoded from a raw status byte array, plus plain getters and
 * setters for each value. updateSettingsData turns the bytes into a string of '0' and '1'
 * characters via Utilities.bytesToBinary, drops the first eight characters, then reads fixed
 * positions as single-bit flags, 4-bit and 8-bit unsigned numbers, a free-space text and an
 * eleven-character light pattern handed to Light. Versions, serial number, SSID, password, studio
 * mode, scene mode and isSDCardValid are only set through their setters, never by the decoder.
 * Setters change fields only and do not update the stored binary string.
 */
package com.callelia.cycliqsdk.models;

import android.util.Log;

import com.callelia.cycliqsdk.utilities.Utilities;

import timber.log.Timber;

public class SettingsData {
    /**
     * Used as the tag for both the Timber and the android.util.Log output.
     */
    private final String TAG = "SettingsData";
    private String binary;
    private boolean watermark;
    private boolean eisMode;
    private boolean recordingState;
    private boolean lowBattery;
    private boolean alarmState;
    private int loopLength;
    private int lockedFilesPercentage;
    private boolean usbConnected;
    private boolean cardAttached;
    /**
     * Keeps 0 until a decode finds a set resolution bit, and keeps its old value when none is set.
     */
    private int video_format = 0;
    /**
     * Null until the first updateSettingsData call or setLight.
     */
    private Light light;
    private int beep_interval = 0;
    private int sound_volume = 3;
    private boolean idle_mode;
    private boolean incident_mode;
    private String dsp_version = "";
    private String ble_version = "";
    private String serial_number = "";
    private int battery_level;
    private String free_space;
    private boolean studio_mode;
    private int scene_mode;
    private String ssid;
    private String password;
    private boolean ble_new;
    private boolean isSDCardValid;
    private boolean isCardValid;
    private boolean isPCconnected;
    private boolean ant;
    private int brakeSensitivity;

    /**
     * After the first eight characters are dropped, the remaining string must have at least 80
     * characters, since index 79 is read last; a shorter one throws
     * StringIndexOutOfBoundsException partway through, leaving earlier fields updated.
     */
    public void updateSettingsData(byte[] byteData) {
        Timber.i("Running updateSettingsData()...");
        binary = Utilities.bytesToBinary(byteData);
        binary = binary.substring(8);
        Timber.tag(TAG).i("InfoSync Binary : %s", binary + " " + byteData.length);
        Log.e(TAG, "InfoSync " + byteData);
        // Index 0 is never read.
        watermark = (binary.charAt(1) == '1'); //char methods considers first bit as 0, so 1 is second bit.
        idle_mode = (binary.charAt(2) == '1');
        incident_mode = (binary.charAt(3) == '1');
        eisMode = (binary.charAt(4) == '1');
        recordingState = (binary.charAt(5) == '1');
        lowBattery = (binary.charAt(6) == '1');
        alarmState = (binary.charAt(7) == '1');
        // Only the first '1' in positions 8 to 11 counts, scanning left to right and mapping to 3,
        // 2, 1, 0; for "0100" the loop stops at the second character with count 2.
        char[] resolution = binary.substring(8, 12).toCharArray();
        int count = 3;
        for (char c : resolution) {
            if (c == '1') {
                video_format = count;
                break;
            }
            count--;
        }
        // The "0000" prefix does not change the parsed value, so each 4-bit field ranges from 0 to
        // 15, e.g. "1010" gives 10.
        loopLength = Integer.parseInt("0000" + binary.substring(12, 16), 2);
        sound_volume = Integer.parseInt(binary.substring(16, 20), 2);
        beep_interval = Integer.parseInt("0000" + binary.substring(20, 24), 2);
        // Eleven characters are gathered from positions 24 to 27, 29 to 31, 37 to 39 and then 35,
        // so Light uses its long layout and reads them in that order as off, constantHigh,
        // constantMedium, constantLow, flashHigh, flashMedium, flashLow, pulseHigh, pulseMedium,
        // pulseLow and organic. Positions 28, 32 to 34 and 36 are not used.
        String lightValue = binary.charAt(24) + "";
        lightValue = lightValue + binary.charAt(25);
        lightValue = lightValue + binary.charAt(26);
        lightValue = lightValue + binary.charAt(27);
        lightValue = lightValue + binary.charAt(29);
        lightValue = lightValue + binary.charAt(30);
        lightValue = lightValue + binary.charAt(31);
        lightValue = lightValue + binary.charAt(37);
        lightValue = lightValue + binary.charAt(38);
        lightValue = lightValue + binary.charAt(39);
        lightValue = lightValue + binary.charAt(35);

        light = new Light(lightValue);
        // Reads positions 36 to 39, which include the three characters also used for the pulse
        // light modes above.
        brakeSensitivity = Integer.parseInt("0000" + binary.substring(36, 40), 2);
        // Two bytes are joined as whole and fractional numbers with no zero padding, e.g. 5 and 25
        // give "5.25G" and 5 and 5 give "5.5G".
        free_space = Integer.parseInt(binary.substring(40, 48), 2) + "." + Integer.parseInt(binary.substring(48, 56), 2) + "G";
        // 8-bit unsigned fields range from 0 to 255.
        lockedFilesPercentage = Integer.parseInt(binary.substring(56, 64), 2);
        battery_level = Integer.parseInt(binary.substring(64, 72), 2);
        // Positions 72 and 73 are not read. isCardValid is separate from isSDCardValid, which only
        // its setter changes.
        isCardValid = (binary.charAt(74) == '1');
        isPCconnected = (binary.charAt(75) == '1');
        ble_new = (binary.charAt(76) == '1');
        ant = (binary.charAt(77) == '1');
        usbConnected = (binary.charAt(78) == '1');
        cardAttached = (binary.charAt(79) == '1');
    }

    /**
     * Returns the string from the last decode with its first eight characters removed, or null
     * before any decode.
     */
    public String getBinary() {
        return binary;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public boolean getWatermark() {
        return watermark;
    }

    public void setEisMode(boolean eisMode) {
        this.eisMode = eisMode;
    }

    public boolean getEisMode() {
        return eisMode;
    }

    public void setRecordingState(boolean recordingState) {
        this.recordingState = recordingState;
    }

    public boolean getRecordingState() {
        return recordingState;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public boolean getLowBattery() {
        return lowBattery;
    }

    public void setAlarmState(boolean alarmState) {
        this.alarmState = alarmState;
    }

    public boolean getAlarmState() {
        return alarmState;
    }

    public void setLoopLength(int loopLength) {
        this.loopLength = loopLength;
    }

    public int getLoopLength() {
        return loopLength;
    }

    public void setLockedFilesPercentage(int lockedFilesPercentage) {
        this.lockedFilesPercentage = lockedFilesPercentage;
    }

    public int getLockedFilesPercentage() {
        return lockedFilesPercentage;
    }

    public void setUsbConnected(boolean usbConnected) {
        this.usbConnected = usbConnected;
    }

    public boolean getUsbConnected() {
        return usbConnected;
    }

    public void setCardAttached(boolean cardAttached) {
        this.cardAttached = cardAttached;
    }

    public boolean getCardAttached() {
        return cardAttached;
    }

    public void setVideo_format(int video_format) {
        this.video_format = video_format;
    }

    public int getVideo_format() {
        return video_format;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public Light getLight() {
        return light;
    }

    public void setBeep_interval(int beep_interval) {
        this.beep_interval = beep_interval;
    }

    public int getBeep_interval() {
        return beep_interval;
    }

    public void setSound_volume(int sound_volume) {
        this.sound_volume = sound_volume;
    }

    public int getSound_volume() {
        return sound_volume;
    }

    public void setIdle_mode(boolean idle_mode) {
        this.idle_mode = idle_mode;
    }

    public boolean getIdle_mode() {
        return idle_mode;
    }

    public void setIncident_mode(boolean incident_mode) {
        this.incident_mode = incident_mode;
    }

    public boolean getIncident_mode() {
        return incident_mode;
    }

    public void setDsp_version(String dsp_version) {
        this.dsp_version = dsp_version;
    }

    public String getDsp_version() {
        return dsp_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public int getBattery_level() {
        return this.battery_level;
    }

    public void setFree_space(String free_space) {
        this.free_space = free_space;
    }

    public String getFree_space() {
        return this.free_space;
    }

    public void setStudio_mode(boolean studio_mode) {
        this.studio_mode = studio_mode;
    }

    public boolean getStudio_mode() {
        return this.studio_mode;
    }

    public void setScene_mode(int scene_mode) {
        this.scene_mode = scene_mode;
    }

    public int getScene_mode() {
        return this.scene_mode;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public void setBle_new(boolean ble_new) {
        this.ble_new = ble_new;
    }

    public boolean getBle_new() {
        return this.ble_new;
    }

    public void setAntMode(boolean ant) {
        this.ant = ant;
    }

    public boolean getAntMode() {
        return this.ant;
    }

    public boolean isCardValid() {
        return isCardValid;
    }

    public boolean isPCconnected() {
        return isPCconnected;
    }

    /**
     * Returns the value it has just stored.
     */
    public int setBrakeSensitivity(int brakeSensitivity) {
        this.brakeSensitivity = brakeSensitivity;
        return brakeSensitivity;
    }

    public int getBrakeSensitivity() {
        return brakeSensitivity;
    }

    public void setIsSDCardValid(boolean isSDCardValid) {
        this.isSDCardValid = isSDCardValid;
    }

    public boolean getIsSDCardValid() {
        return isSDCardValid;
    }
}
