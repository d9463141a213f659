/*
 * Stand-in for libaums' HTTP server module (com.github.mjdev.libaums.server.http.server.NanoHttpdServer),
 * which is not served: a JDK HTTP server on the given host and port that serves the selected
 * UsbFile at "/" + its name, with byte ranges so that players and ffmpeg can seek.
 */
package com.github.mjdev.libaums.server.http.server;

import com.github.mjdev.libaums.fs.UsbFile;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NanoHttpdServer implements HttpServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final String host;
    private final int port;
    private com.sun.net.httpserver.HttpServer server;
    private ExecutorService executor;
    private UsbFile file;

    public NanoHttpdServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getBaseUrl() {
        return "http://" + host + ":" + port + "/";
    }

    @Override
    public void start(UsbFile file) throws IOException {
        this.file = file;
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "usb-http");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    @Override
    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    @Override
    public boolean isAlive() {
        return server != null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            if (!("/" + file.getName()).equals(uri.getPath()) || file.isDirectory()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = file.getLength();
            long start = 0;
            long end = length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
            if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
                if (matcher.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(matcher.group(2)));
                } else {
                    start = Long.parseLong(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(matcher.group(2)));
                    }
                }
                if (start >= length || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Type", file.getName().toLowerCase().endsWith(".mov") ? "video/quicktime" : "video/mp4");
            long count = end - start + 1;
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
            try (OutputStream out = exchange.getResponseBody()) {
                ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
                long position = start;
                while (position <= end) {
                    buffer.clear();
                    buffer.limit((int) Math.min(buffer.capacity(), end - position + 1));
                    file.read(position, buffer);
                    if (buffer.position() == 0) {
                        break;
                    }
                    out.write(buffer.array(), 0, buffer.position());
                    position += buffer.position();
                }
            }
        } catch (IOException e) {
            // The client closed the connection, e.g. a player seeking elsewhere.
        } finally {
            exchange.close();
        }
    }
}
