/*
 * Delivers one file-download progress update to the listeners of a RemoteCamera. The constructor
 * freezes the values. run copies them into a HashMap keyed by field name and passes that same map
 * to onFileDownload on each listener, in list order.
 */
package com.zenlavik.camera;

import java.io.File;
import java.util.HashMap;

class FileDownloadTask implements Runnable {
    final RemoteCamera camera;
    final String tag;
    final String srcPath, srcResolution, srcDate, status;
    final int srcDuration;
    final File destFile;
    final long sizeNow, sizeAll;

    FileDownloadTask(RemoteCamera camera, String tag, String srcPath, File destFile, long sizeNow, long sizeAll, int srcDuration, String srcResolution, String srcDate, String status) {
        this.camera = camera;
        this.tag = tag;
        this.srcPath = srcPath;
        this.destFile = destFile;
        this.sizeNow = sizeNow;
        this.sizeAll = sizeAll;
        this.srcDuration = srcDuration;
        this.srcResolution = srcResolution;
        this.srcDate = srcDate;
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
        // A negative duration, or a null resolution or date, leaves its key out of the map, so
        // listeners must test for absent keys.
        if (srcDuration >= 0) map.put("srcDuration", srcDuration);
        if (srcResolution != null) map.put("srcResolution", srcResolution);
        if (srcDate != null) map.put("srcDate", srcDate);
        map.put("status", status);

        // Every listener receives the one shared map instance.
        for (int round = 0; round < camera.listeners.size(); round++)
            ((OnRemoteCameraListener) camera.listeners.get(round)).onFileDownload(map);
    }
}
