/*
 * Downloads one queued camera file, or its thumbnail, to a local file on a background thread and
 * reports the outcome to the camera listener. The constructor fixes the resume offset. run() opens
 * the shared camera socket if needed and asks for media metadata. It then requests either a
 * thumbnail attribute or a file chunk starting at that offset, and copies bytes from the client's
 * shared input stream until task.size bytes are counted. Every finishing path sends a status
 * string, drops the task from the client's queue and taskMap, clears currentTask and calls
 * startNextTask, so tasks run one after another.
 */
package com.zenlavik.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

class DownloadThread extends Thread {

    final RemoteCameraControl client;
    DownloadTask task;
    /**
     * Set by cancel() just before the interrupt, so run() can decide whether a cancelled partial
     * file is removed.
     */
    private boolean deleteOnCancel;
    /**
     * Outcome code: 0 not started, 1 transferring, 2 downloaded, 3 cancelled, 4 failed, 6 remote
     * path missing; run() reports 2, 3, 4 and 6 as "downloaded", "stop", "fail" and "not_exists".
     */
    int result;
    long downloadedBytes;

    public DownloadThread(RemoteCameraControl client, DownloadTask task) {
        this.client = client;
        this.task = task;

        // On resume the count starts at the bytes already on disk: a 3000-byte partial file starts
        // at 3000, and the same length is sent as the read offset, so only the remainder is
        // fetched and the total compares directly with task.size.
        this.downloadedBytes = (task.resume ? task.file.length() : 0);
        this.result = 0;
        this.deleteOnCancel = false;
    }

    /**
     * Records whether to delete the local file, then interrupts; run() checks the interrupt before
     * starting, inside the copy loop and in its finally block.
     */
    public void cancel(boolean delete) {
        deleteOnCancel = delete;
        interrupt();
    }

    @Override
    public void run() {
        // A cancel that arrives before any work ends here, without opening the file or the socket.
        if (isInterrupted()) {
            // Cancelled before the transfer started
            result = 3;
            if (deleteOnCancel) task.file.delete();

            if (task.thumbnail) client.camera.notifyFileStatusDetailed(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, task.video, "stop");
            else client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, "stop");

            // Thumbnail tasks are keyed by the remote path plus " s", so a file and its thumbnail
            // sit in the queue and taskMap under separate keys.
            client.queue.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
            client.taskMap.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
            client.currentTask = null;
            client.startNextTask();
            return;
        }

        // The parent folder is everything before the last "/", e.g. /sdcard/cam/a.jpg gives
        // /sdcard/cam; it is created if absent.
        File folder = new File(task.file.getAbsolutePath().substring(0, task.file.getAbsolutePath().lastIndexOf("/")));
        if (!folder.exists()) folder.mkdirs();

        FileOutputStream output = null;

        try {
            // Append mode on resume keeps the bytes already downloaded.
            output = new FileOutputStream(task.file, task.resume);

            // The socket is created once and kept on the client, so later tasks reuse it and its
            // input stream; a read that waits ten seconds throws, and the catch turns that into a
            // failure.
            if (client.socket == null) {
                client.socket = new Socket(client.camera.ipAddress, 8787);
                client.socket.setSoTimeout(10000);
                client.inputStream = client.socket.getInputStream();
            }

            HashMap<String, Object> request = client.getMediaInfo(task.remotePath);

            // Error 0 means the metadata is usable; an invalid token or a command timeout fails
            // the task, and any other error falls back to guessing video or photo from a .mp4 or
            // .jpg extension, failing for anything else.
            if (request.get("error").equals(0)) {
                task.size = Long.parseLong(request.get("size").toString());
                task.video = request.get("media_type").equals("mov");
                if (task.video) task.duration = Integer.parseInt(request.get("duration").toString());
                task.resolution = request.get("resolution").toString();
                task.date = request.get("date").toString();
            } else if (request.get("error").equals(RemoteCamera.ERROR_INVALID_TOKEN) || request.get("error").equals(RemoteCamera.ERROR_COMMAND_TIMEOUT)) {
                result = 4;
            } else {
                if (task.remotePath.toLowerCase().endsWith(".mp4")) {
                    task.video = true;
                } else if (task.remotePath.toLowerCase().endsWith(".jpg")) {
                    task.video = false;
                } else {
                    result = 4;
                }
            }

            if (result != 4) {
                // Discards bytes already waiting on the shared stream so the copy loop reads only
                // the reply to the next request.
                client.inputStream.skip(client.inputStream.available());
                if (task.thumbnail) {
                    // Videos request the "idr" attribute and photos "thumb"; the returned size
                    // becomes the number of bytes to read.
                    request = client.setFileAttribute(task.remotePath, (task.video ? "idr" : "thumb"));
                    if (request.get("error").equals(0)) {
                        task.size = Long.parseLong(request.get("size").toString());
                    } else {
                        result = 4;
                    }
                } else {
                    // When resuming and the local file already holds at least task.size bytes (say
                    // 5000 of 5000), the task is reported as downloaded without requesting any
                    // data.
                    if ((task.size > 0 && task.resume && task.file.length() >= task.size)) {
                        try {
                            output.close();
                            output = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        result = 2;

                        if (task.thumbnail) client.camera.notifyFileStatusDetailed(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, task.video, "downloaded");
                        else client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, "downloaded");

                        client.queue.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                        client.taskMap.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                        client.currentTask = null;
                        client.startNextTask();
                        return;
                    } else {
                        request = client.readFileChunk(task.remotePath, (task.resume ? task.file.length() : 0), 0);
                        if (request.get("error").equals(0)) {
                            task.size = Long.parseLong(request.get("size").toString());
                        } else if (request.get("error").equals(RemoteCamera.ERROR_INVALID_PATH)) {
                            // A missing remote path is kept apart as result 6 so the listener can
                            // tell it from other failures.
                            result = 6;
                        } else {
                            result = 4;
                        }
                    }
                }

                if ((result != 4) && (result != 6)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    // Reports the progress of this download
                    if (!task.thumbnail) new Thread(new ProgressMonitor(this)).start();

                    result = 1;

                    // Reading stops once downloadedBytes reaches task.size or the stream ends; an
                    // interrupt ends the loop early for full downloads only.
                    while ((downloadedBytes < task.size) && ((bytesRead = client.inputStream.read(buffer, 0, buffer.length)) != -1)) {
                        if (isInterrupted() && !task.thumbnail) {
                            if (result == 1 && !task.thumbnail) client.prepareFile(task.remotePath);
                            result = 3;
                            break;
                        }

                        output.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;
                    }

                    // A stream that ends before task.size bytes is a failure, not a completion.
                    if (result == 1 && downloadedBytes < task.size) result = 4;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // prepareFile is called only when the exception came during the copy loop, where
            // result is 1.
            if (result == 1 && !task.thumbnail) client.prepareFile(task.remotePath);
            result = 4;
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An interrupt during a full download overrides any other outcome and is reported as a
            // stop, deleting the partial file if cancel(true) was used.
            if (isInterrupted() && !task.thumbnail) {
                result = 3;
                if (deleteOnCancel) task.file.delete();

                if (task.thumbnail) client.camera.notifyFileStatusDetailed(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, task.video, "stop");
                else client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, "stop");

                client.queue.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                client.taskMap.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                client.currentTask = null;
                client.startNextTask();
            } else {
                // Reached only once all task.size bytes have arrived.
                if (result == 1) {
                    result = 2;

                    if (task.thumbnail) client.camera.notifyFileStatusDetailed(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, task.video, "downloaded");
                    else client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, "downloaded");

                    client.queue.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                    client.taskMap.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                    client.currentTask = null;
                    client.startNextTask();
                } else if (result == 4) {
                    if (task.thumbnail) client.camera.notifyFileStatusDetailed(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, task.video, "fail");
                    else client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, "fail");

                    client.queue.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                    client.taskMap.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                    client.currentTask = null;
                    client.startNextTask();
                } else if (result == 6) {
                    if (task.thumbnail) client.camera.notifyFileStatusDetailed(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, task.video, "not_exists");
                    else client.camera.notifyFileStatus(task.sourceId, task.file, task.remotePath, downloadedBytes, task.size, task.duration, task.resolution, task.date, "not_exists");

                    client.queue.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                    client.taskMap.remove(task.thumbnail ? task.remotePath + " s" : task.remotePath);
                    client.currentTask = null;
                    client.startNextTask();
                }
            }
        }
    }

}
