/* Stand-in for libaums' HTTP server module (com.github.mjdev.libaums.server.http.server.HttpServer): serves one UsbFile. */
package com.github.mjdev.libaums.server.http.server;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.IOException;

public interface HttpServer {

    /** "http://host:port/"; the file is at this address followed by its name. */
    String getBaseUrl();

    void start(UsbFile file) throws IOException;

    void stop();

    boolean isAlive();
}
