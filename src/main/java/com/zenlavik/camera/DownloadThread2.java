/*
 * Runs a single camera file transfer on its own thread, reporting each outcome through
 * session.camera. It creates the destination folder, opens the output file in append or overwrite
 * mode, opens the session data socket on first use, then asks the camera for media info. A preview
 * task requests a thumbnail or frame, while a full task resumes from the file's current length;
 * the bytes are then streamed into the file. The state field, set along the way, picks which
 * report the finally block sends.
 */
package com.zenlavik.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

/**
 * Downloads one remote camera file into task.file over the session's shared data socket. Every
 * outcome removes the task key from both pending collections, clears session.currentTask and calls
 * session.startNextTransfer, so the queue only advances from these reports.
 */
class DownloadThread2 extends Thread {
	final AmbaCameraControl session;
	DownloadTask2 task;
	private boolean cancelRequested;
	/**
	 * Starts at the local file's existing length when appending; with 1000 bytes on disk and a
	 * size of 5000, the loop reads 4000 more.
	 */
	long bytesDone;
	// 0 idle, 1 running, 2 downloaded, 3 stopped, 4 failed, 6 not exists
	int state;
	public DownloadThread2(AmbaCameraControl session, DownloadTask2 task)
	{
		this.session = session;
		this.task = task;
		this.bytesDone = task.append ? task.file.length() : 0;
		this.state = 0;
		this.cancelRequested = false;
	}
	/**
	 * force only decides whether the partial file is deleted; the interrupt itself is checked
	 * before start, inside the read loop and again in finally.
	 */
	public void cancel(boolean force)
	{
		cancelRequested = force;
		interrupt();
	}
	@Override
	public void run() {
		// the task has been canceled before thread starts
		if (isInterrupted()) {
			state = 3;
			if(cancelRequested)
				task.file.delete();
			if(task.preview)
				session.camera.notifyFileStatusDetailed(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, task.video, "stop");
			else
				session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, "stop");
			// Preview tasks are keyed by the remote path plus " s", so a preview and a full
			// download of the same file are separate queue entries.
			session.transferQueue.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
			session.transferTasks.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
			session.currentTask = null;
			session.startNextTransfer();
			return;
		}
		// prepare destination folder
		File temp = new File(task.file.getAbsolutePath().substring(0, task.file.getAbsolutePath().lastIndexOf("/")));
		if(temp.exists() == false) {
			temp.mkdirs();
		}
		// download from camera
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(task.file, task.append);
			// open socket connection
			if (session.socket == null) {
				HashMap<String, Object> response = session.openTcpConnection();
				// equals(0) matches only a boxed Integer zero.
				if (!response.get("error").equals(0))
					throw new Exception("AMBA_SET_CLNT_INFO error");
				session.socket = new Socket(session.camera.ipAddress, 8787);
				session.socket.setSoTimeout(10 * 1000);
				session.socketInput = session.socket.getInputStream();
			}
			// query media information of the remote file
			HashMap<String, Object> response = session.getMediaInfo(task.remotePath);
			Object error = response.get("error");
			boolean skipFileChecking;
			// Invalid token or command timeout fail at once; any other error falls back to the
			// extension, .mp4 for video and .jpg for a photo, failing otherwise and keeping the
			// task's own size.
			if (!error.equals(0)) {
				if (error.equals(RemoteCamera.ERROR_INVALID_TOKEN) || error.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT)) {
					skipFileChecking = true;
					state = 4;
				} else {
					skipFileChecking = false;
					if (task.remotePath.toLowerCase().endsWith(".mp4"))
						task.video = true;
					else if (task.remotePath.toLowerCase().endsWith(".jpg"))
						task.video = false;
					else
						state = 4;
				}
			} else {
				skipFileChecking = false;
				// A "mov" media type marks video, and only video carries a duration.
				task.size = Long.parseLong(response.get("size").toString());
				task.video = response.get("media_type").equals("mov");
				if (task.video)
					task.duration = Integer.parseInt(response.get("duration").toString());
				task.resolution = response.get("resolution").toString();
				task.date = response.get("date").toString();
			}
			// skip further file information checking
			if (state == 4)
				skipFileChecking = true;
			// prepare the transfer
			if (skipFileChecking) {
			} else {
				// Discards whatever the data stream already holds, so leftover bytes from an
				// earlier transfer are not written into this file.
				session.socketInput.skip(session.socketInput.available());
				if (task.preview) {
					// Video previews request "idr" and photos "thumb"; the size in the reply
					// replaces task.size and bounds the read loop.
					String type = task.video ? "idr" : "thumb";
					response = session.setFileProperty(task.remotePath, type);
					if (response.get("error").equals(0))
						task.size = Long.parseLong(response.get("size").toString());
					else
						state = 4;
				} else {
					// file has already been fully downloaded
					if (task.size > 0 && task.append && task.file.length() >= task.size) {
						// out is nulled after closing so finally does not close it again, and
						// state 2 matches none of finally's state branches.
						try {out.close(); out = null;} catch (IOException e) {e.printStackTrace();}
						state = 2;
						if(task.preview)
							session.camera.notifyFileStatusDetailed(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, task.video, "downloaded");
						else
							session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, "downloaded");
						session.transferQueue.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
						session.transferTasks.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
						session.currentTask = null;
						session.startNextTransfer();
						// once file has been properly downloaded, do not follow further steps
						return;
					}
					// request the file content from the current offset
					response = session.readFileChunk(task.remotePath, task.append ? task.file.length() : 0, 0);
					error = response.get("error");
					if (error.equals(0)) {
						task.size = Long.parseLong(response.get("size").toString());
					} else {
						if(error.equals(RemoteCamera.ERROR_INVALID_PATH))
							state = 6;
						else
							state = 4;
					}
				}
				if(state != 4 && state != 6) {
					// Reads in 4096-byte chunks; since bytesDone < task.size is tested before each
					// read, no read is issued once the size is reached. Progress polling runs on
					// its own thread for full downloads only.
					byte[] bytes = new byte[4096];
					int read;
					// report progress
					if(!task.preview)
						new Thread(new ProgressPoller(this)).start();
					// download file content
					state = 1;
					// Ends once bytesDone reaches the replied size or the stream ends. A short
					// stream is reported as failed.
					while (bytesDone < task.size && (read = session.socketInput.read(bytes, 0, bytes.length)) != -1) {
						// the task has been canceled while downloading
						if (isInterrupted()) {
							// Cancellation mid-stream is acted on only for full downloads, which
							// call verifyFile before stopping without writing the chunk just read;
							// previews keep reading.
							if (!task.preview) {
								if (state == 1) {
									if (task.preview) {
									} else {
										session.verifyFile(task.remotePath);
									}
								}
								state = 3;
								break;
							}
						}
						out.write(bytes, 0, read);
						bytesDone += read;
					}
					// A stream that ends early is a failure: with size 10000 and 9000 bytes
					// received, state becomes 4.
					if (state == 1 && bytesDone < task.size) state = 4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception while streaming a full download also calls verifyFile; an exception at
			// any step sets state 4.
			if (state == 1) {
				if (task.preview) {
				} else {
					session.verifyFile(task.remotePath);
				}
			}
			state = 4;
		} finally {
			// cleanup all resources
			if(out != null) try {out.close();} catch (IOException e) {e.printStackTrace();}
			// the task has been canceled while downloading
			if (isInterrupted() && !task.preview) {
				// An interrupted full download reports stop whatever state it reached, deleting
				// the file only when cancel(true) was used.
				state = 3;
				if(cancelRequested)
					task.file.delete();
				if(task.preview)
					session.camera.notifyFileStatusDetailed(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, task.video, "stop");
				else
					session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, "stop");
				session.transferQueue.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.transferTasks.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.currentTask = null;
				session.startNextTransfer();
			} else if (state == 1) {
				// State 1 here means the loop ended with all bytes received.
				state = 2;
				if(task.preview)
					session.camera.notifyFileStatusDetailed(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, task.video, "downloaded");
				else
					session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, "downloaded");
				session.transferQueue.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.transferTasks.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.currentTask = null;
				session.startNextTransfer();
			} else if (state == 4) {
				if(task.preview)
					session.camera.notifyFileStatusDetailed(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, task.video, "fail");
				else
					session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, "fail");
				session.transferQueue.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.transferTasks.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.currentTask = null;
				session.startNextTransfer();
			} else if (state == 6) {
				if(task.preview)
					session.camera.notifyFileStatusDetailed(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, task.video, "not_exists");
				else
					session.camera.notifyFileStatus(task.tag, task.file, task.remotePath.replace("AB.", "AAB."), bytesDone, task.size, task.duration, task.resolution, task.date, "not_exists");
				session.transferQueue.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.transferTasks.remove(task.preview ? (task.remotePath + " s") : task.remotePath);
				session.currentTask = null;
				session.startNextTransfer();
			}
		}
	}
}
