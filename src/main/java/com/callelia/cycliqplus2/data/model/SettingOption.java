package com.callelia.cycliqplus2.data.model;

/**
 * One choice in a settings list: its text, and whether it is picked and can be picked.
 */
public class SettingOption {

    private String option;
    private boolean selected;
    private boolean enabled;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
