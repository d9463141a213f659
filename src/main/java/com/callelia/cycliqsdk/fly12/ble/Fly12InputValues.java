/*
 * Builds the raw byte payloads for camera commands: fixed arrays for queries and actions, plus
 * factory methods that append caller values to a text header. Most payloads are a leading control
 * byte (0x11, 0x12 or 0x13) followed by letter bytes, and setters add a space and the value bytes.
 * A few payloads are one bare byte or lowercase text with no control byte. Character and number
 * arguments become bytes through getByteValue and getChar, which delegate to Utilities. The static
 * arrays are built once, in field order, during class initialization.
 */
package com.callelia.cycliqsdk.fly12.ble;

import com.callelia.cycliqsdk.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Fly12InputValues {
    /**
     * powerOn, startWifi and the two burglar setters are one bare byte each, unlike the prefixed
     * payloads.
     */
    public static final byte[] powerOn = {(byte)0x41};
    /**
     * Nine bytes: 0x11 followed by the eight letters of POWEROFF.
     */
    public static final byte[] powerOff = {(byte) 0x11, getByteValue('P'), getByteValue('O'), getByteValue('W'), getByteValue('E'), getByteValue('R'), getByteValue('O'),
            getByteValue('F'), getByteValue('F')};
    public static final byte[] startWifi = {(byte) 0x98};
    public final static byte[] setBurglarOn = {(byte) 0xb2};
    public final static byte[] setBurglarOff = {(byte) 0xb0};
    /**
     * Seven bytes of lowercase text with no control byte; getBleFwVersion has the same form.
     */
    public final static byte[] getBurglarMode = {getByteValue('g'), getByteValue('e'), getByteValue('t'), getByteValue(' '), getByteValue('c'), getByteValue('f'), getByteValue('g')};
    /**
     * Queries like this one are 0x13 followed by a three-letter code. Where a setter method
     * exists, it reuses the code with 0x12, a space and the value.
     */
    public final static byte[] getVideoFormat = {(byte) 0x13, getByteValue('R'), getByteValue('E'), getByteValue('S')};
    public final static byte[] getLightPattern = {(byte) 0x13, getByteValue('L'), getByteValue('F'), getByteValue('S')};
    public final static byte[] getBeepIntervalWhenRecording = {(byte) 0x13, getByteValue('R'), getByteValue('A'), getByteValue('I')};
    public final static byte[] getSoundVolumeLevel = {(byte) 0x13, getByteValue('S'), getByteValue('V'), getByteValue('L')};
    /**
     * Uses 0x11, like powerOff and recordVideo, with no value after the code.
     */
    public final static byte[] formatSDCard = {(byte) 0x11, getByteValue('F'), getByteValue('S'), getByteValue('D')};
    public final static byte[] getIdleMode = {(byte) 0x13, getByteValue('I'), getByteValue('D'), getByteValue('L')};
    public final static byte[] getIncidentMode = {(byte) 0x13, getByteValue('I'), getByteValue('D'), getByteValue('T')};
    public final static byte[] getDspFwVersion = {(byte) 0x13, getByteValue('F'), getByteValue('W'), getByteValue('V')};
    public final static byte[] getBleFwVersion = {getByteValue('g'), getByteValue('e'), getByteValue('t'), getByteValue(' '), getByteValue('v'), getByteValue('e'), getByteValue('r')};
    public final static byte[] getSerialNumber = {(byte) 0x13, getByteValue('S'), getByteValue('N'), getByteValue('O')};
    public final static byte[] getRecordingState = {(byte) 0x13, getByteValue('R'), getByteValue('E'), getByteValue('C')};
    public final static byte[] getBatteryLevel = {(byte) 0x13, getByteValue('B'), getByteValue('A'), getByteValue('T')};
    public final static byte[] getSDCardFreeSpace = {(byte) 0x13, getByteValue('S'), getByteValue('D'), getByteValue('C')};
    public final static byte[] getStudioMode = {(byte) 0x13, getByteValue('S'), getByteValue('T'), getByteValue('U')};
    public final static byte[] getSceneMode = {(byte) 0x13, getByteValue('S'), getByteValue('C'), getByteValue('E')};
    /**
     * The 'N' is a char constant that Java narrows straight to a byte in this initializer, rather
     * than passing it through getByteValue.
     */
    public final static byte[] setBleAutoOffAdvTime = {getByteValue('a'), getByteValue('u'), getByteValue('t'), getByteValue('o'), getByteValue(' '), (byte) 0xc0, 'N'};
    public final static byte[] setBurglarSensitivityLevel = {getByteValue('b'), getByteValue('u'), getByteValue('r'), getByteValue('g'), getByteValue(' '), (byte) 0x00, (byte) 0x01};
    /**
     * Five bytes, since this is the one query whose code has four letters.
     */
    public final static byte[] getWifiSSID = {(byte) 0x13, getByteValue('S'), getByteValue('S'), getByteValue('I'), getByteValue('D')};

    /**
     * Nine bytes: 0x11, RECORD, a space, then the byte for getChar(state). The value is not
     * range-checked here.
     */
    public static byte[] recordVideo(int state) {
        return new byte[]{(byte)0x11, getByteValue('R'), getByteValue('E'), getByteValue('C'), getByteValue('O'), getByteValue('R'), getByteValue('D'), getByteValue(' '), getByteValue(getChar(state))};
    }

    /**
     * Seventeen bytes: 0x12, CLK and a space, then exactly dateValue[0] to dateValue[11]. An array
     * shorter than twelve throws ArrayIndexOutOfBoundsException, and longer ones are cut to
     * twelve.
     */
    public static byte[] setDateTime(char[] dateValue) {
        return new byte[]{(byte) 0x12, getByteValue('C'), getByteValue('L'), getByteValue('K'), getByteValue(' '), getByteValue(dateValue[0]), getByteValue(dateValue[1]), getByteValue(dateValue[2]),
                getByteValue(dateValue[3]), getByteValue(dateValue[4]), getByteValue(dateValue[5]), getByteValue(dateValue[6]), getByteValue(dateValue[7]), getByteValue(dateValue[8]),
                getByteValue(dateValue[9]), getByteValue(dateValue[10]), getByteValue(dateValue[11])};
    }

    public static byte[] setVideoFormat(int videoFormatLevel) {
        return new byte[]{(byte) 0x12, getByteValue('R'), getByteValue('E'), getByteValue('S'), getByteValue(' '), getByteValue(getChar(videoFormatLevel))};
    }

    /**
     * Fifteen bytes: 0x12, the four header bytes, then lightValue[0] to lightValue[9]. The header
     * is written as hex literals rather than through getByteValue, unlike the other headers.
     */
    public final static byte[] setLightPattern(char[] lightValue) {
        // "LFS " header as raw bytes
        return new byte[]{(byte) 0x12, (byte) 0x4C, (byte) 0x46, (byte) 0x53, (byte) 0x20,
                getByteValue(lightValue[0]), getByteValue(lightValue[1]), getByteValue(lightValue[2]), getByteValue(lightValue[3]), getByteValue(lightValue[4]),
                getByteValue(lightValue[5]), getByteValue(lightValue[6]), getByteValue(lightValue[7]), getByteValue(lightValue[8]), getByteValue(lightValue[9])};
    }

    /**
     * Seven bytes. Only the first two characters of beepValue are used; fewer than two throws
     * ArrayIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public final static byte[] setBeepIntervalWhenRecording(String beepValue) {
        char[] beepIntervalValue = beepValue.toCharArray();
        return new byte[]{(byte) 0x12, getByteValue('R'), getByteValue('A'), getByteValue('I'), getByteValue(' '), getByteValue(beepIntervalValue[0]), getByteValue(beepIntervalValue[1])};
    }

    /**
     * Six bytes, the same layout as setVideoFormat, setIdleMode, setIncidentMode, setStudioMode
     * and setSceneMode: 0x12, a three-letter code, a space and one value byte.
     */
    public final static byte[] setSoundVolumeLevel(int soundVolumeLevel) {
        return new byte[]{(byte)0x12, getByteValue('S'), getByteValue('V'), getByteValue('L'), getByteValue(' '), getByteValue(getChar(soundVolumeLevel))};
    }

    public final static byte[] setIdleMode(int idleModeLevel) {
        return new byte[]{(byte) 0x12, getByteValue('I'), getByteValue('D'), getByteValue('L'), getByteValue(' '), getByteValue(getChar(idleModeLevel))};
    }

    public final static byte[] setIncidentMode(int incidentLevel) {
        return new byte[]{(byte) 0x12, getByteValue('I'), getByteValue('D'), getByteValue('T'), getByteValue(' '), getByteValue(getChar(incidentLevel))};
    }

    public final static byte[] setStudioMode(int studioModeLevel) {
        return new byte[]{(byte)0x12, getByteValue('S'), getByteValue('T'), getByteValue('U'), getByteValue(' '), getByteValue(getChar(studioModeLevel))};
    }

    public final static byte[] setSceneMode(int sceneModeLevel) {
        return new byte[]{(byte) 0x12, getByteValue('S'), getByteValue('C'),getByteValue('E'), getByteValue(' '), getByteValue(getChar(sceneModeLevel))};
    }

    /**
     * Produces UART SET SSID and a space, then name, comma, deviceId, comma, password, a space, CC
     * and a 0x0d byte, each field trimmed. For example, " Cam ", "AB12" and "pass1234" give 14 + 3
     * + 1 + 4 + 1 + 8 + 1 + 3 = 35 bytes. Unlike the other prefixed payloads, it has no leading
     * control byte.
     */
    public final static byte[] setWifiSSID(String wifiName, String deviceId, String password) {
        byte[] finalCommand;
        byte[] setEnv =
                {getByteValue('U'), getByteValue('A'), getByteValue('R'), getByteValue('T'), getByteValue(' '), getByteValue('S'), getByteValue('E'), getByteValue('T'), getByteValue(' '),
                        getByteValue('S'), getByteValue('S'), getByteValue('I'), getByteValue('D'), getByteValue(' ')};

        // A null name keeps this at zero, which leaves an empty field before the first comma.
        int actualWifiNameLength = 0;
        if (wifiName != null) {
            actualWifiNameLength = wifiName.trim().length();
        }

        // Starts at 4 to match the substituted text NULL; a non-null deviceId replaces it with its
        // own trimmed length.
        int actualDeviceIdLength = 4;
        if (deviceId == null) {
            deviceId = "NULL";
        } else {
            actualDeviceIdLength = deviceId.trim().length();
        }
        // A null password keeps this at zero, so nothing is written between the second comma and
        // the trailing space.
        int actualPasswordLength = 0;

        if (password != null) {
            actualPasswordLength = password.trim().length();
        }

        // Each length and the copied characters both come from the trimmed string.
        byte[] wifiStringBytes = new byte[actualWifiNameLength];

        for (int i = 0; i < actualWifiNameLength; i++) {
            wifiStringBytes[i] = getByteValue(wifiName.trim().charAt(i));
        }

        byte[] newStringBytes = new byte[actualDeviceIdLength];

        for (int i = 0; i < actualDeviceIdLength; i++) {
            newStringBytes[i] = getByteValue(deviceId.trim().charAt(i));
        }

        byte[] passwordStringBytes = new byte[actualPasswordLength];

        for (int i = 0; i < actualPasswordLength; i++) {
            passwordStringBytes[i] = getByteValue(password.trim().charAt(i));
        }

        // The trailer is the letters CC followed by a raw 0x0d byte.
        byte[] confCom = {getByteValue('C'), getByteValue('C'), (byte) 0x0d};

        ByteArrayOutputStream outputStream;
        outputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream writes to memory and does not throw IOException in practice. The
        // catch is there because write(byte[]) declares it, so the result is still returned
        // afterwards.
        try {
            outputStream.write(setEnv);
            outputStream.write(wifiStringBytes);
            // write(int) keeps the low eight bits of its argument, so each separator lands as
            // exactly one byte.
            outputStream.write(getByteValue(','));
            outputStream.write(newStringBytes);
            outputStream.write(getByteValue(','));
            outputStream.write(passwordStringBytes);
            outputStream.write(getByteValue(' '));
            outputStream.write(confCom);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns a new array holding every byte written so far, in the order written above.
        finalCommand = outputStream.toByteArray();
        return finalCommand;
    }

    /**
     * Byte value for the input char
     */
    private static byte getByteValue(char alphabets) {
        // Delegates to Utilities, so any change there alters the bytes of every payload built here
        // from characters.
        return Utilities.getByteValue(alphabets);
    }

    /**
     * Char for the given number
     */
    private static char getChar(int index) {
        // Delegates to Utilities. recordVideo and each int setter turn their number into one char
        // here before getByteValue makes it a byte.
        return Utilities.getChar(index);
    }
}
