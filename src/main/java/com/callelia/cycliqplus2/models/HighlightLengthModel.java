/*
 * Read-only option pairing a length in seconds with a name and an enabled flag; the constructor
 * takes seconds, name and enabled in that order.
 */
package com.callelia.cycliqplus2.models;

public class HighlightLengthModel {
    private boolean enabled;
    private int seconds;
    private String name;

    public HighlightLengthModel(int seconds, String name, boolean enabled) {
        this.seconds = seconds;
        this.name = name;
        this.enabled = enabled;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
