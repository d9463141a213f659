/*
 * Holds one tooltip's gray title, image resource id, title, message and button text; the
 * constructor sets all five public, mutable fields.
 */
package com.callelia.cycliqplus2.data.model;

public class TooltipModel {
    public String grayTitle;
    public int imageResource;
    public String title;
    public String message;
    public String buttonText;

    public TooltipModel(String grayTitle, int imageResource, String title, String message, String buttonText) {
        this.grayTitle = grayTitle;
        this.imageResource = imageResource;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }
}
