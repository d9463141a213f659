/*
 * Builds the CommandModel objects sent to the camera and hands them out through a lazily created
 * singleton. Commands without a parameter are final instance fields, each wrapping a payload from
 * Fly6CEInputValues, and they are built once when getInstance first constructs the object.
 * Commands that take a parameter are methods. Each one asks Fly6CEInputValues to encode the
 * argument and wraps the result in a new CommandModel on every call. Every command passes KEY_1 as
 * its first argument, and also as its third except in SET_ANT and DUMMY_COMMAND, which pass KEY_2
 * third.
 */
package com.callelia.cycliqsdk.fly6ce;

import com.callelia.cycliqsdk.bluetooth.CommandModel;

/**
 * Fly6-specific list of the commands to be sent to FLY6.
 */

public class Fly6CECommands {
    /**
     * Volatile, so a thread that reads a non-null reference also sees the fully initialised
     * fields, including every CommandModel built during construction.
     */
    private static volatile Fly6CECommands instance;
    private static final Object lock = new Object();

    /**
     * Private, so the only way to obtain an instance is getInstance; all the field initialisers
     * below run as part of this constructor, once.
     */
    private Fly6CECommands() {
        // Empty constructor
    }

    /**
     * Uses double-checked locking. The first null test avoids the lock once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * an instance. Copying instance into result means the common path does only one volatile read.
     */
    public static Fly6CECommands getInstance() {
        Fly6CECommands result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) instance = result = new Fly6CECommands();
            }
        }

        return result;
    }

    /**
     * KEY_1 fills the first CommandModel argument of every command below and the third argument of
     * all but two.
     */
    public final String KEY_1 = "F000DD04-0451-4000-B000-000000000000";
    public final String KEY_2 = "00002a46-0000-1000-8000-00805f9b34fb";
    public final String KEY_3 = "F000DD02-0451-4000-B000-000200000000";
    public final String KEY_4 = "F000DD02-0451-4000-B000-000400000000";

    /**
     * Fields like this one are built once per instance, so every read returns the same
     * CommandModel object, while the parameterised methods build a new one each call.
     */
    public final CommandModel POWER_ON_CAMERA_COMMAND
            = new CommandModel(KEY_1, Fly6CEInputValues.powerOn, KEY_1);

    public final CommandModel POWER_OFF_CAMERA_COMMAND
            = new CommandModel(KEY_1, Fly6CEInputValues.powerOff, KEY_1);

    public final CommandModel GET_RECORDING_STATE
            = new CommandModel(KEY_1, Fly6CEInputValues.getRecordingState, KEY_1);

    /**
     * recordVideo places velocity as the ninth and last byte of the payload, after the RECORD tag.
     */
    public CommandModel VIDEO_RECORD_COMMAND(int velocity) {
        byte[] input = Fly6CEInputValues.recordVideo(velocity);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    /**
     * time must hold at least 12 characters, read two per field in year, month, day, hour, minute,
     * second order. A shorter string throws ArrayIndexOutOfBoundsException inside setDateTime, a
     * null one throws NullPointerException here, and characters past the twelfth are ignored.
     */
    public CommandModel SET_DATE_TIME(String time) {
        char[] timevalue = time.toCharArray();
        byte[] input = Fly6CEInputValues.setDateTime(timevalue);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel SET_ALARM_MODE_ON
            = new CommandModel(KEY_1, Fly6CEInputValues.setBurglarOn, KEY_1);

    public final CommandModel SET_ALARM_MODE_OFF
            = new CommandModel(KEY_1, Fly6CEInputValues.setBurglarOff, KEY_1);

    public final CommandModel GET_ALARM_MODE
            = new CommandModel(KEY_1, Fly6CEInputValues.getBurglarMode, KEY_1);

    public final CommandModel GET_VIDEO_FORMAT
            = new CommandModel(KEY_1, Fly6CEInputValues.getVideoFormat, KEY_1);

    /**
     * format is converted to a single character, so it travels as one byte at index 5 of a
     * six-byte payload.
     */
    public CommandModel SET_VIDEO_FORMAT(int format) {
        byte[] input = Fly6CEInputValues.setVideoFormat(format);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel GET_LIGHT_PATTERN
            = new CommandModel(KEY_1, Fly6CEInputValues.getLightPattern, KEY_1);

    /**
     * Only the first 10 characters of lightpattern are copied; fewer than 10 throws
     * ArrayIndexOutOfBoundsException inside setLightPattern.
     */
    public CommandModel SET_LIGHT_PATTERN(String lightpattern) {
        char[] pattern = lightpattern.toCharArray();
        byte[] input = Fly6CEInputValues.setLightPattern(pattern);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel GET_BEEP_INTERVAL
            = new CommandModel(KEY_1, Fly6CEInputValues.getBeepIntervalWhenRecording, KEY_1);

    /**
     * Only the first character of beepinterval reaches the payload, so "12" sends just '1', and an
     * empty string throws.
     */
    public CommandModel SET_BEEP_INTERVAL(String beepinterval) {
        byte[] input = Fly6CEInputValues.setBeepIntervalWhenRecording(beepinterval);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel GET_SOUND_VOLUME
            = new CommandModel(KEY_1, Fly6CEInputValues.getSoundVolumeLevel, KEY_1);

    public CommandModel SET_SOUND_VOLUME(int soundVolume) {
        byte[] input = Fly6CEInputValues.setSoundVolumeLevel(soundVolume);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel FORMAT_SD_CARD
            = new CommandModel(KEY_1, Fly6CEInputValues.formatSDCard, KEY_1);

    public final CommandModel GET_IDLE_MODE
            = new CommandModel(KEY_1, Fly6CEInputValues.getIdleMode, KEY_1);

    public CommandModel SET_IDLE_MODE(int idleMode) {
        byte[] input = Fly6CEInputValues.setIdleMode(idleMode);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel GET_INCIDENT_MODE
            = new CommandModel(KEY_1, Fly6CEInputValues.getIncidentMode, KEY_1);

    public CommandModel SET_INCIDENT_MODE(int incidentMode) {
        byte[] input = Fly6CEInputValues.setIncidentMode(incidentMode);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel GET_FLY_FW
            = new CommandModel(KEY_1, Fly6CEInputValues.getDspFwVersion, KEY_1);

    public final CommandModel GET_BLE_FW
            = new CommandModel(KEY_1, Fly6CEInputValues.getBleFwVersion, KEY_1);

    public final CommandModel GET_SERIAL_NUMBER
            = new CommandModel(KEY_1, Fly6CEInputValues.getSerialNumber, KEY_1);

    public final CommandModel GET_BATTERY_LEVEL
            = new CommandModel(KEY_1, Fly6CEInputValues.getBatteryLevel, KEY_1);

    public final CommandModel GET_FREE_SPACE
            = new CommandModel(KEY_1, Fly6CEInputValues.getSDCardFreeSpace, KEY_1);

    public final CommandModel GET_LOCKED_FILES_PERCENTAGE
            = new CommandModel(KEY_1, Fly6CEInputValues.getSDCardLockedPercentage, KEY_1);

    public final CommandModel RESET_DEFAULT_SETTINGS
            = new CommandModel(KEY_1, Fly6CEInputValues.resetSettings, KEY_1);

    /**
     * The name goes through setWifiSSID, which trims it and frames it between a leading 0x14 and a
     * trailing 0x00.
     */
    public CommandModel SET_DEVICE_NAME(String name) {
        byte[] input = Fly6CEInputValues.setWifiSSID(name);
        return new CommandModel(KEY_1, input, KEY_1);
    }

    public final CommandModel GET_DEVICE_NAME
            = new CommandModel(KEY_1, Fly6CEInputValues.getWifiSSID, KEY_1);

    public final CommandModel SET_EIS_ON
            = new CommandModel(KEY_1, Fly6CEInputValues.setEISOn, KEY_1);

    public final CommandModel SET_EIS_OFF
            = new CommandModel(KEY_1, Fly6CEInputValues.setEISOff, KEY_1);

    public final CommandModel GET_EIS
            = new CommandModel(KEY_1, Fly6CEInputValues.getEIS, KEY_1);

    public final CommandModel SET_WATERMARK_ON
            = new CommandModel(KEY_1, Fly6CEInputValues.setWatermarkOn, KEY_1);

    public final CommandModel SET_WATERMARK_OFF
            = new CommandModel(KEY_1, Fly6CEInputValues.setWatermarkOff, KEY_1);

    public final CommandModel GET_WATERMARK
            = new CommandModel(KEY_1, Fly6CEInputValues.getWatermark, KEY_1);

    /**
     * Maps an index to one of three prebuilt payloads: 0 selects setVideoLoopLength5Min, 1 selects
     * setVideoLoopLength10Min and 2 selects setVideoLoopLength15Min. Any other value, such as 3 or
     * -1, leaves command null and returns null, so callers must check before sending. Each call
     * wraps the chosen payload in a new CommandModel.
     */
    public final CommandModel SET_SEGMENT_LENGTH(int segment) {
        CommandModel command = null;
        if (segment == 0) {
            command = new CommandModel(KEY_1, Fly6CEInputValues.setVideoLoopLength5Min, KEY_1);
        } else if (segment == 1) {
            command = new CommandModel(KEY_1, Fly6CEInputValues.setVideoLoopLength10Min, KEY_1);
        } else if (segment == 2) {
            command = new CommandModel(KEY_1, Fly6CEInputValues.setVideoLoopLength15Min, KEY_1);
        }
        return command;
    }

    public final CommandModel GET_SEGMENT_LENGTH
            = new CommandModel(KEY_1, Fly6CEInputValues.getVideoLoopLength, KEY_1);

    public final CommandModel INFO_SYNC
            = new CommandModel(KEY_1, Fly6CEInputValues.infoSync, KEY_1);

    /**
     * Unlike the other parameterised commands, passes KEY_2 as the third CommandModel argument;
     * setAnt encodes the two ints as separate single bytes.
     */
    public CommandModel SET_ANT(int ant1, int ant2) {
        byte[] input = Fly6CEInputValues.setAnt(ant1, ant2);
        return new CommandModel(KEY_1, input, KEY_2);
    }

    /**
     * Carries the same payload as INFO_SYNC, so the two differ only in the third CommandModel
     * argument, KEY_2 here instead of KEY_1.
     */
    public final CommandModel DUMMY_COMMAND
            = new CommandModel(KEY_1, Fly6CEInputValues.infoSync, KEY_2);
}
