/*
 * Same start and length pairing as HighlightMultipleVideoModel, but attached to an FfmpegModel
 * instead of a LocalVideoModel.
 */
package com.callelia.cycliqplus2.models;

public class HighlightMultipleVideoModel2 {
    public FfmpegModel ffmpegModel;
    public int start;
    public int length;

    public HighlightMultipleVideoModel2(FfmpegModel ffmpegModel, int start, int length) {
        this.ffmpegModel = ffmpegModel;
        this.start = start;
        this.length = length;
    }
}
