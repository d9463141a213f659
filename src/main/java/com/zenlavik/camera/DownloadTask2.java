package com.zenlavik.camera;

import java.io.File;

/**
 * One queued transfer of AmbaCameraControl. key and remotePath both hold the camera path (the
 * queue key), flag and preview both tell a preview from a full download, append resumes a partial
 * file. size, video, duration, resolution and date are filled in by DownloadThread2.
 */
class DownloadTask2 {
    final AmbaCameraControl control;
    final String key, remotePath;
    final boolean flag, preview;
    final String tag;
    final File file;
    final int priority;
    final boolean append;
    long size;
    boolean video;
    // -1 until known; FileDownloadTask leaves a negative duration out of its report.
    int duration = -1;
    String resolution;
    String date;

    DownloadTask2(AmbaCameraControl control, boolean preview, String tag, File file, String remotePath, int priority, boolean append) {
        this.control = control;
        this.flag = this.preview = preview;
        this.tag = tag;
        this.file = file;
        this.key = this.remotePath = remotePath;
        this.priority = priority;
        this.append = append;
    }
}
