/*
 * A bare start and length pair with no video reference attached.
 */
package com.callelia.cycliqplus2.models;

public class HighlightVideoModel {
    public int start;
    public int length;

    public HighlightVideoModel(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
