/*
 * Keeps one process-wide socket connection: getInstance lazily creates the single instance,
 * connect opens the socket with a read timeout and keeps its output writer and input stream, and
 * disconnect releases them. A failed connect tears down whatever was opened and returns false, so
 * callers check the boolean instead of catching.
 */
package com.zenlavik.camera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.HashMap;

public class CameraConnection {
	
	protected Socket socket;
	protected Writer writer;
	protected InputStream input;
	protected HashMap responses;
	protected boolean connected = false;
	protected int timeout = -1;
	
	private static CameraConnection instance;
	
	private CameraConnection() {}
	
	protected static CameraConnection getInstance() {
		synchronized (CameraConnection.class) {
			if(instance == null) {
				instance = new CameraConnection();
			}
		}
		return instance;
	}
	
	protected boolean connect(String host, int port, int timeout) {
		try {
			socket = new Socket(host, port);
			socket.setSoTimeout(timeout);
			writer = new OutputStreamWriter(socket.getOutputStream());
			input = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
			return false;
		}
		return true;
	}
	
	/**
	 * Closes input, then writer, then socket, nulling each so a second call does nothing; close
	 * failures are only printed.
	 */
	protected void disconnect() {
		if(input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			input = null;
		}
		
		if(writer != null) {
			try {
				writer.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
			writer = null;
		}
		
		if(socket != null) {
			try {
				socket.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
