package com.zenlavik.camera;

/**
 * Reports a full download's progress as "downloading" every 500 ms until its DownloadThread
 * reaches a final result (2 and above).
 */
class ProgressMonitor implements Runnable {

    final DownloadThread thread;

    ProgressMonitor(DownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (thread.result > 1) break;
            DownloadTask task = thread.task;
            thread.client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, thread.downloadedBytes, task.size, task.duration, task.resolution, task.date, "downloading");
        }
    }

}
