/*
 * Routes each MediaMetadataRetriever call made under Robolectric to an
 * FFmpegMediaMetadataRetriever held by that shadowed instance, so duration, frame size, frame rate
 * and frames come from the file itself. Calls follow the Android order: set a data source, read
 * metadata or frames, then release or close.
 */
package com.callelia.cycliqplus2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The phone's MediaMetadataRetriever for the video tests: it reads a real file (duration, frame
 * size, frames) through the FFmpegMediaMetadataRetriever stand-in, where Robolectric's own knows
 * only what a test registers beforehand, and so nothing of the files the app makes as it runs.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever {

    /**
     * One retriever per shadowed MediaMetadataRetriever; every data source, read and release below
     * goes through it.
     */
    private final FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

    @Implementation
    protected void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        // The headers are dropped; only the string is handed on.
        retriever.setDataSource(uri);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        // Only the Uri's path is read and the Context is unused, so a file Uri resolves to its
        // file on disk.
        retriever.setDataSource(uri.getPath());
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        // Android's int keys become the FFmpeg retriever's string keys, and CAPTURE_FRAMERATE maps
        // to the FFmpeg frame-rate key. Any other key returns null, as for a missing value.
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE:
                return retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE);
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        // With no option given, 0 is passed on as the option; the no-argument form below also asks
        // for time 0.
        return retriever.getFrameAtTime(timeUs, 0);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime(0, 0);
    }

    @Implementation
    protected void release() {
        retriever.release();
    }

    @Implementation
    protected void close() {
        // close releases just as release does, so either one ends this retriever's use.
        retriever.release();
    }
}
