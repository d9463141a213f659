package com.zenlavik.camera;

/**
 * Reports a full download's progress as "downloading" every 500 ms until its DownloadThread2
 * reaches a final state (2 and above).
 */
class ProgressPoller implements Runnable {

    final DownloadThread2 thread;

    ProgressPoller(DownloadThread2 thread) {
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
            if (thread.state > 1) break;
            DownloadTask2 task = thread.task;
            thread.session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), thread.bytesDone, task.size, task.duration, task.resolution, task.date, "downloading");
        }
    }

}
