package com.callelia.cycliqplus2.utils;

public class StringUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A true result also means the text is not null.
     */
    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * Null-safe and case-sensitive: two nulls are the same, a null and a text are not.
     */
    public static boolean isSame(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
