/*
 * Carries the texts and image resource id for one tooltip in public fields.
 */
package com.callelia.cycliqplus2.models;

public class TooltipModel {
    public String grayTitle;
    public String title;
    public String message;
    public String buttonText;
    public int imageResource;

    /**
     * The argument order differs from the field order: the image resource id comes second, between
     * grayTitle and title.
     */
    public TooltipModel(String grayTitle, int imageResource, String title, String message, String buttonText) {
        this.grayTitle = grayTitle;
        this.imageResource = imageResource;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }
}
