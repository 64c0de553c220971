/*
 * Fetches a map tile image over HTTP while the network activity monitor tracks the transfer.
 * downloadFile opens a monitor handle, asks openConnection for a connection, and reads the whole
 * body into a byte array. openConnection builds each request, lets applyHeaders set the
 * allowlisted caller headers plus User-Agent and Accept, and accepts only an HTTP 200 reply with
 * an allowed image content type. I/O failures while connecting are retried, other rejections are
 * not, and I/O failures end in null rather than an exception.
 */
package com.miremex.engine.internal.webserver.tiles;

import com.miremex.engine.Engine;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.network.NetworkConnectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class TileDownloader {
    /**
     * Bounds the connect loop in openConnection; only an IOException uses up an attempt, so at
     * most five requests are sent.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Matched by exact string equality against the Content-Type header, so a value with parameters
     * such as "image/png; charset=x" is rejected.
     */
    private static final Set<String> ALLOWED_CONTENT_TYPES = Set.of("image/jpeg", "image/png", "image/gif");
    public static final String USER_AGENT_HEADER = "User-Agent";
    private static final String JAVA_USER_AGENT = "Java/" + Runtime.version();
    private static final String MIREMEX_USER_AGENT = "MireMex/" + Engine.getVersion();
    private static final String ACCEPT_HEADER = "Accept";
    /**
     * Sorting makes the header independent of Set.of iteration order; the three types give
     * "image/gif,image/jpeg,image/png".
     */
    private static final String ACCEPT_VALUE = ALLOWED_CONTENT_TYPES.stream().sorted().collect(Collectors.joining(","));
    /**
     * Caller header names outside this set are skipped; Accept is absent, so callers cannot change
     * the Accept value applyHeaders sets last.
     */
    private static final Set<String> ALLOWED_HEADERS = Set.of(USER_AGENT_HEADER, "Accept-Encoding", "Accept-Language", "Sec-Fetch-Dest", "Sec-Fetch-Mode", "Sec-Fetch-Site", "sec-ch-ua", "sec-ch-ua-mobile", "sec-ch-ua-platform");

    private TileDownloader() {
    }

    /**
     * Downloads file from URL. Uses NetworkActivityMonitorProvider to track activity.
     * Returns null if the response is not an accepted image or the download fails.
     */
    public static byte[] downloadFile(String urlStr, int connectTimeoutMs, int readTimeoutMs, Supplier<Collection<String>> headerNames, UnaryOperator<String> headerValues, boolean useMireMexAgent) {
        // The monitor handle spans both connecting and reading, and try-with-resources closes it
        // on success and on exception.
        try (NetworkConnectionHandler ignore = NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor()) {
            HttpURLConnection connection = openConnection(urlStr, connectTimeoutMs, readTimeoutMs, headerNames, headerValues, useMireMexAgent);
            // Null means the reply was rejected or every attempt failed, so no body is read.
            if (connection == null) return null;
            try (InputStream stream = connection.getInputStream()) {
                return stream.readAllBytes();
            }
        } catch (IOException e) {
            // An IOException raised while reading the body is not retried, unlike those thrown
            // inside openConnection.
            logException(e);
        }
        return null;
    }

    private static HttpURLConnection openConnection(String urlStr, int connectTimeoutMs, int readTimeoutMs, Supplier<Collection<String>> headerNames, UnaryOperator<String> headerValues, boolean useMireMexAgent) {
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(connectTimeoutMs);
                connection.setReadTimeout(readTimeoutMs);
                TileDownloader.applyHeaders(connection, headerNames, headerValues, useMireMexAgent);
                // getContentType and getResponseCode send the request if it is not yet sent, so
                // applyHeaders must run before them; request properties cannot be set once
                // connected.
                String contentType = connection.getContentType();
                boolean responseOk = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                boolean typeOk = contentType != null && ALLOWED_CONTENT_TYPES.contains(contentType);
                // A non-200 status or a disallowed type disconnects and returns null at once,
                // without another attempt.
                if (responseOk && typeOk) return connection;
                connection.disconnect();
                return null;
            } catch (IOException e) {
                // On this error text the JVM-wide https.protocols property is set to TLSv1.2
                // before the next attempt, and it stays set for the rest of the process.
                if (e.getMessage() != null && e.getMessage().contains("No PSK available")) {
                    System.setProperty("https.protocols", "TLSv1.2");
                }
                logException(e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException thr) {
                    // Restores the interrupt flag and gives up instead of retrying.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    private static void applyHeaders(HttpURLConnection connection, Supplier<Collection<String>> headerNames, UnaryOperator<String> headerValues, boolean useMireMexAgent) {
        // Stays true unless the caller supplied an allowed User-Agent with a non-null value.
        boolean needDefaultAgent = true;
        if (headerNames != null) {
            Collection<String> names = headerNames.get();
            for (String name : names) {
                if (!ALLOWED_HEADERS.contains(name)) continue;
                // Called only for allowed names, so headerValues must be non-null whenever
                // headerNames yields one.
                String value = headerValues.apply(name);
                if (value == null) continue;
                connection.setRequestProperty(name, value);
                if (name.equals(USER_AGENT_HEADER)) needDefaultAgent = false;
            }
        }
        // The MireMex agent replaces any User-Agent the caller supplied.
        if (needDefaultAgent || useMireMexAgent) {
            connection.setRequestProperty(USER_AGENT_HEADER, useMireMexAgent ? MIREMEX_USER_AGENT : JAVA_USER_AGENT);
        }
        connection.setRequestProperty(ACCEPT_HEADER, ACCEPT_VALUE);
    }

    private static void logException(Exception e) {
    }
}
