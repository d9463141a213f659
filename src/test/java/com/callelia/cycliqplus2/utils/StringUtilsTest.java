/*
 * Pins down StringUtils' null handling: null and whitespace-only text both count as blank, and
 * isSame compares content and accepts two nulls.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void blankMeansNullEmptyOrWhitespace() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));
        assertFalse(StringUtils.isNotBlank(null));
        assertTrue(StringUtils.isNotBlank("metric"));
    }

    @Test
    public void isSameIsNullSafeAndCaseSensitive() {
        assertTrue(StringUtils.isSame(null, null));
        assertFalse(StringUtils.isSame(null, "metric"));
        assertFalse(StringUtils.isSame("metric", null));
        // new String forces a distinct instance, so a pass shows that isSame compares contents,
        // not references.
        assertTrue(StringUtils.isSame("imperial", new String("imperial")));
        assertFalse(StringUtils.isSame("Speed", "speed"));
    }
}
