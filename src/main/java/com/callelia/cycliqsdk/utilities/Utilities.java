/*
 * Static helpers that convert between digits, characters and bytes, render byte arrays as hex or
 * bit strings, and format dates in the device locale.
 */
package com.callelia.cycliqsdk.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String formattedDate(Date date, String format){
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Digit characters go through getByte, which returns their ASCII code, so '7' parses to 7 and
     * maps back to the byte '7'. Other characters are cast straight to byte, which keeps only
     * their low 8 bits.
     */
    public static byte getByteValue(char chr) {
        if (Character.isDigit(chr))
            return getByte(Integer.parseInt(String.valueOf(chr)));
        else
            return (byte) chr;
    }

    /**
     * Masks each byte with 0xFF so negatives become 0 to 255, then writes its high and low nibbles
     * as uppercase hex. Byte -1 becomes 255 and then "FF", so the output is always twice the input
     * length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Writes each byte as eight bits, most significant first. Bit i is tested by shifting its byte
     * left by i % 8 and checking 0x80, so 0x05 yields "00000101".
     */
    public static String bytesToBinary(byte[] bytes) {
        StringBuilder val = new StringBuilder(bytes.length * Byte.SIZE);

        for (int i = 0; i < bytes.length * Byte.SIZE; i++)
            val.append(((bytes[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0) ? '0' : '1');
        return val.toString();
    }

    /**
     * Returns the ASCII code of digits 1 to 9. Every other value, including 0, negatives and 10 or
     * more, falls back to '0'.
     */
    public static byte getByte(int val) {
        switch (val) {
            case 1:
                return '1';
            case 2:
                return '2';
            case 3:
                return '3';
            case 4:
                return '4';
            case 5:
                return '5';
            case 6:
                return '6';
            case 7:
                return '7';
            case 8:
                return '8';
            case 9:
                return '9';
        }
        return '0';
    }

    /**
     * Same mapping as getByte, but returned as a char.
     */
    public static char getChar(int val) {
        switch (val) {
            case 1:
                return '1';
            case 2:
                return '2';
            case 3:
                return '3';
            case 4:
                return '4';
            case 5:
                return '5';
            case 6:
                return '6';
            case 7:
                return '7';
            case 8:
                return '8';
            case 9:
                return '9';
        }
        return '0';
    }

}
