/*
 * Runnable that marks NetworkUtil.reachable true only when an HTTP request to the stored URL
 * returns 200. It never sets reachable back to false. NetworkUtil.checking is cleared whatever the
 * outcome, so a caller can poll it to learn that the check has ended.
 */
package com.zenlavik.util;

import java.net.HttpURLConnection;
import java.net.URL;

final class ConnectionChecker implements Runnable {

    final String url;

    ConnectionChecker(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(this.url).openConnection();
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                NetworkUtil.reachable = true;
            }
        } catch (Exception e) {
        } finally {
            // Guarded separately so that a failing disconnect cannot stop the checking flag below
            // from being cleared.
            try {
                urlConnection.disconnect();
            } catch (Exception ignored) {
            }
            NetworkUtil.checking = false;
        }
    }

}
