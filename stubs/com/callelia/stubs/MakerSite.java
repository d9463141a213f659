/*
 * Stand-in for the maker's website (the address HttpClientCallelia names), which cannot be reached
 * here: a JDK HTTP server on loopback over a folder. GET files/software/fw/updater/<name>_latest.txt
 * serves that file from the folder (DeviceFirmwareVersion's JSON); POST
 * cycliqplus-reports/?action=save-report stores the report's query fields, one "name: value" line
 * each, in a new file report-<id>.txt there and answers {"success":true,"data":{"ID":"<id>"}}.
 * Run it beside the program with main(port, folder) and point the program at it with
 * -Dcallelia.url=http://127.0.0.1:<port>/.
 */
package com.callelia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class MakerSite {

    private static final String UPDATER = "/files/software/fw/updater/";
    private static final String REPORTS = "/cycliqplus-reports/";

    private final File folder;
    private final HttpServer server;

    public MakerSite(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(UPDATER) ? path.substring(UPDATER.length()) : "";
        File file = new File(folder, name);
        if ("GET".equals(exchange.getRequestMethod()) && name.endsWith("_latest.txt") && !name.contains("/") && file.isFile()) {
            answer(exchange, Files.readAllBytes(file.toPath()));
        } else if ("POST".equals(exchange.getRequestMethod()) && REPORTS.equals(path)
                && ("&" + exchange.getRequestURI().getRawQuery() + "&").contains("&action=save-report&")) {
            answer(exchange, ("{\"success\":true,\"data\":{\"ID\":\"" + save(exchange.getRequestURI().getRawQuery()) + "\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** Numbers the reports 1, 2, 3... in the order the folder receives them. */
    private synchronized int save(String query) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (String field : query.split("&")) {
            String[] pair = field.split("=", 2);
            lines.append(URLDecoder.decode(pair[0], "UTF-8")).append(": ")
                    .append(pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "").append('\n');
        }
        int id = 1;
        while (new File(folder, "report-" + id + ".txt").exists()) {
            id++;
        }
        Files.write(new File(folder, "report-" + id + ".txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE_NEW);
        return id;
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: port, folder. Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        new MakerSite(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Maker's site stand-in on http://127.0.0.1:" + args[0] + "/ over " + args[1]);
    }
}
