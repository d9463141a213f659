/*
 * Provides two network helpers. The first is a reachability check that combines the active-network
 * state with a background ConnectionChecker thread, coordinated through two static volatile flags.
 * The second is a multipart/form-data POST that sends text fields and whole files, reading each
 * file through readFileBytes, and returns the response body.
 */
package com.zenlavik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkUtil {
    /**
     * Polled by isInternetConnected; this class only ever sets it to false, just before starting a
     * probe.
     */
    static volatile boolean reachable;
    /**
     * While true, further calls start no new probe and just wait on whatever reachable already
     * holds.
     */
    static volatile boolean checking;

    private static byte[] readFileBytes(File file) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] fileBytes = null;
            // The whole file is sized by available() and read with a single read call; a short
            // read throws instead of returning partial bytes.
            int size = bis.available();
            fileBytes = new byte[size];

            int rval = bis.read(fileBytes);
            if (size != rval) throw new IOException("File read error");
            return fileBytes;
        } finally {
            bis.close();
        }
    }

    public static boolean isInternetConnected(Context context, int timeout, String testURL) {
        int TICK_MS = 100;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Without an active, connected network the probe is skipped and false is returned at once.
        if (networkInfo == null || !networkInfo.isConnected()) // Network is not ready
            return false;

        // The class lock makes the test-and-set of checking atomic, so concurrent callers start at
        // most one probe thread.
        synchronized (NetworkUtil.class) {
            if (!checking) {// Start HTTP checking process
                checking = true;
                reachable = false;
                new Thread(new ConnectionChecker(testURL)).start();
            }
        }
        int ms = 0;
        // Polls in 100 ms ticks, so a timeout of 1000 waits at most 10 ticks and returns as soon
        // as reachable turns true. A timeout of 0 returns the current value without waiting.
        while (ms < timeout && !reachable) {
            try {
                Thread.sleep(TICK_MS);
                ms += TICK_MS;
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, returning whatever reachable
                // holds.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return reachable;
    }

    public static String postToServer(String serverURL, HashMap headers, HashMap parameters) throws IOException {
        String result = null;
        String BOUNDARY = "--------------et567z", endline = "\r\n";

        // Create a HTTP/Multipart POST request
        URL url = new URL(serverURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);	// Allow Inputs
        conn.setDoOutput(true);	// Allow Outputs
        conn.setUseCaches(false);// Don't use a Cached Copy
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        // Custom headers are applied after these defaults, so a header with the same name replaces
        // them.
        conn.setRequestProperty("Content-Type", "Multipart/form-data" + ";boundary=" + BOUNDARY);

        if (headers != null) {
            Iterator<Map.Entry> itr = headers.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = itr.next();
                conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }

        DataOutputStream dos = null;
        InputStream is = null;
        try {
            // Create the form request and sending it to server.
            dos = new DataOutputStream(conn.getOutputStream());
            // Add parameters
            if (parameters != null) {
                Iterator<Map.Entry> itr = parameters.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry entry = itr.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with a null key or value are skipped silently.
                    if (key == null || value == null) continue;
                    // File values are read fully into memory and always labelled image/jpg,
                    // whatever the file holds.
                    if (value instanceof File) {// Send file stream
                        File f = (File) value;
                        byte[] fileBytes = NetworkUtil.readFileBytes(f);
                        String content = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + f.getName() + "\"" + endline;
                        String value_string = "--" + BOUNDARY + endline + content + "Content-Type: image/jpg" + endline + endline;
                        dos.write(value_string.getBytes());
                        dos.write(fileBytes, 0, fileBytes.length);
                        dos.write(endline.getBytes());
                    } else {// Just send text string
                        String content = "Content-Disposition: form-data; name=\"" + key + "\"" + endline + endline;
                        String value_string = value.toString();
                        dos.write(("--" + BOUNDARY + endline + content + value_string + endline).getBytes());
                    }
                }
            }
            // The closing boundary ends the multipart body and is written even when there are no
            // parameters.
            dos.write(("--" + BOUNDARY + "--" + endline).getBytes());
            dos.flush();
            // Get response data
            int intResponse = conn.getResponseCode();
            // Only 200, 201 and 202 bodies are read; any other status returns null without an
            // exception.
            if (intResponse == HttpURLConnection.HTTP_OK || intResponse == HttpURLConnection.HTTP_CREATED || intResponse == HttpURLConnection.HTTP_ACCEPTED) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                is = conn.getInputStream();

                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = is.read(data)) != -1)
                    buffer.write(data, 0, nRead);
                result = buffer.toString(); // response here
                buffer.close();
            }
        } finally {
            // Streams are closed and the connection is dropped even when writing or reading
            // throws; the IOException still reaches the caller.
            if (is != null) is.close();
            if (dos != null) dos.close();
            conn.disconnect();
        }
        return result;
    }
}
