/*
 * Immutable entry made of a length in seconds, a name and an enabled flag, all fixed by the
 * constructor with no setters.
 */
package com.callelia.cycliqplus2.data.model;

public class HighlightLengthModel {

    private int seconds;
    private String name;
    private boolean enabled;

    public HighlightLengthModel(int seconds, String name, boolean enabled){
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
