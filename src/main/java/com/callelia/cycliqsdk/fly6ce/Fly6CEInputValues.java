/*
 * Holds the raw byte payloads for each camera command, either as prebuilt static arrays or as
 * builders that splice a caller's value into a fixed header. Most payloads are one leading byte
 * followed by a short letter tag produced through getByteValue. Builders that take a value then
 * add a space character and the value bytes. Fly6CECommands wraps each array or builder result in
 * a CommandModel. The static arrays are shared, so writing into one would change every later
 * command built from it.
 */
package com.callelia.cycliqsdk.fly6ce;

import com.callelia.cycliqsdk.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class file provides all the input values of the Fly6 commands.
 */

class Fly6CEInputValues {
    /**
     * These arrays are built once during class initialisation, and the same array object is handed
     * to CommandModel each time a command is built from it.
     */
    static final byte[] powerOn = {(byte) 0x41};
    static final byte[] powerOff = {(byte) 0x11, getByteValue('P'), getByteValue('O'), getByteValue('W'), getByteValue('E'), getByteValue('R'), getByteValue('O'), getByteValue('F'), getByteValue('F')};
    static final byte[] getRecordingState = {(byte) 0x13, getByteValue('R'), getByteValue('E'), getByteValue('C')};
    static final byte[] setBurglarOn = {(byte) 0xB2};
    static final byte[] setBurglarOff = {(byte) 0xB0};
    /**
     * Unlike the tagged payloads, this and getBleFwVersion are plain character sequences with no
     * leading numeric byte.
     */
    static final byte[] getBurglarMode = {getByteValue('g'), getByteValue('e'), getByteValue('t'), getByteValue(' '), getByteValue('c'), getByteValue('f'), getByteValue('g')};
    static final byte[] setEISOn = {(byte) 0x12, getByteValue('E'), getByteValue('I'), getByteValue('S'), getByteValue(' '), getByteValue('1')};
    static final byte[] setEISOff = {(byte) 0x12, getByteValue('E'), getByteValue('I'), getByteValue('S'), getByteValue(' '), getByteValue('0')};
    static final byte[] getEIS = {(byte) 0x13, getByteValue('E'), getByteValue('I'), getByteValue('S')};
    static final byte[] setHDROn = {(byte) 0x12, getByteValue('H'), getByteValue('D'), getByteValue('R'), getByteValue(' '), getByteValue('1')};
    static final byte[] setHDROff = {(byte) 0x12, getByteValue('H'), getByteValue('D'), getByteValue('R'), getByteValue(' '), getByteValue('0')};
    static final byte[] setWatermarkOn = {(byte) 0x12, getByteValue('S'), getByteValue('T'), getByteValue('M'), getByteValue(' '), getByteValue('1')};
    static final byte[] setWatermarkOff = {(byte) 0x12, getByteValue('S'), getByteValue('T'), getByteValue('M'), getByteValue(' '), getByteValue('0')};
    static final byte[] getWatermark = {(byte) 0x13, getByteValue('S'), getByteValue('T'), getByteValue('M')};
    static final byte[] setVideoLoopLength5Min = {(byte) 0x12, getByteValue('L'), getByteValue('P'), getByteValue('L'), getByteValue(' '), getByteValue('0')};
    static final byte[] setVideoLoopLength10Min = {(byte) 0x12, getByteValue('L'), getByteValue('P'), getByteValue('L'), getByteValue(' '), getByteValue('1')};
    static final byte[] setVideoLoopLength15Min = {(byte) 0x12, getByteValue('L'), getByteValue('P'), getByteValue('L'), getByteValue(' '), getByteValue('2')};
    static final byte[] getVideoLoopLength = {(byte) 0x13, getByteValue('L'), getByteValue('P'), getByteValue('L')};
    public static final byte[] resetSettings = {(byte) 0x11, getByteValue('D'), getByteValue('F'), getByteValue('S')};
    static final byte[] getSDCardLockedPercentage = {(byte) 0x13, getByteValue('L'), getByteValue('C'), getByteValue('K')};
    static final byte[] getLowPowerMode = {(byte) 0x13, getByteValue('L'), getByteValue('P'), getByteValue('M')};

    /**
     * The letters here are char literals narrowed directly to bytes rather than passed through
     * getByteValue like the other tags.
     */
    static final byte[] infoSync = {(byte)0x13, 'S', 'Y', 'N', 'C'};

    static final byte[] getVideoFormat = {(byte) 0x13, getByteValue('R'), getByteValue('E'), getByteValue('S')};
    static final byte[] getLightPattern = {(byte) 0x13, getByteValue('L'), getByteValue('F'), getByteValue('S')};
    static final byte[] getBeepIntervalWhenRecording = {(byte) 0x13, getByteValue('R'), getByteValue('A'), getByteValue('I')};
    static final byte[] getSoundVolumeLevel = {(byte) 0x13, getByteValue('S'), getByteValue('V'), getByteValue('L')};
    static final byte[] formatSDCard = {(byte) 0x11, getByteValue('F'), getByteValue('S'), getByteValue('D')};
    static final byte[] getIdleMode = {(byte) 0x13, getByteValue('I'), getByteValue('D'), getByteValue('L')};
    static final byte[] getIncidentMode = {(byte) 0x13, getByteValue('I'), getByteValue('D'), getByteValue('T')};
    static final byte[] getDspFwVersion = {(byte) 0x13, getByteValue('F'), getByteValue('W'), getByteValue('V')};
    static final byte[] getBleFwVersion = {getByteValue('g'), getByteValue('e'), getByteValue('t'), getByteValue(' '), getByteValue('v'), getByteValue('e'), getByteValue('r')};
    static final byte[] getSerialNumber = {(byte) 0x13, getByteValue('S'), getByteValue('N'), getByteValue('O')};
    static final byte[] getBatteryLevel = {(byte) 0x13, getByteValue('B'), getByteValue('A'), getByteValue('T')};
    static final byte[] getSDCardFreeSpace = {(byte) 0x13, getByteValue('S'), getByteValue('D'), getByteValue('C')};
    /**
     * A single byte with no tag, while setWifiSSID starts its payload with 0x14 instead.
     */
    static final byte[] getWifiSSID = {0x15};

    // Functions with input values
    static byte[] recordVideo(int velocity) {
        // Layout is 0x11, the letters RECORD, a space, then velocity as one byte at index 8,
        // giving 9 bytes.
        byte[] b = new byte[9];
        b[0] = (byte) 0x11;
        b[1] = getByteValue('R');
        b[2] = getByteValue('E');
        b[3] = getByteValue('C');
        b[4] = getByteValue('O');
        b[5] = getByteValue('R');
        b[6] = getByteValue('D');
        b[7] = getByteValue(' ');
        b[8] = getByteValue(getChar(velocity));
        return b;
    }

    /**
     * Copies timeValue[0..11] one-for-one into b[5..16] after the 0x12, CLK and space header,
     * giving 17 bytes. No character is checked, so any 12 characters are sent as given.
     */
    static byte[] setDateTime(char[] timeValue) {    //date should be in format (year month day hh:mm:ss)
        byte[] b = new byte[17];
        b[0] = (byte) 0x12;
        b[1] = getByteValue('C');
        b[2] = getByteValue('L');
        b[3] = getByteValue('K');
        b[4] = getByteValue(' ');
        b[5] = getByteValue(timeValue[0]);    // Year
        b[6] = getByteValue(timeValue[1]);
        b[7] = getByteValue(timeValue[2]);  // Month
        b[8] = getByteValue(timeValue[3]);
        b[9] = getByteValue(timeValue[4]);  // Day
        b[10] = getByteValue(timeValue[5]);
        b[11] = getByteValue(timeValue[6]);   // Hour
        b[12] = getByteValue(timeValue[7]);
        b[13] = getByteValue(timeValue[8]);   // Min
        b[14] = getByteValue(timeValue[9]);
        b[15] = getByteValue(timeValue[10]);   // Sec
        b[16] = getByteValue(timeValue[11]);
        return b;
    }

    /**
     * Has the same six-byte shape as the other int setters: 0x12, a three-letter tag, a space,
     * then the value byte at index 5.
     */
    static byte[] setVideoFormat(int format) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = getByteValue('R');
        b[2] = getByteValue('E');
        b[3] = getByteValue('S');
        b[4] = getByteValue(' ');
        b[5] = getByteValue(getChar(format));
        return b;
    }

    static byte[] setLightPattern(char[] lightPattern) {
        // The header bytes are written as numeric values rather than through getByteValue. Ten
        // pattern characters then follow at indices 5 to 14, and extra characters are never read.
        byte[] b = new byte[15];
        b[0] = 0x12;
        b[1] = (byte) 0x4C;
        b[2] = (byte) 0x46;
        b[3] = (byte) 0x53;
        b[4] = (byte) 0x20;
        b[5] = getByteValue(lightPattern[0]);
        b[6] = getByteValue(lightPattern[1]);
        b[7] = getByteValue(lightPattern[2]);
        b[8] = getByteValue(lightPattern[3]);
        b[9] = getByteValue(lightPattern[4]);
        b[10] = getByteValue(lightPattern[5]);
        b[11] = getByteValue(lightPattern[6]);
        b[12] = getByteValue(lightPattern[7]);
        b[13] = getByteValue(lightPattern[8]);
        b[14] = getByteValue(lightPattern[9]);
        return b;
    }

    static byte[] setBeepIntervalWhenRecording(String value) {
        // Only the first character of value is used. An empty value throws
        // ArrayIndexOutOfBoundsException at index 0, and a null one throws NullPointerException at
        // toCharArray.
        char[] lightPattern = value.toCharArray();
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = getByteValue('R');
        b[2] = getByteValue('A');
        b[3] = getByteValue('I');
        b[4] = getByteValue(' ');
        b[5] = getByteValue(lightPattern[0]);
        return b;
    }

    static byte[] setSoundVolumeLevel(int soundVolume) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = getByteValue('S');
        b[2] = getByteValue('V');
        b[3] = getByteValue('L');
        b[4] = getByteValue(' ');
        b[5] = getByteValue(getChar(soundVolume));
        return b;
    }

    /**
     * Differs from setIncidentMode only in the third tag letter, L here and T there.
     */
    static byte[] setIdleMode(int idleMode) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = getByteValue('I');
        b[2] = getByteValue('D');
        b[3] = getByteValue('L');
        b[4] = getByteValue(' ');
        b[5] = getByteValue(getChar(idleMode));
        return b;
    }

    static byte[] setIncidentMode(int incidentMode) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = getByteValue('I');
        b[2] = getByteValue('D');
        b[3] = getByteValue('T');
        b[4] = getByteValue(' ');
        b[5] = getByteValue(getChar(incidentMode));
        return b;
    }

    static byte[] setWifiSSID(String wifiSSID) {

        // Trimming drops leading and trailing whitespace, so " Bike " gives 4 name bytes, and the
        // framed result is 0x14, those 4 bytes and 0x00, 6 bytes in all. An empty or
        // all-whitespace name yields just the 2 framing bytes.
        int strSize = wifiSSID.trim().length();
        byte[] inputArray = new byte[strSize];
        for (int i = 0; i < strSize; i++) {
            // trim() runs again for each character but returns the same text every time, so index
            // i stays within strSize.
            inputArray[i] = getByteValue(wifiSSID.trim().charAt(i));
        }

        byte[] commandInitial = new byte[]{0x14};
        byte[] commandEnd = new byte[]{0x00};
        // The try/catch is needed only because OutputStream.write(byte[]) declares IOException;
        // ByteArrayOutputStream writes to memory.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write( commandInitial );
            outputStream.write( inputArray );
            outputStream.write( commandEnd );
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] cArray = outputStream.toByteArray();
        return cArray;
    }

    /**
     * The letter tags in this class route through this wrapper to Utilities.getByteValue, so a
     * change there alters every such payload.
     */
    private static byte getByteValue(final char character) {
        return Utilities.getByteValue(character);
    }

    /**
     * Turns an int argument into the char that getByteValue then converts to the payload's value
     * byte; the mapping itself is in Utilities.
     */
    private static char getChar(final int value){
        return Utilities.getChar(value);

    }

    /**
     * Builds eight bytes: 0x31 and 0x12 first, then the tag ANT with no space after it, then ant1
     * at index 5, a 0x20 byte, and ant2 at index 7. It is the only builder here that takes two int
     * values.
     */
    static byte[] setAnt(int ant1, int ant2){
        byte[] b = new byte[8];
        b[0]= 0x31;
        b[1] = 0x12;
        b[2] = getByteValue('A');
        b[3] = getByteValue('N');
        b[4] = getByteValue('T');
        b[5] = getByteValue(getChar(ant1));
        b[6] = 0x20;
        b[7] = getByteValue(getChar(ant2));
        return b;
    }
}
