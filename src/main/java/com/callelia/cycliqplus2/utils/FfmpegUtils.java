/*
 * Declares a public utility class with no fields or methods.
 */
package com.callelia.cycliqplus2.utils;

public class FfmpegUtils {
}
