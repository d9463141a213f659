package com.zenlavik.camera;

import java.io.File;

/**
 * One queued transfer of RemoteCameraControl. key and remotePath both hold the camera path (the
 * queue key), flagged and thumbnail both tell a thumbnail from a full download. size, video,
 * duration, resolution and date are filled in by DownloadThread from the camera's reply.
 */
class DownloadTask {
    final RemoteCameraControl control;
    final String key, remotePath;
    final boolean flagged, thumbnail;
    final String sourceId;
    final File file;
    final int priority;
    final boolean resume;
    long size;
    boolean video;
    // -1 until known; FileDownloadTask leaves a negative duration out of its report.
    int duration = -1;
    String resolution;
    String date;

    DownloadTask(RemoteCameraControl control, boolean thumbnail, String sourceId, File file, String remotePath, int priority, boolean resume) {
        this.control = control;
        this.flagged = this.thumbnail = thumbnail;
        this.sourceId = sourceId;
        this.file = file;
        this.key = this.remotePath = remotePath;
        this.priority = priority;
        this.resume = resume;
    }
}
