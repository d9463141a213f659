/*
 * Builds the CommandModel objects that the SDK hands over for sending to the camera. Requests with
 * fixed content are public final fields, built once when the lazily created singleton is
 * constructed. Requests that take an argument are methods that build a fresh CommandModel on each
 * call. Every command gets its payload bytes from Fly6CE3InputValues and passes KEY_1 as both its
 * first and third constructor argument, except DUMMY_COMMAND, whose third argument is KEY_2.
 */
package com.callelia.cycliqsdk.fly6ce3;

import com.callelia.cycliqsdk.bluetooth.CommandModel;

public class FLY6CE3Commands {
    /**
     * Private, so getInstance() is the only way to get an object and all callers share one set of
     * command fields.
     */
    private FLY6CE3Commands() {
    }

    /**
     * volatile, so a thread that reads a non-null reference outside the lock also sees the object
     * fully constructed, with every command field set.
     */
    private static volatile FLY6CE3Commands instance;
    private static final Object lock = new Object();

    /**
     * Double-checked locking. The unlocked read skips the lock once the instance exists. The
     * second read inside the lock stops two threads that both saw null from each building an
     * instance. Copying the field into result means the fast path reads the volatile field only
     * once.
     */
    public static FLY6CE3Commands getInstance() {
        FLY6CE3Commands result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    result = new FLY6CE3Commands();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * UUID-formatted strings passed to CommandModel as its first and third arguments.
     */
    public final String KEY_1 = "F000DD05-0451-4000-B000-000100000000";
    public final String KEY_2 = "F0002A46-0451-4000-B000-000100000000";
    public final String KEY_3 = "F000DD02-0451-4000-B000-000200000000";
    public final String KEY_4 = "F000DD02-0451-4000-B000-000400000000";


    /**
     * These are instance fields, so each is built once inside the singleton's constructor and then
     * reused. They pass the static arrays of Fly6CE3InputValues by reference.
     */
    public final CommandModel GET_RECORDING_STATE = new CommandModel(KEY_1, Fly6CE3InputValues.getRecordingState, KEY_1);
    public final CommandModel SET_ALARM_MODE_ON = new CommandModel(KEY_1, Fly6CE3InputValues.setAlarmOn, KEY_1);
    public final CommandModel SET_ALARM_MODE_OFF = new CommandModel(KEY_1, Fly6CE3InputValues.setAlarmOff, KEY_1);
    public final CommandModel GET_ALARM_MODE = new CommandModel(KEY_1, Fly6CE3InputValues.getBurglarMode, KEY_1);
    public final CommandModel GET_VIDEO_FORMAT = new CommandModel(KEY_1, Fly6CE3InputValues.getVideoFormat, KEY_1);
    public final CommandModel GET_LIGHT_PATTERN = new CommandModel(KEY_1, Fly6CE3InputValues.getLightPattern, KEY_1);
    public final CommandModel GET_BEEP_INTERVAL = new CommandModel(KEY_1, Fly6CE3InputValues.getBeepIntervalWhenRecording, KEY_1);
    public final CommandModel GET_SOUND_VOLUME = new CommandModel(KEY_1, Fly6CE3InputValues.getSoundVolumeLevel, KEY_1);
    public final CommandModel FORMAT_SD_CARD = new CommandModel(KEY_1, Fly6CE3InputValues.formatSDCard, KEY_1);
    public final CommandModel GET_SD_CARD_STATUS = new CommandModel(KEY_1, Fly6CE3InputValues.getSDCardStatus, KEY_1);
    public final CommandModel GET_IDLE_MODE = new CommandModel(KEY_1, Fly6CE3InputValues.getIdleMode, KEY_1);
    public final CommandModel GET_INCIDENT_MODE = new CommandModel(KEY_1, Fly6CE3InputValues.getIncidentMode, KEY_1);
    public final CommandModel GET_FLY_FW = new CommandModel(KEY_1, Fly6CE3InputValues.getDspFwVersion, KEY_1);
    public final CommandModel GET_BLE_FW = new CommandModel(KEY_1, Fly6CE3InputValues.getBleFwVersion, KEY_1);
    public final CommandModel GET_SERIAL_NUMBER = new CommandModel(KEY_1, Fly6CE3InputValues.getSerialNumber, KEY_1);
    public final CommandModel GET_BATTERY_LEVEL = new CommandModel(KEY_1, Fly6CE3InputValues.getBatteryLevel, KEY_1);
    public final CommandModel GET_FREE_SPACE = new CommandModel(KEY_1, Fly6CE3InputValues.getSDCardFreeSpace, KEY_1);
    public final CommandModel GET_LOCKED_FILES_PERCENTAGE = new CommandModel(KEY_1, Fly6CE3InputValues.getSDCardLockedPercentage, KEY_1);
    public final CommandModel RESET_DEFAULT_SETTINGS = new CommandModel(KEY_1, Fly6CE3InputValues.resetSettings, KEY_1);
    public final CommandModel SET_EIS_ON = new CommandModel(KEY_1, Fly6CE3InputValues.setEISOn, KEY_1);
    public final CommandModel SET_EIS_OFF = new CommandModel(KEY_1, Fly6CE3InputValues.setEISOff, KEY_1);
    public final CommandModel GET_EIS = new CommandModel(KEY_1, Fly6CE3InputValues.getEIS, KEY_1);
    public final CommandModel SET_WATERMARK_ON = new CommandModel(KEY_1, Fly6CE3InputValues.setWatermarkOn, KEY_1);
    public final CommandModel SET_WATERMARK_OFF = new CommandModel(KEY_1, Fly6CE3InputValues.setWatermarkOff, KEY_1);
    public final CommandModel GET_WATERMARK = new CommandModel(KEY_1, Fly6CE3InputValues.getWatermark, KEY_1);
    public final CommandModel GET_SEGMENT_LENGTH = new CommandModel(KEY_1, Fly6CE3InputValues.getVideoLoopLength, KEY_1);
    public final CommandModel POWER_ON_CAMERA_COMMAND = new CommandModel(KEY_1, Fly6CE3InputValues.powerOn, KEY_1);
    public final CommandModel INFO_SYNC = new CommandModel(KEY_1, Fly6CE3InputValues.infoSync, KEY_1);
    /**
     * The device name is read with the getWifiSSID payload, and SET_DEVICE_NAME below writes it
     * with setWifiSSID.
     */
    public final CommandModel GET_DEVICE_NAME = new CommandModel(KEY_1, Fly6CE3InputValues.getWifiSSID, KEY_1);
    public final CommandModel POWER_OFF_CAMERA_COMMAND = new CommandModel(KEY_1, Fly6CE3InputValues.powerOff, KEY_1);

    /**
     * Builds a new CommandModel on every call. The int becomes the last payload byte through
     * Utilities.getChar and then getByteValue, with no range check here.
     */
    public CommandModel VIDEO_RECORD_COMMAND(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.recordVideo(value), KEY_1);
    }

    /**
     * Same infoSync payload as INFO_SYNC; it differs only in taking KEY_2 as its third argument.
     */
    public final CommandModel DUMMY_COMMAND = new CommandModel(KEY_1, Fly6CE3InputValues.infoSync, KEY_2);

    public CommandModel SET_VIDEO_FORMAT(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setVideoFormat(value), KEY_1);
    }

    /**
     * The string needs at least eight characters, because setLightPattern reads indexes 0 to 7. A
     * shorter string throws ArrayIndexOutOfBoundsException, and any extra characters are dropped.
     * A null string throws NullPointerException at toCharArray.
     */
    public CommandModel SET_LIGHT_PATTERN(String send_string) {
        char[] LightPattern = send_string.toCharArray();
        return new CommandModel(KEY_1, Fly6CE3InputValues.setLightPattern(LightPattern), KEY_1);
    }

    /**
     * The interval arrives as text and is parsed with Integer.parseInt further down, so input such
     * as "a" throws NumberFormatException.
     */
    public CommandModel SET_BEEP_INTERVAL(String value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setBeepIntervalWhenRecording(value), KEY_1);
    }

    public CommandModel SET_SOUND_VOLUME(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setSoundVolumeLevel(value), KEY_1);
    }

    public CommandModel SET_IDLE_MODE(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setIdleMode(value), KEY_1);
    }

    public CommandModel SET_INCIDENT_MODE(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setIncidentMode(value), KEY_1);
    }

    /**
     * The name is trimmed before encoding, so " cam " is sent as the three characters c, a, m.
     */
    public CommandModel SET_DEVICE_NAME(String value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setWifiSSID(value), KEY_1);
    }

    /**
     * Maps an index to one of three fixed payloads: 0, 1 and 2 pick the 5, 10 and 15 minute
     * arrays, whose last character is '0', '1' or '2'. Any other value, such as 3 or -1, falls out
     * of the switch and returns null, so callers must check the result before sending it.
     */
    public final CommandModel SET_SEGMENT_LENGTH(int value) {
        switch (value) {
            case 0:
                return new CommandModel(KEY_1, Fly6CE3InputValues.setVideoLoopLength5Min, KEY_1);
            case 1:
                return new CommandModel(KEY_1, Fly6CE3InputValues.setVideoLoopLength10Min, KEY_1);
            case 2:
                return new CommandModel(KEY_1, Fly6CE3InputValues.setVideoLoopLength15Min, KEY_1);
        }
        return null;
    }

    /**
     * Needs at least twelve characters, because setDateTime reads indexes 0 to 11. Characters past
     * the twelfth are ignored, and a shorter string throws ArrayIndexOutOfBoundsException.
     */
    public CommandModel SET_DATE_TIME(String value) {
        char[] LightPattern = value.toCharArray();
        return new CommandModel(KEY_1, Fly6CE3InputValues.setDateTime(LightPattern), KEY_1);
    }

    public CommandModel SET_ANT(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setAnt(value), KEY_1);
    }

    public CommandModel SET_BLE(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setBLE(value), KEY_1);
    }

    public CommandModel SET_BIKE_ALARM_SENSITIVITY(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setBikeAlarmSensitivity(value), KEY_1);
    }

    /**
     * Unlike the fixed fields above, this method and the other no-argument methods below build a
     * new payload and a new CommandModel on each call.
     */
    public final CommandModel GET_BIKE_ALARM_SENSITIVITY() {
        return new CommandModel(KEY_1, Fly6CE3InputValues.getBikeAlarmSensitivity(), KEY_1);
    }

    public CommandModel SEND_BYE() {
        return new CommandModel(KEY_1, Fly6CE3InputValues.sendBYE(), KEY_1);
    }

    public CommandModel GET_BRAKE_SENSITIVITY_LEVEL() {
        return new CommandModel(KEY_1, Fly6CE3InputValues.getBrakeSensitivity(), KEY_1);
    }

    public CommandModel SET_BRAKE_SENSITIVITY_LEVEL(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setBrakeSensitivity(value), KEY_1);
    }

    public CommandModel GET_GFORCE_MODE() {
        return new CommandModel(KEY_1, Fly6CE3InputValues.getGForceMode(), KEY_1);
    }

    public CommandModel SET_GFORCE_MODE(int value) {
        return new CommandModel(KEY_1, Fly6CE3InputValues.setGForceMode(value), KEY_1);
    }

}
