/*
 * Stand-in for libaums' HTTP server module (com.github.mjdev.libaums.server.http.UsbFileHttpServerService),
 * which is not served: a bound Service that runs the HttpServer for the selected UsbFile.
 */
package com.github.mjdev.libaums.server.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.server.http.server.HttpServer;

import java.io.IOException;

public class UsbFileHttpServerService extends Service {

    private HttpServer server;

    public class ServiceBinder extends Binder {
        public UsbFileHttpServerService getService() {
            return UsbFileHttpServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    public void startServer(UsbFile file, HttpServer server) throws IOException {
        this.server = server;
        server.start(file);
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    public boolean isServerRunning() {
        return server != null && server.isAlive();
    }

    public HttpServer getServer() {
        return server;
    }
}
