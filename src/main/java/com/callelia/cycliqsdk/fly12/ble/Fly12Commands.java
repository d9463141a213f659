/*
 * Holds one shared set of camera command descriptors. Each pairs one of three UUID strings with a
 * byte payload from Fly12InputValues and, except for the four one-byte commands, a second UUID.
 * The fixed commands are built once, as fields of the single instance that getInstance returns.
 * The methods build a fresh descriptor from the caller's arguments on each call. Payloads that
 * start with 0x11, 0x12 or 0x13 go with KEY_2, bare single bytes and lowercase text go with KEY_1,
 * and the SSID write alone goes with KEY_3.
 */
package com.callelia.cycliqsdk.fly12.ble;

import com.callelia.cycliqsdk.bluetooth.CommandModel;

/**
 * Fly 12 Commands class for all BLE commands of Fly 12
 **/
public class Fly12Commands {

    private final String KEY_1 = "F000DD01-0451-4000-B000-000100000000";
    private final String KEY_2 = "F000DD01-0451-4000-B000-000200000000";
    private final String KEY_3 = "F000DD01-0451-4000-B000-000300000000";
    /**
     * Every command that has a second UUID uses this one, except GET_WIFI_SSID_PASSWORD, which
     * uses KEY_5.
     */
    public final String KEY_4 = "F000DD01-0451-4000-B000-000400000000";
    public final String KEY_5 = "F000DD01-0451-4000-B000-000500000000";

    /**
     * Commands of BLE for Fly 12
     **/
    public final CommandModel POWER_ON_CAMERA_COMMAND = new CommandModel(KEY_1, Fly12InputValues.powerOn, null);
    /**
     * Unlike POWER_ON_CAMERA_COMMAND, which sends one bare byte on KEY_1 with no second UUID,
     * power-off sends 0x11 plus text on KEY_2.
     */
    public final CommandModel POWER_OFF_CAMERA_COMMAND = new CommandModel(KEY_2, Fly12InputValues.powerOff, KEY_4);
    public final CommandModel GET_RECORDING_STATE = new CommandModel(KEY_2, Fly12InputValues.getRecordingState, KEY_4);
    public final CommandModel START_WIFI_COMMAND = new CommandModel(KEY_1, Fly12InputValues.startWifi, null);
    public final CommandModel GET_VIDEO_FORMAT = new CommandModel(KEY_2, Fly12InputValues.getVideoFormat, KEY_4);
    public final CommandModel GET_SOUND_VOLUME = new CommandModel(KEY_2, Fly12InputValues.getSoundVolumeLevel, KEY_4);
    public final CommandModel FORMAT_SD_CARD = new CommandModel(KEY_2, Fly12InputValues.formatSDCard, KEY_4);
    public final CommandModel GET_IDLE_MODE = new CommandModel(KEY_2, Fly12InputValues.getIdleMode, KEY_4);
    public final CommandModel GET_INCIDENT_MODE = new CommandModel(KEY_2, Fly12InputValues.getIncidentMode, KEY_4);
    /**
     * Both alarm setters send a single bare byte with no second UUID. GET_ALARM_MODE sends
     * lowercase text on the same KEY_1 and does name KEY_4.
     */
    public final CommandModel SET_ALARM_MODE_ON = new CommandModel(KEY_1, Fly12InputValues.setBurglarOn, null);
    public final CommandModel SET_ALARM_MODE_OFF = new CommandModel(KEY_1, Fly12InputValues.setBurglarOff, null);
    public final CommandModel GET_ALARM_MODE = new CommandModel(KEY_1, Fly12InputValues.getBurglarMode, KEY_4);
    public final CommandModel GET_LIGHT_PATTERN = new CommandModel(KEY_2, Fly12InputValues.getLightPattern, KEY_4);
    public final CommandModel GET_STUDIO_MODE = new CommandModel(KEY_2, Fly12InputValues.getStudioMode, KEY_4);
    public final CommandModel GET_SCENE_MODE = new CommandModel(KEY_2, Fly12InputValues.getSceneMode, KEY_4);
    public final CommandModel GET_BEEP_INTERVAL = new CommandModel(KEY_2, Fly12InputValues.getBeepIntervalWhenRecording, KEY_4);
    /**
     * This is the only command given a fourth argument, a one-element array holding a carriage
     * return, and the only one paired with KEY_5.
     */
    public final CommandModel GET_WIFI_SSID_PASSWORD = new CommandModel(KEY_2, Fly12InputValues.getWifiSSID, KEY_5, new String[]{"\r"});
    public final CommandModel GET_FLY_FW = new CommandModel(KEY_2, Fly12InputValues.getDspFwVersion, KEY_4);
    public final CommandModel GET_BLE_FW = new CommandModel(KEY_1, Fly12InputValues.getBleFwVersion, KEY_4);
    public final CommandModel GET_SERIAL_NUMBER = new CommandModel(KEY_2, Fly12InputValues.getSerialNumber, KEY_4);
    public final CommandModel GET_BATTERY_LEVEL = new CommandModel(KEY_2, Fly12InputValues.getBatteryLevel, KEY_4);
    public final CommandModel GET_FREE_SPACE = new CommandModel(KEY_2, Fly12InputValues.getSDCardFreeSpace, KEY_4);

    /**
     * Guards creation of the instance; the lock is static, so it is shared by every caller of
     * getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Declared volatile so that a thread reading it in the unsynchronized first check sees a fully
     * constructed instance, not one still being initialized.
     */
    private static volatile Fly12Commands instance;

    private Fly12Commands() {

    }

    /**
     * Uses double-checked locking: the outer check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static Fly12Commands getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Fly12Commands();
                }
            }
        }
        return instance;
    }

    /**
     * Get the video record on off command
     *
     * @param turnOn
     * @return
     */
    public CommandModel VIDEO_RECORD_COMMAND(int turnOn) {
        // Builds a new descriptor on each call; turnOn becomes the single byte after the RECORD
        // text, by way of Fly12InputValues.recordVideo.
        return new CommandModel(KEY_2, Fly12InputValues.recordVideo(turnOn), KEY_4);
    }

    /**
     * Get the set video format command
     *
     * @param videoFormat
     * @return
     */
    public CommandModel SET_VIDEO_FORMAT(int videoFormat) {
        // As in every int setter here, the argument passes through getChar and ends up as the
        // single byte after a three-letter code and a space.
        return new CommandModel(KEY_2, Fly12InputValues.setVideoFormat(videoFormat), KEY_4);
    }

    /**
     * Get set sound volume final command
     *
     * @param volumeLevel
     * @return
     */
    public CommandModel SET_SOUND_VOLUME(int volumeLevel) {
        return new CommandModel(KEY_2, Fly12InputValues.setSoundVolumeLevel(volumeLevel), KEY_4);
    }

    /**
     * Get set idle mode command
     *
     * @param levelIndex
     * @return
     */
    public CommandModel SET_IDLE_MODE(int levelIndex) {
        return new CommandModel(KEY_2, Fly12InputValues.setIdleMode(levelIndex), KEY_4);
    }

    /**
     * Get Set Incident mode command
     *
     * @param levelIndex
     * @return
     */
    public CommandModel SET_INCIDENT_MODE(int levelIndex) {
        return new CommandModel(KEY_2, Fly12InputValues.setIncidentMode(levelIndex), KEY_4);
    }

    /**
     * Get the Set light pattern command
     *
     * @param lightPattern
     * @return
     */
    public CommandModel SET_LIGHT_PATTERN(String lightPattern) {
        // lightPattern must hold at least ten characters, since setLightPattern reads indexes 0 to
        // 9 and ignores the rest. A shorter string throws ArrayIndexOutOfBoundsException, and null
        // throws NullPointerException here.
        char[] lightValue = lightPattern.toCharArray();
        return new CommandModel(KEY_2, Fly12InputValues.setLightPattern(lightValue), KEY_4);
    }

    /**
     * Get the Set Studio mode for Fly 12 command
     *
     * @param studioMode
     * @return
     */
    public CommandModel SET_STUDIO_MODE(int studioMode) {
        return new CommandModel(KEY_2, Fly12InputValues.setStudioMode(studioMode), KEY_4);
    }

    /**
     * Get Scene mode for Fly 12 command
     *
     * @param sceneMode
     * @return
     */
    public CommandModel SET_SCENE_MODE(int sceneMode) {
        return new CommandModel(KEY_2, Fly12InputValues.setSceneMode(sceneMode), KEY_4);
    }

    /**
     * get the beep interval for Fly 12 command
     *
     * @param beepInterval
     * @return
     */
    public CommandModel SET_BEEP_INTERVAL(String beepInterval) {
        // beepInterval needs at least two characters; only the first two are sent.
        return new CommandModel(KEY_2, Fly12InputValues.setBeepIntervalWhenRecording(beepInterval), KEY_4);
    }

    /**
     * Get set wifi name and password for Fly 12
     *
     * @param wifiName
     * @param deviceId
     * @param password
     * @return
     */
    public CommandModel SET_WIFI_SSID_PASSWORD(String wifiName, String deviceId, String password) {
        // This is the only command written through KEY_3. A null name or password becomes an empty
        // field, and a null deviceId is sent as the text NULL.
        return new CommandModel(KEY_3, Fly12InputValues.setWifiSSID(wifiName, deviceId, password), KEY_4);
    }

    /**
     * Get set date time for Fly 12
     **/
    public CommandModel SET_DATE_TIME(String dateTime) {
        // dateTime must have at least twelve characters. Characters 0 to 11 are copied after the
        // CLK header and anything beyond is dropped; a shorter string throws
        // ArrayIndexOutOfBoundsException.
        char[] dataValue = dateTime.toCharArray();
        return new CommandModel(KEY_2, Fly12InputValues.setDateTime(dataValue), KEY_4);
    }

}
