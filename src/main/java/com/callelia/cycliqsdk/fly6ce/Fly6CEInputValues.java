package com.callelia.cycliqsdk.fly6ce;

import com.callelia.cycliqsdk.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class file provides all the input values of the Fly6 commands.
 */

class Fly6CEInputValues {
    /**
     * Payloads are built once when the class loads. Most are a leading byte followed by command
     * letters, each passed through getByteValue so one character mapping applies throughout. These
     * static arrays are mutable and shared, so writing into one changes that command for every
     * later send.
     */
    static final byte[] powerOn = {(byte) 0x41};
    static final byte[] powerOff = {(byte) 0x11, (byte) getByteValue('P'), (byte) getByteValue('O'), (byte) getByteValue('W'), (byte) getByteValue('E'), (byte) getByteValue('R'), (byte) getByteValue('O'), (byte) getByteValue('F'), (byte) getByteValue('F')};
    static final byte[] getRecordingState = {(byte) 0x13, (byte) getByteValue('R'), (byte) getByteValue('E'), (byte) getByteValue('C')};
    static final byte[] setBurglarOn = {(byte) 0xB2};
    static final byte[] setBurglarOff = {(byte) 0xB0};
    /**
     * This payload and getBleFwVersion have no leading byte; the whole payload is text.
     */
    static final byte[] getBurglarMode = {(byte) getByteValue('g'), (byte) getByteValue('e'), (byte) getByteValue('t'), (byte) getByteValue(' '), (byte) getByteValue('c'), (byte) getByteValue('f'), (byte) getByteValue('g')};
    static final byte[] setEISOn = {(byte) 0x12, (byte) getByteValue('E'), (byte) getByteValue('I'), (byte) getByteValue('S'), (byte) getByteValue(' '), (byte) getByteValue('1')};
    static final byte[] setEISOff = {(byte) 0x12, (byte) getByteValue('E'), (byte) getByteValue('I'), (byte) getByteValue('S'), (byte) getByteValue(' '), (byte) getByteValue('0')};
    static final byte[] getEIS = {(byte) 0x13, (byte) getByteValue('E'), (byte) getByteValue('I'), (byte) getByteValue('S')};
    static final byte[] setHDROn = {(byte) 0x12, (byte) getByteValue('H'), (byte) getByteValue('D'), (byte) getByteValue('R'), (byte) getByteValue(' '), (byte) getByteValue('1')};
    static final byte[] setHDROff = {(byte) 0x12, (byte) getByteValue('H'), (byte) getByteValue('D'), (byte) getByteValue('R'), (byte) getByteValue(' '), (byte) getByteValue('0')};
    static final byte[] setWatermarkOn = {(byte) 0x12, (byte) getByteValue('S'), (byte) getByteValue('T'), (byte) getByteValue('M'), (byte) getByteValue(' '), (byte) getByteValue('1')};
    static final byte[] setWatermarkOff = {(byte) 0x12, (byte) getByteValue('S'), (byte) getByteValue('T'), (byte) getByteValue('M'), (byte) getByteValue(' '), (byte) getByteValue('0')};
    static final byte[] getWatermark = {(byte) 0x13, (byte) getByteValue('S'), (byte) getByteValue('T'), (byte) getByteValue('M')};
    /**
     * The three loop-length setters differ only in their final character, '0', '1' or '2', which
     * SET_SEGMENT_LENGTH picks by its segment argument.
     */
    static final byte[] setVideoLoopLength5Min = {(byte) 0x12, (byte) getByteValue('L'), (byte) getByteValue('P'), (byte) getByteValue('L'), (byte) getByteValue(' '), (byte) getByteValue('0')};
    static final byte[] getSetVideoLoopLength10Min = {(byte) 0x12, (byte) getByteValue('L'), (byte) getByteValue('P'), (byte) getByteValue('L'), (byte) getByteValue(' '), (byte) getByteValue('1')};
    static final byte[] getSetVideoLoopLength15Min = {(byte) 0x12, (byte) getByteValue('L'), (byte) getByteValue('P'), (byte) getByteValue('L'), (byte) getByteValue(' '), (byte) getByteValue('2')};
    static final byte[] getVideoLoopLength = {(byte) 0x13, (byte) getByteValue('L'), (byte) getByteValue('P'), (byte) getByteValue('L')};
    public static final byte[] resetSettings = {(byte) 0x11, (byte) getByteValue('D'), (byte) getByteValue('F'), (byte) getByteValue('S')};
    static final byte[] getSDCardLockedPercentage = {(byte) 0x13, (byte) getByteValue('L'), (byte) getByteValue('C'), (byte) getByteValue('K')};
    static final byte[] getLowPowerMode = {(byte) 0x13, (byte) getByteValue('L'), (byte) getByteValue('P'), (byte) getByteValue('M')};

    /**
     * Written with char literals, which Java narrows to byte because each constant fits, rather
     * than going through getByteValue like the other payloads.
     */
    static final byte[] infoSync = {(byte)0x13, 'S', 'Y', 'N', 'C'};

    static final byte[] getVideoFormat = {(byte) 0x13, (byte) getByteValue('R'), (byte) getByteValue('E'), (byte) getByteValue('S')};
    static final byte[] getLightPattern = {(byte) 0x13, (byte) getByteValue('L'), (byte) getByteValue('F'), (byte) getByteValue('S')};
    static final byte[] getBeepIntervalWhenRecording = {(byte) 0x13, (byte) getByteValue('R'), (byte) getByteValue('A'), (byte) getByteValue('I')};
    static final byte[] getSoundVolumeLevel = {(byte) 0x13, (byte) getByteValue('S'), (byte) getByteValue('V'), (byte) getByteValue('L')};
    static final byte[] formatSDCard = {(byte) 0x11, (byte) getByteValue('F'), (byte) getByteValue('S'), (byte) getByteValue('D')};
    static final byte[] getIdleMode = {(byte) 0x13, (byte) getByteValue('I'), (byte) getByteValue('D'), (byte) getByteValue('L')};
    static final byte[] getIncidentMode = {(byte) 0x13, (byte) getByteValue('I'), (byte) getByteValue('D'), (byte) getByteValue('T')};
    static final byte[] getDspFwVersion = {(byte) 0x13, (byte) getByteValue('F'), (byte) getByteValue('W'), (byte) getByteValue('V')};
    static final byte[] getBleFwVersion = {(byte) getByteValue('g'), (byte) getByteValue('e'), (byte) getByteValue('t'), (byte) getByteValue(' '), (byte) getByteValue('v'), (byte) getByteValue('e'), (byte) getByteValue('r')};
    static final byte[] getSerialNumber = {(byte) 0x13, (byte) getByteValue('S'), (byte) getByteValue('N'), (byte) getByteValue('O')};
    static final byte[] getBatteryLevel = {(byte) 0x13, (byte) getByteValue('B'), (byte) getByteValue('A'), (byte) getByteValue('T')};
    static final byte[] getSDCardFreeSpace = {(byte) 0x13, (byte) getByteValue('S'), (byte) getByteValue('D'), (byte) getByteValue('C')};
    /**
     * A single byte. The matching setter, setWifiSSID, frames the name between 0x14 and a 0x00
     * terminator.
     */
    static final byte[] getWifiSSID = {0x15};

    // Functions with input values
    static byte[] recordVideo(int velocity) {
        // Nine bytes: the lead byte, the six letters of RECORD, a space, and one character made
        // from velocity.
        byte[] b = new byte[9];
        b[0] = (byte) 0x11;
        b[1] = ((byte) getByteValue('R'));
        b[2] = ((byte) getByteValue('E'));
        b[3] = ((byte) getByteValue('C'));
        b[4] = ((byte) getByteValue('O'));
        b[5] = ((byte) getByteValue('R'));
        b[6] = ((byte) getByteValue('D'));
        b[7] = ((byte) getByteValue(' '));
        char x = getChar(velocity);
        b[8] = ((byte) getByteValue(x));
        return b;
    }

    /**
     * 17 bytes is a 5-byte header (lead byte, CLK, space) plus 12 characters. timeValue[0..11] are
     * copied two per field for six fields, so input needs at least 12 characters and any extra are
     * dropped.
     */
    static byte[] setDateTime(char[] timeValue) {    //date should be in format (year month day hh:mm:ss)
        byte[] b = new byte[17];
        b[0] = (byte) 0x12;
        b[1] = ((byte) getByteValue('C'));
        b[2] = ((byte) getByteValue('L'));
        b[3] = ((byte) getByteValue('K'));
        b[4] = ((byte) getByteValue(' '));
        b[5] = ((byte) getByteValue(timeValue[0]));    // Year
        b[6] = ((byte) getByteValue(timeValue[1]));
        b[7] = ((byte) getByteValue(timeValue[2]));  // Month
        b[8] = ((byte) getByteValue(timeValue[3]));
        b[9] = ((byte) getByteValue(timeValue[4]));  // Day
        b[10] = ((byte) getByteValue(timeValue[5]));
        b[11] = ((byte) getByteValue(timeValue[6]));   // Hour
        b[12] = ((byte) getByteValue(timeValue[7]));
        b[13] = ((byte) getByteValue(timeValue[8]));   // Min
        b[14] = ((byte) getByteValue(timeValue[9]));
        b[15] = ((byte) getByteValue(timeValue[10]));   // Sec
        b[16] = ((byte) getByteValue(timeValue[11]));
        return b;
    }

    static byte[] setVideoFormat(int format) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = ((byte) getByteValue('R'));
        b[2] = ((byte) getByteValue('E'));
        b[3] = ((byte) getByteValue('S'));
        b[4] = ((byte) getByteValue(' '));
        char x = getChar(format);
        b[5] = ((byte) getByteValue(x));
        return b;
    }

    static byte[] setLightPattern(char[] lightPattern) {
        // 15 bytes is a 5-byte header plus 10 pattern characters. The header here is written as
        // raw byte literals, not through getByteValue.
        byte[] b = new byte[15];
        b[0] = 0x12;
        b[1] = (byte) 0x4C;
        b[2] = (byte) 0x46;
        b[3] = (byte) 0x53;
        b[4] = (byte) 0x20;
        b[5] = ((byte) getByteValue(lightPattern[0]));
        b[6] = ((byte) getByteValue(lightPattern[1]));
        b[7] = ((byte) getByteValue(lightPattern[2]));
        b[8] = ((byte) getByteValue(lightPattern[3]));
        b[9] = ((byte) getByteValue(lightPattern[4]));
        b[10] = ((byte) getByteValue(lightPattern[5]));
        b[11] = ((byte) getByteValue(lightPattern[6]));
        b[12] = ((byte) getByteValue(lightPattern[7]));
        b[13] = ((byte) getByteValue(lightPattern[8]));
        b[14] = ((byte) getByteValue(lightPattern[9]));
        return b;
    }

    static byte[] setBeepIntervalWhenRecording(String value) {
        // Only the first character of value is sent; an empty value throws
        // ArrayIndexOutOfBoundsException.
        char[] lightPattern = value.toCharArray();
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = ((byte) getByteValue('R'));
        b[2] = ((byte) getByteValue('A'));
        b[3] = ((byte) getByteValue('I'));
        b[4] = ((byte) getByteValue(' '));
        b[5] = ((byte) getByteValue(lightPattern[0]));
        return b;
    }

    static byte[] setSoundVolumeLevel(int soundVolume) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = ((byte) getByteValue('S'));
        b[2] = ((byte) getByteValue('V'));
        b[3] = ((byte) getByteValue('L'));
        b[4] = ((byte) getByteValue(' '));
        char x = getChar(soundVolume);
        b[5] = ((byte) getByteValue(x));
        return b;
    }

    static byte[] setIdleMode(int idleMode) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = ((byte) getByteValue('I'));
        b[2] = ((byte) getByteValue('D'));
        b[3] = ((byte) getByteValue('L'));
        b[4] = ((byte) getByteValue(' '));
        char x = getChar(idleMode);
        b[5] = ((byte) getByteValue(x));
        return b;
    }

    static byte[] setIncidentMode(int incidentMode) {
        byte[] b = new byte[6];
        b[0] = (byte) 0x12;
        b[1] = ((byte) getByteValue('I'));
        b[2] = ((byte) getByteValue('D'));
        b[3] = ((byte) getByteValue('T'));
        b[4] = ((byte) getByteValue(' '));
        char x = getChar(incidentMode);
        b[5] = ((byte) getByteValue(x));
        return b;
    }

    /**
     * Layout is 0x14, one byte per character, then 0x00. For example, a 3-character name gives 5
     * bytes.
     */
    static byte[] setWifiSSID(String wifiSSID) {

        int strSize = wifiSSID.trim().length();
        byte[] inputArray = new byte[strSize];
        for (int i = 0; i < strSize; i++) {
            inputArray[i] = getByteValue(wifiSSID.trim().charAt(i));
        }

        byte[] commandInitial = new byte[]{0x14};
        byte[] commandEnd = new byte[]{0x00};
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // ByteArrayOutputStream writes to memory and does not fail here. The catch exists only
        // because write(byte[]) declares IOException.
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
     * Every character-to-byte conversion in this class goes through Utilities, so changing that
     * mapping changes every payload.
     */
    private static byte getByteValue(final char character) {
        return Utilities.getByteValue(character);
    }

    /**
     * Each int argument is turned into exactly one character, so every int-driven setter sends a
     * single byte for it.
     */
    private static char getChar(final int value){
        return Utilities.getChar(value);

    }

    /**
     * Eight bytes, with an extra byte before the 0x12 used as the lead elsewhere. The ant1
     * character follows "ANT" with no separator, and b[6] sits between the ant1 and ant2
     * characters.
     */
    static byte[] setAnt(int ant1, int ant2){
        byte[] b = new byte[8];
        b[0]= 0x31;
        b[1] = 0x12;
        b[2] = ((byte) getByteValue('A'));
        b[3] = ((byte) getByteValue('N'));
        b[4] = ((byte) getByteValue('T'));
        b[5] = ((byte) getByteValue(getChar(ant1)));
        b[6] = 0x20;
        b[7] = ((byte) getByteValue(getChar(ant2)));
        return b;
    }
}
