/*
 * Holds the device's command set as CommandModel objects, each pairing one of the key strings
 * below with a byte payload from Fly12CEInputValues and, for most, a second key. Commands without
 * a parameter are built once in the private constructor and exposed as final fields. Commands that
 * take a value are methods that build a new CommandModel from the argument on every call. Callers
 * reach everything through getInstance(), which creates the single shared instance on first use,
 * so the fields are built only then.
 */
package com.callelia.cycliqsdk.fly12ce;

import com.callelia.cycliqsdk.bluetooth.CommandModel;

public class Fly12CECommands {

    /**
     * The key strings differ only in one digit group. KEY_1 to KEY_3 are private while KEY_4 and
     * KEY_5 are public. As instance fields with initializers, they are assigned before the
     * constructor body runs, which is what lets the constructor pass them to CommandModel.
     */
    private final String KEY_1 = "F000DD02-0451-4000-B000-000100000000";
    private final String KEY_2 = "F000DD02-0451-4000-B000-000200000000";
    private final String KEY_3 = "F000DD02-0451-4000-B000-000300000000";
    public final String KEY_4 = "F000DD02-0451-4000-B000-000400000000";
    public final String KEY_5 = "F000DD02-0451-4000-B000-000500000000";

    //region power
    public final CommandModel POWER_ON_CAMERA_COMMAND;
    public final CommandModel POWER_OFF_CAMERA_COMMAND;
    /**
     * inputValue is turned into a single trailing character by Utilities.getChar inside
     * Fly12CEInputValues.recordVideo.
     */
    public CommandModel VIDEO_RECORD_COMMAND(int inputValue) {
        return new CommandModel(KEY_2, Fly12CEInputValues.recordVideo(inputValue), KEY_4);
    }
    public final CommandModel GET_RECORDING_STATE;
    public final CommandModel SET_ALARM_MODE_ON;
    public final CommandModel SET_ALARM_MODE_OFF;
    public final CommandModel GET_ALARM_MODE;
    /**
     * dateString must hold at least 12 characters: only characters 0 to 11 are copied into the
     * payload. A shorter string makes setDateTime throw ArrayIndexOutOfBoundsException, and extra
     * characters are ignored.
     */
    public CommandModel SET_DATE_TIME(String dateString) {
        char[] chars = dateString.toCharArray();
        return new CommandModel(KEY_2, Fly12CEInputValues.setDateTime(chars), KEY_4);
    }
    public final CommandModel GET_VIDEO_FORMAT;
    public CommandModel SET_VIDEO_FORMAT(int inputValue) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setVideoFormat(inputValue), KEY_4);
    }
    public final CommandModel GET_LIGHT_PATTERN;
    /**
     * pattern needs at least 11 characters; only the first 11 are sent and any beyond that are
     * dropped.
     */
    public CommandModel SET_LIGHT_PATTERN(String pattern) {
        char[] chars = pattern.toCharArray();
        return new CommandModel(KEY_2, Fly12CEInputValues.setLightPattern(chars), KEY_4);
    }
    public final CommandModel GET_BEEP_INTERVAL;
    /**
     * Only the first two characters of interval are sent, so it must have at least two.
     */
    public CommandModel SET_BEEP_INTERVAL(String interval) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setBeepIntervalWhenRecording(interval), KEY_4);
    }
    public final CommandModel GET_SOUND_VOLUME;
    public CommandModel SET_SOUND_VOLUME(int volume) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setSoundVolumeLevel(volume), KEY_4);
    }
    public final CommandModel FORMAT_SD_CARD;
    public final CommandModel GET_IDLE_MODE;
    public CommandModel SET_IDLE_MODE(int modeId) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setIdleMode(modeId), KEY_4);
    }
    public final CommandModel GET_INCIDENT_MODE;
    public CommandModel SET_INCIDENT_MODE(int modeId) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setIncidentMode(modeId), KEY_4);
    }
    public final CommandModel GET_FLY_FW; //FWV
    public final CommandModel GET_BLE_FW;
    public final CommandModel GET_SERIAL_NUMBER; // SNO
    public final CommandModel GET_BATTERY_LEVEL; // BAT
    public final CommandModel GET_FREE_SPACE; // SDC
    public final CommandModel GET_LOCKED_FILES_PERCENTAGE; // LCK
    public final CommandModel RESET_DEFAULT_SETTINGS; // DFS

    //WiFi
    public final CommandModel GET_DEVICE_NAME; //NAME
    /**
     * The name is trimmed and then sent character by character after a fixed header; see
     * Fly12CEInputValues.setWifiSSID.
     */
    public CommandModel SET_DEVICE_NAME(String name) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setWifiSSID(name), KEY_4);
    }
    //endregion

    public final CommandModel SET_EIS_ON;
    public final CommandModel SET_EIS_OFF;
    public final CommandModel GET_EIS;
    public final CommandModel SET_WATERMARK_ON;
    public final CommandModel SET_WATERMARK_OFF;
    public final CommandModel GET_WATERMARK;
    public final CommandModel GET_SEGMENT_LENGTH; //VLN VIDEO LOOP
    // only 5, 10 and 15 minutes are supported; any other value yields null
    public final CommandModel SET_SEGMENT_LENGTH(int minutes) {
        if(minutes == 5) {
            return new CommandModel(KEY_2,Fly12CEInputValues.setVideoLoopLength5Min,KEY_4);
        }
        else if(minutes == 10){
            return new CommandModel(KEY_2,Fly12CEInputValues.setVideoLoopLength10Min,KEY_4);
        }
        else if(minutes == 15){
            return new CommandModel(KEY_2,Fly12CEInputValues.setVideoLoopLength15Min,KEY_4);
        }
        return null;
    }

    public final CommandModel INFO_SYNC;

    /**
     * mcuId and sensorId each become one character through Utilities.getChar and are placed after
     * the ANT tag in that order.
     */
    public CommandModel SET_ANT(int mcuId, int sensorId) {
        return new CommandModel(KEY_2, Fly12CEInputValues.setAnt(mcuId,sensorId), KEY_4);
    }

    // region singleton
    private static volatile Fly12CECommands instance = null;
    private static final Object lock = new Object();

    /**
     * Private, so getInstance is the only way to obtain an instance. Every final CommandModel
     * field must be assigned here or the class will not compile. Most commands pair KEY_2 with
     * KEY_4. Power-on and both alarm-mode setters pass null as the third argument, and
     * GET_DEVICE_NAME is the only command that uses KEY_5.
     */
    private Fly12CECommands(){
        POWER_ON_CAMERA_COMMAND = new CommandModel(KEY_1, Fly12CEInputValues.powerOn, null);
        POWER_OFF_CAMERA_COMMAND = new CommandModel(KEY_2, Fly12CEInputValues.powerOff, KEY_4);
        GET_RECORDING_STATE = new CommandModel(KEY_2,Fly12CEInputValues.getRecordingState,KEY_4); // REC
        SET_ALARM_MODE_ON = new CommandModel(KEY_1,Fly12CEInputValues.setBurglarOn,null);
        SET_ALARM_MODE_OFF = new CommandModel(KEY_1,Fly12CEInputValues.setBurglarOff,null);
        GET_ALARM_MODE = new CommandModel(KEY_1,Fly12CEInputValues.getBurglarMode,KEY_4);
        GET_VIDEO_FORMAT = new CommandModel(KEY_2,Fly12CEInputValues.getVideoFormat,KEY_4); // RES
        GET_LIGHT_PATTERN = new CommandModel(KEY_2,Fly12CEInputValues.getLightPattern,KEY_4); // LFS
        GET_BEEP_INTERVAL = new CommandModel(KEY_2,Fly12CEInputValues.getBeepIntervalWhenRecording,KEY_4);
        GET_SOUND_VOLUME = new CommandModel(KEY_2,Fly12CEInputValues.getSoundVolumeLevel,KEY_4);
        FORMAT_SD_CARD = new CommandModel(KEY_2,Fly12CEInputValues.formatSDCard,KEY_4);
        GET_IDLE_MODE = new CommandModel(KEY_2,Fly12CEInputValues.getIdleMode,KEY_4);
        GET_INCIDENT_MODE = new CommandModel(KEY_2,Fly12CEInputValues.getIncidentMode,KEY_4);
        GET_FLY_FW = new CommandModel(KEY_2,Fly12CEInputValues.getDspFwVersion,KEY_4);
        GET_BLE_FW = new CommandModel(KEY_1,Fly12CEInputValues.getBleFwVersion,KEY_4);
        GET_SERIAL_NUMBER = new CommandModel(KEY_2,Fly12CEInputValues.getSerialNumber,KEY_4);
        GET_BATTERY_LEVEL = new CommandModel(KEY_2,Fly12CEInputValues.getBatteryLevel,KEY_4);
        GET_FREE_SPACE = new CommandModel(KEY_2,Fly12CEInputValues.getSDCardFreeSpace,KEY_4);
        GET_LOCKED_FILES_PERCENTAGE = new CommandModel(KEY_2,Fly12CEInputValues.getSDCardLockedPercentage,KEY_4);
        RESET_DEFAULT_SETTINGS = new CommandModel(KEY_2,Fly12CEInputValues.resetDefaultSettings,KEY_4);
        GET_DEVICE_NAME = new CommandModel(KEY_1,Fly12CEInputValues.getWifiSSID,KEY_5);
        SET_EIS_ON = new CommandModel(KEY_2,Fly12CEInputValues.setEISOn,KEY_4);
        SET_EIS_OFF = new CommandModel(KEY_2,Fly12CEInputValues.setEISOff,KEY_4);
        GET_EIS = new CommandModel(KEY_2,Fly12CEInputValues.getEIS,KEY_4);
        SET_WATERMARK_ON = new CommandModel(KEY_2,Fly12CEInputValues.setWatermarkOn,KEY_4);
        SET_WATERMARK_OFF = new CommandModel(KEY_2,Fly12CEInputValues.setWatermarkOff,KEY_4);
        GET_WATERMARK = new CommandModel(KEY_2,Fly12CEInputValues.getWatermark,KEY_4);
        GET_SEGMENT_LENGTH = new CommandModel(KEY_2,Fly12CEInputValues.getVideoLoopLength,KEY_4);
        INFO_SYNC =  new CommandModel(KEY_2,Fly12CEInputValues.infoSync,KEY_4);

    }
    /**
     * Double-checked locking: the first read skips the lock once the instance exists. The second
     * read inside the lock stops two threads that both saw null from building two instances.
     * Copying the volatile field into localInstance keeps the common path to a single volatile
     * read.
     */
    public static Fly12CECommands getInstance() {
        Fly12CECommands localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Fly12CECommands();
                }
            }
        }
        return localInstance;
    }
    // endregion
}
