/*
 * Pairs one LocalVideoModel with an int start and length for that video, held in public, mutable
 * fields.
 */
package com.callelia.cycliqplus2.models;

import com.callelia.cycliqplus2.data.model.LocalVideoModel;

public class HighlightMultipleVideoModel {
    public LocalVideoModel videoModel;
    public int start;
    public int length;

    public HighlightMultipleVideoModel(LocalVideoModel videoModel, int start, int length) {
        this.videoModel = videoModel;
        this.start = start;
        this.length = length;
    }
}
