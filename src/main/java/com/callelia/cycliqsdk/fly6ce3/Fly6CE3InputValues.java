/*
 * Holds the byte payloads for the camera commands, either as fixed static arrays or as methods
 * that build a new array from an argument. Most payloads are one leading byte followed by
 * characters. Payloads that set a value usually add a space and then one value byte. A few
 * payloads, such as getBurglarMode, getBleFwVersion and setBikeAlarmSensitivity, have no leading
 * byte. FLY6CE3Commands wraps these arrays in CommandModel objects.
 */
package com.callelia.cycliqsdk.fly6ce3;

import com.callelia.cycliqsdk.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Fly6CE3InputValues {

    /**
     * Delegates to Utilities, and nearly every character in this class is converted here, so a
     * change in Utilities changes almost every payload.
     */
    private static byte getByteValue(char s){
        return Utilities.getByteValue(s);
    }

    private static char getChar(int value){
        return Utilities.getChar(value);
    }


    /**
     * Java arrays are mutable, and these static arrays are shared by reference with every caller,
     * so their contents must not be written to.
     */
    static final byte[] powerOn = {0x41};
    static final byte[] powerOff = {0x11, getByteValue('P'), getByteValue('O'), getByteValue('W'),
            getByteValue('E'), getByteValue('R'), getByteValue('O'), getByteValue('F'),
            getByteValue('F')};

    static final byte[] infoSync = {0x13, 0x53, 0x59, 0x4E, 0x43};
    static final byte[] getWifiSSID = {0x15};
    static final byte[] getRecordingState = {0x13, getByteValue('R'), getByteValue('E'), getByteValue('C')};
    static final byte[] setAlarmOn = {0x31};
    static final byte[] setAlarmOff = {0x30};
    /**
     * Has no leading byte: this payload and getBleFwVersion are lowercase text containing a space.
     */
    static final byte[] getBurglarMode = {getByteValue('g'), getByteValue('e'), getByteValue('t'),
            getByteValue(' '), getByteValue('c'), getByteValue('f'), getByteValue('g')};
    static final byte[] setEISOn = {0x12, getByteValue('E'), getByteValue('I'),
            getByteValue('S'), getByteValue(' '), getByteValue('1')};
    static final byte[] setEISOff = {0x12, getByteValue('E'), getByteValue('I'),
            getByteValue('S'), getByteValue(' '), getByteValue('0')};
    static final byte[] getEIS = {0x13, getByteValue('E'), getByteValue('I'), getByteValue('S')};
    static final byte[] setHDROn = {0x12, getByteValue('H'), getByteValue('D'), getByteValue('R'),
            getByteValue(' '), getByteValue('1')};
    static final byte[] setHDROff = {0x12, getByteValue('H'), getByteValue('D'), getByteValue('R'),
            getByteValue(' '), getByteValue('0')};
    static final byte[] setWatermarkOn = {0x12, getByteValue('S'), getByteValue('T'), getByteValue('M'),
            getByteValue(' '), getByteValue('1')};
    static final byte[] setWatermarkOff = {0x12, getByteValue('S'), getByteValue('T'), getByteValue('M'),
            getByteValue(' '), getByteValue('0')};
    static final byte[] getWatermark = {0x13, getByteValue('S'), getByteValue('T'), getByteValue('M')};
    /**
     * The three loop-length payloads differ only in their last character, '0', '1' or '2'.
     * FLY6CE3Commands.SET_SEGMENT_LENGTH picks one of them by index.
     */
    static final byte[] setVideoLoopLength5Min = {0x12, getByteValue('L'), getByteValue('P'),
            getByteValue('L'), getByteValue(' '), getByteValue('0')};
    static final byte[] setVideoLoopLength10Min = {0x12, getByteValue('L'),
            getByteValue('P'), getByteValue('L'), getByteValue(' '), getByteValue('1')};
    static final byte[] setVideoLoopLength15Min = {0x12, getByteValue('L'),
            getByteValue('P'), getByteValue('L'), getByteValue(' '), getByteValue('2')};
    static final byte[] getVideoLoopLength = { 0x13, getByteValue('L'), getByteValue('P'), getByteValue('L')};
    /**
     * The only public payload, so it can be read from outside this package; the rest are
     * package-private.
     */
    public static final byte[] resetSettings = {0x11, getByteValue('D'), getByteValue('F'), getByteValue('S')};
    static final byte[] getSDCardLockedPercentage = {0x13, getByteValue('L'),
            getByteValue('C'), getByteValue('K')};
    static final byte[] getLowPowerMode = {0x13, getByteValue('L'), getByteValue('P'), getByteValue('M')};

    static final byte[] getVideoFormat = {0x13, getByteValue('R'), getByteValue('E'), getByteValue('S')};
    static final byte[] getLightPattern = {0x13, getByteValue('L'), getByteValue('F'), getByteValue('S')};
    static final byte[] getBeepIntervalWhenRecording = {0x13, getByteValue('R'), getByteValue('A'), getByteValue('I')};
    static final byte[] getSoundVolumeLevel = {0x13, getByteValue('S'), getByteValue('V'), getByteValue('L')};

    static final byte[] formatSDCard = {0x11, getByteValue('F'), getByteValue('S'), getByteValue('D')};
    static final byte[] getSDCardStatus = {0x13, getByteValue('C'), getByteValue('R'), getByteValue('D')};

    static final byte[] getIdleMode = {0x13, getByteValue('I'), getByteValue('D'), getByteValue('L')};
    static final byte[] getIncidentMode = {0x13, getByteValue('I'), getByteValue('D'), getByteValue('T')};

    static final byte[] getDspFwVersion = {0x13, getByteValue('F'), getByteValue('W'), getByteValue('V')};
    static final byte[] getBleFwVersion = {getByteValue('g'), getByteValue('e'), getByteValue('t'),
            getByteValue(' '), getByteValue('v'), getByteValue('e'), getByteValue('r')};
    static final byte[] getSerialNumber = {0x13, getByteValue('S'), getByteValue('N'), getByteValue('O')};
    static final byte[] getBatteryLevel = {0x13, getByteValue('B'), getByteValue('A'), getByteValue('T')};

    static final byte[] getSDCardFreeSpace = {0x13, getByteValue('S'), getByteValue('D'), getByteValue('C')};

    /**
     * Builds the leading byte, C, L, K, a space and the first twelve characters of date, 17 bytes
     * in all. A shorter date array throws ArrayIndexOutOfBoundsException.
     */
    static byte[] setDateTime(char[] date) {

        return new byte[]{0x12, getByteValue('C'), getByteValue('L'),
                getByteValue('K'), getByteValue(' '), getByteValue(date[0]),
                getByteValue(date[1]), getByteValue(date[2]), getByteValue(date[3]),
                getByteValue(date[4]), getByteValue(date[5]), getByteValue(date[6]),
                getByteValue(date[7]), getByteValue(date[8]), getByteValue(date[9]),
                getByteValue(date[10]), getByteValue(date[11])
        };
    }


    /**
     * Builds the leading byte, RECORD, a space and the converted value, 9 bytes in all.
     */
    static byte[] recordVideo(int value) {
        return new byte[]{0x11, getByteValue('R'), getByteValue('E'), getByteValue('C'), getByteValue('O'),
                getByteValue('R'), getByteValue('D'), getByteValue(' '), getByteValue(getChar(value))};
    }

    static byte[] setVideoFormat(int value) {
        return new byte[]{0x12, getByteValue('R'), getByteValue('E'), getByteValue('S'), getByteValue(' '), getByteValue(getChar(value))};
    }

    /**
     * The header characters are char constants that Java narrows to bytes at compile time, so they
     * bypass getByteValue. The eight pattern characters do go through it, which gives a 13-byte
     * frame.
     */
    static byte[] setLightPattern(char[] pattern) {

        return new byte[]{
                0x12, 'L', 'F', 'S', ' ',
                getByteValue(pattern[0]), getByteValue(pattern[1]),
                getByteValue(pattern[2]), getByteValue(pattern[3]),
                getByteValue(pattern[4]), getByteValue(pattern[5]),
                getByteValue(pattern[6]), getByteValue(pattern[7])
        };
    }

    /**
     * Parses s before encoding, so "3" gives 3, which passes through getChar and getByteValue into
     * the sixth and last byte. An empty or non-numeric s throws NumberFormatException.
     */
    static byte[] setBeepIntervalWhenRecording(String s) {
        int value = Integer.parseInt(s);
        return new byte[]{0x12, getByteValue('R'), getByteValue('A'), getByteValue('I'), getByteValue(' '), getByteValue(getChar(value))};

    }

    /**
     * Like setIdleMode, setIncidentMode, setAnt, setBLE and setBrakeSensitivity, this builds six
     * bytes: the leading byte, three characters, a space and the converted value, with no range
     * check.
     */
    static byte[] setSoundVolumeLevel(int value) {
        return new byte[]{0x12, getByteValue('S'), getByteValue('V'), getByteValue('L'), getByteValue(' '),
                getByteValue(getChar(value))};
    }

    static byte[] setIdleMode(int value) {
        return new byte[]{0x12, getByteValue('I'), getByteValue('D'), getByteValue('L'), getByteValue(' '), getByteValue(getChar(value))};

    }

    static byte[] setIncidentMode(int value) {
        return new byte[]{0x12, getByteValue('I'), getByteValue('D'), getByteValue('T'), getByteValue(' '), getByteValue(getChar(value))};
    }

    // Frame: 0x14, trimmed SSID bytes, 0x00 terminator
    static byte[] setWifiSSID(String value) {
        // For a trimmed SSID of n characters the result has n + 2 bytes. So "ab" gives 4 bytes,
        // and a name that is empty or all blank gives just 0x14 then 0x00.
        byte[] start = {0x14};
        byte[] end = {0x00};
        String trimmed = value.trim();
        int size = trimmed.length();
        byte[] ssid = new byte[size];
        // trim() removes only leading and trailing characters up to U+0020, so spaces inside the
        // name are kept and converted.
        for (int i = 0; i < size; i++) {
            ssid[i] = getByteValue(trimmed.charAt(i));

        }
        byte[] req;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The catch is required because OutputStream.write(byte[]) declares IOException. If it
        // fires, the stack trace is printed and whatever was already written is still returned.
        try {
            outputStream.write(start);
            outputStream.write(ssid);
            outputStream.write(end);

        } catch (IOException e) {
            e.printStackTrace();
        }
        req = outputStream.toByteArray();
        return req;
    }

    static byte[] setAnt(int value) {
        return new byte[]{0x12, getByteValue('A'), getByteValue('N'), getByteValue('T'), getByteValue(' '), getByteValue(getChar(value))};
    }
    static byte[] setBLE(int value) {
        return new byte[]{0x12, getByteValue('B'), getByteValue('L'), getByteValue('T'),
                getByteValue(' '), getByteValue(getChar(value))};
    }

    /**
     * No leading byte and no space: four characters followed directly by the value byte, five
     * bytes in all.
     */
    static byte[] setBikeAlarmSensitivity(int value){
        return new byte[]{getByteValue('b'), getByteValue('u'), getByteValue('r'),
                getByteValue('g'), getByteValue(getChar(value))};
    }

    static byte[] getBikeAlarmSensitivity(){
        return new byte[]{0x13, getByteValue('B'), getByteValue('R'), getByteValue('G')};
    }

    /**
     * Four bytes with no value byte; a new array is built on each call.
     */
    static byte[] sendBYE(){
        return new byte[]{0x12, getByteValue('B'), getByteValue('Y'), getByteValue('E')};
    }

    static byte[] getBrakeSensitivity(){
        return new byte[]{0x13, getByteValue('B'), getByteValue('S'), getByteValue('L')};
    }

    static byte[] setBrakeSensitivity(int value){
        return new byte[]{0x12, getByteValue('B'), getByteValue('S'), getByteValue('L'),
                getByteValue(' '), getByteValue(getChar(value))};
    }

    static byte[] getGForceMode(){
        return new byte[]{0x13, getByteValue('G'), getByteValue('F'), getByteValue('R')};
    }

    static byte[] setGForceMode(int value){
        return new byte[]{0x11, getByteValue('G'), getByteValue('F'), getByteValue('R'),  getByteValue(' '), getByteValue(getChar(value))};
    }

}
