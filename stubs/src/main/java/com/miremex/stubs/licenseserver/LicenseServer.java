/*
 * Stand-in for the maker's network license server, which can't be had here: a small HTTP server on the loopback
 * address that answers every request of the IDE's license-server client (license, key, register) with a refusal,
 * {"errno":"403","msg":"..."} to a license request and {"errno":"403","error":"..."} to the others (the fields the
 * client reads from each reply). No license, key or registration is ever granted. The IDE is pointed at it by the
 * preferences LicenseServer=127.0.0.1 and LicenseServerPort=<the port it prints>.
 *
 * Start: java -cp stubs/target/classes com.miremex.stubs.licenseserver.LicenseServer [--port N]
 */
package com.miremex.stubs.licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer implements AutoCloseable {

    private final HttpServer server;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::refuse);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void refuse(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // a license reply carries its text as the message, the key and register replies as the error
        String field = path.equals("/license") ? "msg" : "error";
        byte[] body = ("{\"errno\":\"403\",\"" + field + "\":\"No license is available for " + path.replace("\"", "")
                + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        for (int i = 0; i < args.length - 1; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        LicenseServer server = new LicenseServer(port);
        System.out.println("LICENSE SERVER PORT: " + server.getPort());
    }
}
