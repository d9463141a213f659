/*
 * Pairs one FfmpegModel with an int start and an int length. All three are public and mutable, and
 * nothing here checks that start plus length stays within the video's duration.
 */
package com.callelia.cycliqplus2.data.model;

public class HighlightMultipleVideoModel2 {
    public FfmpegModel ffmpegModel;
    public int start;
    public int length;

    public HighlightMultipleVideoModel2(FfmpegModel ffmpegModel, int start, int length){
        this.ffmpegModel = ffmpegModel;
        this.start = start;
        this.length = length;
    }
}
