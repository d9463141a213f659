/*
 * Delivers one thumbnail-download progress update to the listeners of a RemoteCamera, carrying the
 * same fields as the file-download task plus the isIdr flag. The constructor freezes the values.
 * run builds a HashMap keyed by field name and passes that one map to onThumbDownload on each
 * listener, in list order.
 */
package com.zenlavik.camera;

import java.io.File;
import java.util.HashMap;

class ThumbDownloadTask implements Runnable {
    final RemoteCamera camera;
    final String tag;
    final String srcPath, srcResolution, srcDate, status;
    final int srcDuration;
    final File destFile;
    final long sizeNow, sizeAll;
    final boolean isIdr;

    ThumbDownloadTask(RemoteCamera camera, String tag, String srcPath, File destFile, long sizeNow, long sizeAll, int srcDuration, String srcResolution, String srcDate, boolean isIdr, String status) {
        this.camera = camera;
        this.tag = tag;
        this.srcPath = srcPath;
        this.destFile = destFile;
        this.sizeNow = sizeNow;
        this.sizeAll = sizeAll;
        this.srcDuration = srcDuration;
        this.srcResolution = srcResolution;
        this.srcDate = srcDate;
        this.isIdr = isIdr;
        this.status = status;
    }

    @Override
    public void run() {
        HashMap map = new HashMap();
        map.put("tag", tag);
        map.put("srcPath", srcPath);
        map.put("destFile", destFile);
        map.put("sizeNow", sizeNow);
        map.put("sizeAll", sizeAll);
        // Negative durations and null resolution or date values are left out of the map rather
        // than stored as sentinels.
        if (srcDuration >= 0) map.put("srcDuration", srcDuration);
        if (srcResolution != null) map.put("srcResolution", srcResolution);
        if (srcDate != null) map.put("srcDate", srcDate);
        // isIdr is always present, boxed as a Boolean.
        map.put("isIdr", isIdr);
        map.put("status", status);

        for (int round = 0; round < camera.listeners.size(); round++)
            ((OnRemoteCameraListener) camera.listeners.get(round)).onThumbDownload(map);
    }
}
