/*
 * Maps a requested camera operation and a BluetoothDeviceType to the matching CommandModel from
 * one of four per-family command classes, so the Bluetooth layer can ask for a command without
 * knowing which camera family it is talking to. Most methods switch on the device type. They then
 * either read a prebuilt field or call a builder with the caller's value, on the object returned
 * by that family's getInstance(). The class keeps no state of its own, and every result comes
 * straight from the command classes. Methods without a device parameter are tied to one family:
 * Fly12 for Wi-Fi start, SSID/password, studio and scene mode, and FLY6CE3 for the final group. A
 * null result means the type has no case in that switch, and callers must check for it before use.
 */
package com.callelia.cycliqsdk.bluetooth;

import com.callelia.cycliqsdk.fly12.ble.Fly12Commands;
import com.callelia.cycliqsdk.fly12ce.Fly12CECommands;
import com.callelia.cycliqsdk.fly6ce.Fly6CECommands;
import com.callelia.cycliqsdk.fly6ce3.FLY6CE3Commands;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

/**
 * All methods are static and package-private, so only code in the bluetooth package selects
 * commands through it, and no instance is needed to call them.
 */
class CommandManager {

    // <editor-fold defaultstate="collapsed" desc="Device Commands">
    static CommandModel getPowerOnCommand(BluetoothDeviceType fly) {
        // Starts as null so that a device type without a case falls through the switch and returns
        // null instead of a command. Passing a null fly makes the switch throw a
        // NullPointerException, as switching on a null enum reference always does.
        CommandModel command = null;
        // Each case reads the power-on field from its own family's command object. The break stops
        // fall-through into the next case, which would otherwise overwrite the result with another
        // family's command.
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().POWER_ON_CAMERA_COMMAND;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().POWER_ON_CAMERA_COMMAND;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().POWER_ON_CAMERA_COMMAND;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().POWER_ON_CAMERA_COMMAND;
                break;
        }

        return command;
    }

    /**
     * Same dispatch as power-on. Fly12, Fly12CE, Fly6CE and Fly6GEN3 each map to their own
     * POWER_OFF_CAMERA_COMMAND, and any other type yields null.
     */
    static CommandModel getPowerOffCommand(BluetoothDeviceType fly) {
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().POWER_OFF_CAMERA_COMMAND;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().POWER_OFF_CAMERA_COMMAND;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().POWER_OFF_CAMERA_COMMAND;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().POWER_OFF_CAMERA_COMMAND;
                break;
        }
        return command;
    }

    /**
     * Only picks which family's GET_RECORDING_STATE field to return, following the same four-case
     * pattern as the power commands.
     */
    static CommandModel getRecordingStateCommand(BluetoothDeviceType fly) {
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_RECORDING_STATE;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_RECORDING_STATE;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_RECORDING_STATE;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_RECORDING_STATE;
                break;
        }
        return command;
    }

    /**
     * value is handed unchanged to the family's VIDEO_RECORD_COMMAND builder, and no range check
     * happens here, so any bound must be enforced by the builder or the caller. For example, value
     * 1 with Fly6CE yields Fly6CECommands.getInstance().VIDEO_RECORD_COMMAND(1).
     */
    static CommandModel getVideoRecordCommand(int value, BluetoothDeviceType fly) {
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().VIDEO_RECORD_COMMAND(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().VIDEO_RECORD_COMMAND(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().VIDEO_RECORD_COMMAND(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().VIDEO_RECORD_COMMAND(value);
                break;
        }
        return command;
    }

    /**
     * Takes no device type and always returns the Fly12 START_WIFI_COMMAND. Calling it while
     * another family is connected still yields the Fly12 command rather than null.
     */
    static CommandModel getStartWifiCommand() {
        return Fly12Commands.getInstance().START_WIFI_COMMAND;
    }

    /**
     * The date string is forwarded as is to SET_DATE_TIME. Nothing here parses or validates it, so
     * its format must already match what each family's builder accepts, and a null date reaches
     * the builder unchanged.
     */
    static CommandModel getDateCommand(String date, BluetoothDeviceType fly) {
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_DATE_TIME(date);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_DATE_TIME(date);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_DATE_TIME(date);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_DATE_TIME(date);
                break;
        }
        return command;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Camera Commands">
    static CommandModel getAlarmModeCommand(BluetoothDeviceType fly) {
        // Alarm mode is read through this query field. Turning it on or off uses the separate
        // SET_ALARM_MODE_ON and SET_ALARM_MODE_OFF fields below rather than a builder taking a
        // flag, so a caller picks one of the two setter methods.
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_ALARM_MODE;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_ALARM_MODE;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_ALARM_MODE;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_ALARM_MODE;
                break;
        }
        return command;

    }

    /**
     * Returns SET_ALARM_MODE_ON for the four families. It is paired with getAlarmModeOFFCommand,
     * which covers exactly the same four cases.
     */
    static CommandModel getAlarmModeONCommand(BluetoothDeviceType fly) {
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_ALARM_MODE_ON;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_ALARM_MODE_ON;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_ALARM_MODE_ON;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_ALARM_MODE_ON;
                break;
        }
        return command;
    }

    static CommandModel getAlarmModeOFFCommand(BluetoothDeviceType fly) {
        CommandModel command = null;
        switch (fly) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_ALARM_MODE_OFF;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_ALARM_MODE_OFF;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_ALARM_MODE_OFF;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_ALARM_MODE_OFF;
                break;
        }
        return command;
    }

    /**
     * From here on the parameter is named calleliaDevice, but it plays the same role as fly above:
     * it is the switch key that selects the command family.
     */
    static CommandModel getVideoFormatCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_VIDEO_FORMAT;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_VIDEO_FORMAT;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_VIDEO_FORMAT;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_VIDEO_FORMAT;
                break;
        }
        return command;
    }

    /**
     * value goes unchanged into SET_VIDEO_FORMAT. Nothing in this method maps or checks the
     * integer, so callers rely on each family's builder to interpret it.
     */
    static CommandModel getVideoFormatSetCommand(int value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_VIDEO_FORMAT(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_VIDEO_FORMAT(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_VIDEO_FORMAT(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_VIDEO_FORMAT(value);
                break;
        }
        return command;
    }

    /**
     * Query counterpart of setLightPatternSetCommand below. It returns GET_LIGHT_PATTERN for the
     * four families and null otherwise.
     */
    static CommandModel getLightPatternCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_LIGHT_PATTERN;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_LIGHT_PATTERN;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_LIGHT_PATTERN;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_LIGHT_PATTERN;
                break;
        }
        return command;
    }

    /**
     * Despite the set prefix in its name, this only builds and returns a CommandModel, and nothing
     * is sent here. The pattern arrives as a String, unlike the int values taken by most other
     * setters in this class.
     */
    static CommandModel setLightPatternSetCommand(String value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;

        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_LIGHT_PATTERN(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_LIGHT_PATTERN(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_LIGHT_PATTERN(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_LIGHT_PATTERN(value);
                break;
        }
        return command;

    }

    /**
     * Returns GET_BEEP_INTERVAL for the four families. The matching setter below takes its value
     * as text.
     */
    static CommandModel getBeepIntervalCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_BEEP_INTERVAL;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_BEEP_INTERVAL;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_BEEP_INTERVAL;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_BEEP_INTERVAL;
                break;
        }
        return command;

    }

    /**
     * Like the light pattern, the interval travels as a String, so any number must already be text
     * when it arrives. No conversion or validation happens before it reaches SET_BEEP_INTERVAL.
     */
    static CommandModel getBeepIntervalSetCommand(String value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_BEEP_INTERVAL(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_BEEP_INTERVAL(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_BEEP_INTERVAL(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_BEEP_INTERVAL(value);
                break;
        }
        return command;
    }

    /**
     * Named sound level, but for each family it reads the GET_SOUND_VOLUME field.
     */
    static CommandModel getSoundLevelCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_SOUND_VOLUME;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_SOUND_VOLUME;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_SOUND_VOLUME;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_SOUND_VOLUME;
                break;
        }
        return command;
    }

    /**
     * value is passed unchanged to SET_SOUND_VOLUME for all four families, with no clamping here.
     */
    static CommandModel getSoundLevelSetCommand(int value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_SOUND_VOLUME(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_SOUND_VOLUME(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_SOUND_VOLUME(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_SOUND_VOLUME(value);
                break;
        }
        return command;
    }

    /**
     * Only returns the FORMAT_SD_CARD CommandModel for the family. Nothing is sent or erased by
     * calling this method.
     */
    static CommandModel getFormatSDCardCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().FORMAT_SD_CARD;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().FORMAT_SD_CARD;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().FORMAT_SD_CARD;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().FORMAT_SD_CARD;
                break;
        }
        return command;
    }

    /**
     * Reads GET_IDLE_MODE, and getIdleSetCommand below is the matching setter over the same four
     * families.
     */
    static CommandModel getIdleCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_IDLE_MODE;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_IDLE_MODE;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_IDLE_MODE;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_IDLE_MODE;
                break;
        }
        return command;
    }

    /**
     * Only Fly6GEN3 has a case, so Fly12, Fly12CE and Fly6CE all get null here, and callers must
     * handle that before sending.
     */
    static CommandModel getSDCardStatus(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_SD_CARD_STATUS;
                break;
        }
        return command;
    }

    /**
     * value is forwarded unchanged to SET_IDLE_MODE for each of the four families.
     */
    static CommandModel getIdleSetCommand(int value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_IDLE_MODE(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_IDLE_MODE(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_IDLE_MODE(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_IDLE_MODE(value);
                break;
        }
        return command;
    }

    /**
     * Incident mode query. It has the same four cases as the setter that follows, so a family that
     * can be read can also be set.
     */
    static CommandModel getIncidentCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_INCIDENT_MODE;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_INCIDENT_MODE;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_INCIDENT_MODE;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_INCIDENT_MODE;
                break;
        }
        return command;
    }

    /**
     * value is forwarded unchanged to SET_INCIDENT_MODE. An unmatched type returns null instead of
     * a command.
     */
    static CommandModel getIncidentSetCommand(int value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().SET_INCIDENT_MODE(value);
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_INCIDENT_MODE(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_INCIDENT_MODE(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_INCIDENT_MODE(value);
                break;
        }
        return command;
    }

    /**
     * Firmware version queries come in two kinds: this one reads GET_FLY_FW, while
     * getBLEFirmwareCommand below reads GET_BLE_FW. Both cover the same four families.
     */
    static CommandModel getFlyFirmwareCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_FLY_FW;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_FLY_FW;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_FLY_FW;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_FLY_FW;
                break;
        }
        return command;
    }

    static CommandModel getBLEFirmwareCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_BLE_FW;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_BLE_FW;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_BLE_FW;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_BLE_FW;
                break;
        }
        return command;
    }

    /**
     * Returns GET_SERIAL_NUMBER for the four families, following the same dispatch as the firmware
     * queries.
     */
    static CommandModel getSerialCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_SERIAL_NUMBER;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_SERIAL_NUMBER;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_SERIAL_NUMBER;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_SERIAL_NUMBER;
                break;
        }
        return command;
    }

    /**
     * Returns GET_BATTERY_LEVEL for the four families and null for any other type.
     */
    static CommandModel getBatteryLevelCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_BATTERY_LEVEL;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_BATTERY_LEVEL;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_BATTERY_LEVEL;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_BATTERY_LEVEL;
                break;
        }
        return command;
    }

    /**
     * Returns GET_FREE_SPACE for the four families. The locked-files query below is narrower.
     */
    static CommandModel getFreeSpaceCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_FREE_SPACE;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_FREE_SPACE;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_FREE_SPACE;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_FREE_SPACE;
                break;
        }
        return command;
    }

    /**
     * Fly12 has an explicit case that only breaks, so it returns null just like an unlisted type.
     * Only Fly12CE, Fly6CE and Fly6GEN3 return GET_LOCKED_FILES_PERCENTAGE.
     */
    static CommandModel getLockedFilesCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_LOCKED_FILES_PERCENTAGE;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_LOCKED_FILES_PERCENTAGE;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_LOCKED_FILES_PERCENTAGE;
                break;
        }
        return command;
    }

    /**
     * Same shape as the locked-files lookup: Fly12 is listed but leaves command null. A reset to
     * defaults is therefore only returned for Fly12CE, Fly6CE and Fly6GEN3.
     */
    static CommandModel getResetDefaultCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12:
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().RESET_DEFAULT_SETTINGS;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().RESET_DEFAULT_SETTINGS;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().RESET_DEFAULT_SETTINGS;
                break;
        }
        return command;
    }

    /**
     * Studio mode is read only from the Fly12 command class, so this getter and the two setters
     * below take no device type.
     */
    static CommandModel getStudioModeCommand() {
        return Fly12Commands.getInstance().GET_STUDIO_MODE;
    }

    /**
     * ON passes 1, and the OFF method below passes 0, to the same SET_STUDIO_MODE builder.
     */
    static CommandModel getStudioModeONCommand() {
        return Fly12Commands.getInstance().SET_STUDIO_MODE(1);
    }

    static CommandModel getStudioModeOFFCommand() {
        return Fly12Commands.getInstance().SET_STUDIO_MODE(0);
    }

    /**
     * Scene mode follows the studio mode pattern. It has a Fly12-only field for reading, and
     * SET_SCENE_MODE with 1 for on and 0 for off.
     */
    static CommandModel getSceneModeCommand() {
        return Fly12Commands.getInstance().GET_SCENE_MODE;
    }

    static CommandModel getSceneModeONCommand() {
        return Fly12Commands.getInstance().SET_SCENE_MODE(1);
    }

    static CommandModel getSceneModeOFFCommand() {
        return Fly12Commands.getInstance().SET_SCENE_MODE(0);
    }

    /**
     * For Fly12 the SSID query is GET_WIFI_SSID_PASSWORD, while the other three families use
     * GET_DEVICE_NAME. The same method therefore selects differently named commands depending on
     * the family.
     */
    static CommandModel getWiFiSSIDCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;

        switch (calleliaDevice) {
            case Fly12:
                command = Fly12Commands.getInstance().GET_WIFI_SSID_PASSWORD;
                break;
            case Fly12CE:
                command = Fly12CECommands.getInstance().GET_DEVICE_NAME;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_DEVICE_NAME;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_DEVICE_NAME;
                break;
        }

        return command;
    }

    /**
     * Fly12 only. The builder receives ssid, then newPassword, then oldPassword, which is not the
     * order this method takes them in, so keep both orders in mind when changing either signature.
     */
    static CommandModel getWiFiSSIDPasswordSetCommand(String ssid, String oldPassword, String newPassword) {
        return Fly12Commands.getInstance().SET_WIFI_SSID_PASSWORD(ssid, newPassword, oldPassword);
    }

    static CommandModel getWiFiSSIDSetCommand(String value, BluetoothDeviceType calleliaDevice) {
        // There is no Fly12 case, so Fly12 returns null here. Its SSID is set together with
        // the old and new passwords through getWiFiSSIDPasswordSetCommand.
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12CE:
                command = Fly12CECommands.getInstance().SET_DEVICE_NAME(value);
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_DEVICE_NAME(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_DEVICE_NAME(value);
                break;
        }
        return command;
    }

    /**
     * Only Fly6CE and Fly6GEN3 define a case for DUMMY_COMMAND here. Fly12 and Fly12CE fall
     * through to null.
     */
    static CommandModel dummyCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly6CE:
                command = Fly6CECommands.getInstance().DUMMY_COMMAND;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().DUMMY_COMMAND;
                break;
        }
        return command;
    }

    /**
     * INFO_SYNC is returned for Fly12CE, Fly6CE and Fly6GEN3. Fly12 has no case and gets null.
     */
    static CommandModel getInfoSync(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
            case Fly12CE:
                command = Fly12CECommands.getInstance().INFO_SYNC;
                break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().INFO_SYNC;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().INFO_SYNC;
                break;
        }
        return command;
    }

    /**
     * EIS query. It and the ON and OFF setters below all list the same three families and return
     * null for Fly12.
     */
    static CommandModel getEISCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().GET_EIS;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_EIS;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_EIS;
                break;
        }
        return command;
    }

    /**
     * Returns SET_EIS_ON. It pairs with getEISOFFCommand, which has identical cases.
     */
    static CommandModel getEISONCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().SET_EIS_ON;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_EIS_ON;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_EIS_ON;
                break;
        }
        return command;
    }

    static CommandModel getEISOFFCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().SET_EIS_OFF;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_EIS_OFF;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_EIS_OFF;
                break;
        }
        return command;
    }

    /**
     * Watermark getter, with ON and OFF setters below. All three skip Fly12 in the same way as the
     * EIS methods.
     */
    static CommandModel getWatermarkCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().GET_WATERMARK;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_WATERMARK;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_WATERMARK;
                break;
        }
        return command;
    }

    static CommandModel getWatermarkONCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().SET_WATERMARK_ON;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_WATERMARK_ON;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_WATERMARK_ON;
                break;
        }
        return command;
    }

    static CommandModel getWatermarkOFFCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().SET_WATERMARK_OFF;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_WATERMARK_OFF;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_WATERMARK_OFF;
                break;
        }
        return command;
    }

    /**
     * Segment length query for the three non-Fly12 families. An unmatched type yields null.
     */
    static CommandModel getSegmentLengthCommand(BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().GET_SEGMENT_LENGTH;
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().GET_SEGMENT_LENGTH;
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().GET_SEGMENT_LENGTH;
                break;
        }
        return command;
    }

    /**
     * value is forwarded unchanged to SET_SEGMENT_LENGTH. Fly12 has no case and gets null.
     */
    static CommandModel getSegmentLengthSetCommand(int value, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().SET_SEGMENT_LENGTH(value);
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_SEGMENT_LENGTH(value);
                break;
            case Fly6GEN3:
                command = FLY6CE3Commands.getInstance().SET_SEGMENT_LENGTH(value);
                break;
        }
        return command;
    }
    
    /**
     * The two-argument SET_ANT builder is used for Fly12CE and Fly6CE. Fly6GEN3 has no case here
     * and returns null; for that family, setAntGen3 below takes a single gear value instead.
     */
    static CommandModel getAntCommand(int value, int value2, BluetoothDeviceType calleliaDevice) {
        CommandModel command = null;
        switch (calleliaDevice) {
        	case Fly12:
        		command = Fly12Commands.getInstance().SET_IDLE_MODE(value);
        		break;
        	case Fly12CE:
        		command = Fly12CECommands.getInstance().SET_ANT(value, value2);
        		break;
            case Fly6CE:
                command = Fly6CECommands.getInstance().SET_ANT(value, value2);
                break;
        }
        return command;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Generation 3 Commands">
    // Commands valid Generation 3 only
    static CommandModel setAntGen3(int gear) {
        // Calls the single-argument SET_ANT on the FLY6CE3 object with no device check. It returns
        // a Gen3 command whichever camera the caller is connected to.
        return FLY6CE3Commands.getInstance().SET_ANT(gear);
    }

    static CommandModel setBLEGen3(int status) {
        // status is forwarded unchanged to SET_BLE on the Gen3 command object.
        return FLY6CE3Commands.getInstance().SET_BLE(status);
    }

    static CommandModel setBikeAlarmSensitivity(int state) {
        // state goes unchanged to SET_BIKE_ALARM_SENSITIVITY, and no range check happens here.
        return FLY6CE3Commands.getInstance().SET_BIKE_ALARM_SENSITIVITY(state);
    }

    static CommandModel getBikeAlarmSensitivity() {
        // Unlike the field reads in the groups above, the Gen3 getters call methods such as
        // GET_BIKE_ALARM_SENSITIVITY(), so each lookup is a method call on the command object.
        return FLY6CE3Commands.getInstance().GET_BIKE_ALARM_SENSITIVITY();
    }

    static CommandModel sendBYE() {
        // Despite its name, this only returns the command from SEND_BYE(), and nothing is
        // transmitted here.
        return FLY6CE3Commands.getInstance().SEND_BYE();
    }
     static CommandModel setBrakeSensitivity(int state) {
        // state goes unchanged to SET_BRAKE_SENSITIVITY_LEVEL. getBrakeSensitivity below is the
        // read counterpart.
        return FLY6CE3Commands.getInstance().SET_BRAKE_SENSITIVITY_LEVEL(state);
    }

    static CommandModel getBrakeSensitivity() {
        return FLY6CE3Commands.getInstance().GET_BRAKE_SENSITIVITY_LEVEL();
    }

    static CommandModel setGForceMode(int mode) {
        // mode is forwarded unchanged to SET_GFORCE_MODE, Gen3 only, like every method in this
        // final group.
        return FLY6CE3Commands.getInstance().SET_GFORCE_MODE(mode);
    }

    static CommandModel getGForceMode() {
        // Read counterpart of setGForceMode. It calls GET_GFORCE_MODE() on the FLY6CE3 command
        // object.
        return FLY6CE3Commands.getInstance().GET_GFORCE_MODE();
    }
     // </editor-fold>
}
