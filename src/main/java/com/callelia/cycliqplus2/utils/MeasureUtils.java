/*
 * Converts inches to centimetres at 2.54 cm per inch.
 */
package com.callelia.cycliqplus2.utils;

public class MeasureUtils {

    public static float inches2centimeter(float inches) {
        return inches * 2.54f;
    }
}
