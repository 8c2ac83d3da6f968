/*
 * Stand-in for the map server that VMEMapView's mapServerUrl points at (not reachable here): a plain
 * HTTP server on 127.0.0.1 that serves the files of one folder, so that GET <url><hash>/descriptor.json
 * and GET <url><hash>/<zip_file> answer what the folder holds under <hash>/ (the query is ignored),
 * and 404 for anything it does not hold.
 * Start: java -cp target/classes com.renlevex.mapserver.MapServer FOLDER [PORT]
 */
package com.renlevex.mapserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MapServer {
    private final HttpServer server;

    /** Serves the folder on 127.0.0.1 at the given port (0 for a free one). */
    public MapServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The base URL for mapServerUrl; it ends with "/", as the map's hash is appended to it. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MapServer server = new MapServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " at " + server.getUrl());
    }
}
