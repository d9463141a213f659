/*
 * Decodes a light-mode pattern string into one flag per light mode and counts how many modes it
 * marks. A character counts as set when it equals "S" if the pattern contains an uppercase S
 * anywhere, otherwise when it equals "1". Patterns of up to eight characters use an eight-slot
 * layout with no medium modes, and longer ones use an eleven-slot layout that adds constant, flash
 * and pulse medium. SettingsData builds an eleven-character pattern, so it always gets the longer
 * layout.
 */
package com.callelia.cycliqsdk.models;

public class Light {
    private boolean off;
    private boolean constantHigh;
    private boolean constantMedium;
    private boolean constantLow;
    private boolean flashHigh;
    private boolean flashLow;
    private boolean flashMedium;
    private boolean pulseHigh;
    private boolean pulseLow;
    private boolean organic;
    private boolean pulseMedium;
    private String pattern;

    // Constructor to get setting mode for the given light mode
    public Light(String binary) {
        // The pattern is kept as given for the count methods and getLightPattern; a null pattern
        // fails at the contains call below.
        this.pattern = binary;
        String targetChar;
        // The check is case-sensitive but the later comparison uses equalsIgnoreCase, so a
        // lowercase "s" counts only when an uppercase S is also present; with no uppercase S the
        // target is "1".
        if (binary.contains("S")){
            targetChar = "S";
        }else{
            targetChar = "1";
        }
        // An empty pattern skips the loop and leaves every flag false.
        for (int i = 0; i < binary.length(); i++) {
            String bits = binary.substring(i, i + 1);
            boolean state = bits.equalsIgnoreCase(targetChar);
            // The same length test repeats on each character, so one layout applies to the whole
            // pattern. In this short layout the medium flags are never set.
            if(binary.length() <= 8){
                if (i == 0) {
                    off = state;
                } else if (i == 1) {
                    constantHigh = state;
                } else if (i == 2) {
                    constantLow = state;
                } else if (i == 3) {
                    flashHigh = state;
                } else if (i == 4) {
                    flashLow = state;
                } else if (i == 5) {
                    pulseHigh = state;
                } else if (i == 6) {
                    pulseLow = state;
                } else if (i == 7) {
                    organic = state;
                }
            }else {
                if (i == 0) {
                    off = state;
                } else if (i == 1) {
                    constantHigh = state;
                } else if (i == 2) {
                    constantMedium = state;
                } else if (i == 3) {
                    constantLow = state;
                } else if (i == 4) {
                    flashHigh = state;
                } else if (i == 5) {
                    flashMedium = state;
                } else if (i == 6) {
                    flashLow = state;
                } else if (i == 7) {
                    pulseHigh = state;
                } else if (i == 8) {
                    pulseMedium = state;
                } else if (i == 9) {
                    pulseLow = state;
                } else if (i == 10) {
                    organic = state;
                }
            }
        }

    }

    /**
     * Counts marked modes by the drop in length after removing the marker, e.g. "S0S0S" gives 5 -
     * 2 = 3 and returns "3 modes"; a count of 0 or 1 gives the singular "mode".
     */
    public String getLightModeText(){
        int count;
        // S takes precedence over "1", matching the constructor's marker choice.
        if (pattern.contains("S")) {
            count = pattern.length() - pattern.replace("S", "").length();
        } else if (pattern.contains("1")) {
            count = pattern.length() - pattern.replace("1", "").length();
        } else {
            count = 0;
        }
        return count > 1 ? count + " modes" : count + " mode";
    }

    /**
     * Same counting as getLightModeText, returned as a number.
     */
    public int getLightModeCount(){
        int count;
        if (pattern.contains("S")) {
            count = pattern.length() - pattern.replace("S", "").length();
        } else if (pattern.contains("1")) {
            count = pattern.length() - pattern.replace("1", "").length();
        } else {
            count = 0;
        }
        return count;
    }

    public String getLightPattern(){
        return pattern;
    }

    public boolean isOff() {
        return off;
    }

    public boolean isConstantHigh() {
        return constantHigh;
    }

    public boolean isConstantMedium() {
        return constantMedium;
    }

    public boolean isConstantLow() {
        return constantLow;
    }

    public boolean isFlashHigh() {
        return flashHigh;
    }

    public boolean isFlashMedium() { return flashMedium; }

    public boolean isFlashLow() {
        return flashLow;
    }

    public boolean isPulseHigh() {
        return pulseHigh;
    }

    public boolean isPulseMedium() { return pulseMedium; }

    public boolean isPulseLow() {
        return pulseLow;
    }

    public boolean isOrganic() {
        return organic;
    }
}
