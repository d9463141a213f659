/*
 * Builds the raw byte payloads that Fly12CECommands wraps in CommandModel objects. Each payload
 * starts with a byte from length(), which is only the int cast to byte. In most payloads a further
 * fixed byte follows, then a short letter tag such as REC or RES, with each character converted
 * through Utilities.getByteValue. Fixed commands are static final arrays shared by every caller.
 * Commands with a parameter are static methods that append characters from the argument to the
 * same kind of header and return a new array.
 */
package com.callelia.cycliqsdk.fly12ce;

import com.callelia.cycliqsdk.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Fly12CEInputValues {
    // region powerOn
    static final byte[] powerOn = {length(1), 65};
    // endregion
    // region powerOff
    static final byte[] powerOff = {length(2), 17, code('P'), code('O'), code('W'), code('E'), code('R'), code('O'), code('F'), code('F')};
    // endregion
    // region video record/back-flip video record
    static byte[] recordVideo(int inputValue) {
        // inputValue is reduced to one character by Utilities.getChar and sent after the RECORD
        // tag and a space, giving a 10-byte payload.
        return new byte[] {length(3), 17, code('R'), code('E'), code('C'), code('O'), code('R'), code('D'), code(' '), code(getChar(inputValue))};
    }
    // endregion
    // region get recording state
    static final byte[] getRecordingState = {length(27), 19, code('R'), code('E'), code('C')};
    // endregion
    // region alarm mode
    static final byte[] setBurglarOn = {length(5), -78};
    /**
     * The two alarm-mode setters share their first byte and differ only in the second.
     */
    static final byte[] setBurglarOff = {length(5), -80};
    /**
     * Unlike most queries here, this payload has no fixed byte after the first one: the lowercase
     * text follows directly, as in getBleFwVersion.
     */
    static final byte[] getBurglarMode = {length(7), code('g'), code('e'), code('t'), code(' '), code('c'), code('f'), code('g')};
    // endregion
    // region date/time
    static byte[] setDateTime(char[] chars) {
        // Copies chars[0] to chars[11] after CLK and a space, so the array is 6 + 12 = 18 bytes
        // long. A char array shorter than 12 throws ArrayIndexOutOfBoundsException, and any extra
        // characters are ignored.
        return new byte[] {length(4), 18, code('C'), code('L'), code('K'), code(' '), code(chars[0]), code(chars[1]), code(chars[2]), code(chars[3]), code(chars[4]), code(chars[5]), code(chars[6]), code(chars[7]),code(chars[8]), code(chars[9]), code(chars[10]), code(chars[11])};
    }
    // endregion
    // region video size
    static byte[] setVideoFormat(int inputValue) {
        return new byte[] {length(10), 18, code('R'), code('E'), code('S'), code(' '), code(getChar(inputValue))};
    }
    static final byte[] getVideoFormat = {length(11), 19, code('R'), code('E'), code('S')};
    // endregion
    // region Light pattern
    static byte[] setLightPattern(char[] chars) {
        // Here the tag bytes are written as plain numbers instead of code() calls. chars[0] to
        // chars[10] follow them, for 6 + 11 = 17 bytes, so at least 11 characters are needed.
        return new byte[] {length(12), 18, 76, 70, 83, 32, code(chars[0]), code(chars[1]), code(chars[2]), code(chars[3]), code(chars[4]), code(chars[5]), code(chars[6]), code(chars[7]),code(chars[8]), code(chars[9]), code(chars[10])};
    }
     static final byte[] getLightPattern = {length(13), 19, code('L'), code('F'), code('S')};
    // endregion
    //  region beep interval when recording
    static byte[] setBeepIntervalWhenRecording(String inputValue) {
        char[] chars = inputValue.toCharArray();
        // Only chars[0] and chars[1] are sent. A one-character string throws here, and longer
        // strings are cut to two characters.
        return new byte[] {length(14), 18, code('R'), code('A'), code('I'), code(' '), code(chars[0]), code(chars[1])};
    }
    static final byte[] getBeepIntervalWhenRecording = {length(15), 19, code('R'), code('A'), code('I')};
    // endregion
    // region sound volume level
    static byte[] setSoundVolumeLevel(int inputValue) {
        return new byte[] {length(16), 18, code('S'), code('V'), code('L'), code(' '), code(getChar(inputValue))};
    }
    static final byte[] getSoundVolumeLevel = {length(17), 19, code('S'), code('V'), code('L')};
    // endregion
    // region Reset default settings
    static final byte[] resetDefaultSettings = {length(18), 17, code('D'), code('F'), code('S')};
    // endregion
    // region format SDCard
    static final byte[] formatSDCard = {length(19), 17, code('F'), code('S'), code('D')};
    // endregion
    // region idle mode
    static byte[] setIdleMode(int inputValue) {
        return new byte[] {length(20), 18, code('I'), code('D'), code('L'), code(' '), code(getChar(inputValue))};
    }
    static final byte[] getIdleMode = {length(21), 19, code('I'), code('D'), code('L')};
    // endregion
    // region incident mode
    static byte[] setIncidentMode(int inputValue){
        // Same layout as setIdleMode, but with the IDT tag and its own first byte.
        return new byte[] {length(22), 18, code('I'), code('D'), code('T'), code(' '), code(getChar(inputValue))};
    }
    static final byte[] getIncidentMode = {length(23), 19, code('I'), code('D'), code('T')};
    // endregion

    // region information commands
    static final byte[] getDspFwVersion = {length(24), 19, code('F'), code('W'), code('V')};
    static final byte[] getBleFwVersion = {length(25), code('g'), code('e'), code('t'), code(' '), code('v'), code('e'), code('r')};
    static final byte[] getSerialNumber = {length(26), 19, code('S'), code('N'), code('O')};
    static final byte[] getBatteryLevel = {length(28), 19, code('B'), code('A'), code('T')};
    static final byte[] getSDCardFreeSpace = {length(29), 19, code('S'), code('D'), code('C')};
    // endregion

    static final byte[] setEISOn = {length(38), 18, code('E'), code('I'), code('S'), code(' '), code('1')};
    static final byte[] setEISOff = {length(38), 18, code('E'), code('I'), code('S'), code(' '), code('0')};
    static final byte[] getEIS = {length(39), 19, code('E'), code('I'), code('S')};

    static final byte[] setHDROn = {length(40), 18, code('H'), code('D'), code('R'), code(' '), code('1')};
    static final byte[] setHDROff = {length(40), 18, code('H'), code('D'), code('R'), code(' '), code('0')};
    static final byte[] getHDR = {length(41), 19, code('H'), code('D'), code('R')};

    static final byte[] setWatermarkOn = {length(42), 18, code('W'), code('T'), code('M'), code(' '), code('1')};
    static final byte[] setWatermarkOff = {length(42), 18, code('W'), code('T'), code('M'), code(' '), code('0')};
    static final byte[] getWatermark = {length(43), 19, code('W'), code('T'), code('M')};

    static final byte[] setVideoLoopLength5Min = {length(44), 18, code('V'), code('L'), code('N'), code(' '), code('5')};
    /**
     * The 10 and 15 minute variants carry two digit characters, so they are one byte longer than
     * the 5 minute payload.
     */
    static final byte[] setVideoLoopLength10Min = {length(44), 18, code('V'), code('L'), code('N'), code(' '), code('1'),code('0')};
    static final byte[] setVideoLoopLength15Min = {length(44), 18, code('V'), code('L'), code('N'), code(' '), code('1'),code('5')};
    static final byte[] getVideoLoopLength = {length(45), 19, code('V'), code('L'), code('N')};

    static final byte[] getSDCardLockedPercentage = {length(34), 19, code('L'), code('C'), code('K')};
    static final byte[] getLowPowerMode = {length(35), 19, code('L'), code('P'), code('M')};

    /**
     * The tag letters are char literals stored directly rather than passed through code(). Their
     * byte values therefore come from the char constants themselves, not from
     * Utilities.getByteValue.
     */
    static final byte[] infoSync = {length(47), 19, 'S','Y','N','C'};

    // region AlarmModeBurglarySettings
    static final byte[] setBurglarSensitivityLevel = {length(37), code('b'), code('u'), code('r'), code('g'), code(' '), 0, 1};
    static final byte[] setBleAutoOffAdvTime = {length(36), code('a'), code('u'), code('t'), code('o'), code(' '), -64, 78};
    static final byte[] getWifiSSID = {length(46), 19, code('N'), code('A'), code('M'), code('E')};

    /**
     * Trims leading and trailing whitespace, converts each remaining char with code(), and appends
     * the result after a 7-byte header. For example, " Bike " trims to "Bike" and yields 7 + 4 =
     * 11 bytes, while a blank name yields only the header.
     */
    static byte[] setWifiSSID(String inputValue) {
        byte[] header = {length(50), 18, code('N'), code('A'), code('M'), code('E'), code(' ')};
        String trimmed = inputValue.trim();
        int len = trimmed.length();
        byte[] data = new byte[len];
        for(int count = 0;count < len;count++) {
            data[count] = code(trimmed.charAt(count));
        }
        byte[] terminator = new byte[0];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
        // OutputStream.write(byte[]) declares IOException, so these calls must sit in a try block
        // even though the stream writes to memory. On an exception the stack trace is printed and
        // whatever was written so far is returned.
        try
        {
            outputStream.write( header );
            outputStream.write( data );
            outputStream.write( terminator );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }
    // endregion

    // ============== converting commands to single bytes ===========================
    private static byte length(int lengthInt) {
        // A plain narrowing cast; every value passed in this class is below 128, so the number is
        // kept as it is. Despite the name, the value is not the array length: getRecordingState
        // starts with 27 but holds 5 bytes.
        return (byte) lengthInt;
    }
    /**
     * All character-to-byte conversion goes through Utilities.getByteValue, so changing that
     * mapping changes every payload built with code().
     */
    private static byte code(char character) {
        return getByteValue(character);
    }
    private static byte getByteValue(char c) {
        return Utilities.getByteValue(c);
    }

    private static char getChar(int i) {
        return Utilities.getChar(i);
    }

    /**
     * The layout is the length byte, a fixed byte, ANT, the mcuChannel character, the byte 32,
     * then the sensorChannel character, for 8 bytes. Unlike the other setters, there is no code('
     * ') between the tag and the first channel.
     */
    static byte[] setAnt(int mcuChannel, int sensorChannel) {
        return new byte[] {length(49), 18, code('A'), code('N'), code('T'), code(getChar(mcuChannel)), 32, code(getChar(sensorChannel))};
    }
}
