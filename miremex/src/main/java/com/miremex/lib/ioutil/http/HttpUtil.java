/*
 * Sends JSON requests over HttpURLConnection and collects the replies. The POST and PUT overloads
 * turn bytes, a string or a Jackson-serialised object into a writer callback, and that callback
 * streams the request body. The response is then read fully into an HttpResponse. GET hands the
 * live response stream and status code to a caller-supplied function instead. Every request gets
 * the same headers and a 5-second connect and read timeout, and the connection is disconnected in
 * a finally block.
 */
package com.miremex.lib.ioutil.http;

import com.miremex.lib.ioutil.functional.IOConsumer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class HttpUtil {

    /**
     * Used to encode string bodies and sent as the Accept-Encoding header value.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Applied separately to connecting and to each read, so a slow response can take longer in
     * total.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    public static String fmt(String ip, int port) {
        return String.format("http://%s:%d", ip, port);
    }

    public static HttpResponse postRawJson(String address, byte[] message) throws IOException {
        return postJson(address, (os) -> os.write(message));
    }

    public static HttpResponse postRawJson(String address, String message) throws IOException {
        return postJson(address, (os) -> os.write(message.getBytes(CHARSET)));
    }

    public static <T> HttpResponse postJson(String address, T object) throws IOException {
        return postJson(address, (os) -> MAPPER.writeValue(os, object));
    }

    /**
     * Request properties must be set before getOutputStream, because that call opens the
     * connection. setDoOutput(true) is what allows a request body to be written.
     */
    public static HttpResponse postJson(String address, IOConsumer<OutputStream> writer) throws IOException {
        URL url = new URL(address);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        try {
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Encoding", CHARSET.name());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);

            // The body is written and the stream closed before any reading, so the full request is
            // sent before the reply is awaited.
            try (OutputStream os = conn.getOutputStream()) {
                writer.accept(os);
                os.flush();
            }

            // Reads in 16-byte chunks; for example, a 40-byte reply takes reads of 16, 16 and 8
            // bytes, then -1 ends the loop.
            ByteArrayOutputStream response = new ByteArrayOutputStream(16);
            // HttpURLConnection's getInputStream throws IOException for error statuses, so those
            // replies surface as exceptions rather than as an HttpResponse.
            try (InputStream is = conn.getInputStream()) {
                byte[] data = new byte[16];
                int nRead;

                while ((nRead = is.read(data, 0, data.length)) != -1) {
                    response.write(data, 0, nRead);
                }

                response.flush();
            }

            // The status code is already known once the body has been read, so this call does not
            // make a new request.
            return new HttpResponse(conn.getResponseCode(), response.toByteArray());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static HttpResponse putRawJson(String address, byte[] message) throws IOException {
        return putJson(address, (os) -> os.write(message));
    }

    public static HttpResponse putRawJson(String address, String message) throws IOException {
        return putJson(address, (os) -> os.write(message.getBytes(CHARSET)));
    }

    public static <T> HttpResponse putJson(String address, T object) throws IOException {
        return putJson(address, (os) -> MAPPER.writeValue(os, object));
    }

    /**
     * Follows the same steps as the writer-based postJson, but uses the PUT method.
     */
    public static HttpResponse putJson(String address, IOConsumer<OutputStream> writer) throws IOException {
        URL url = new URL(address);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        try {
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Encoding", CHARSET.name());
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);

            try (OutputStream os = conn.getOutputStream()) {
                writer.accept(os);
                os.flush();
            }

            ByteArrayOutputStream response = new ByteArrayOutputStream(16);
            try (InputStream is = conn.getInputStream()) {
                byte[] data = new byte[16];
                int nRead;

                while ((nRead = is.read(data, 0, data.length)) != -1) {
                    response.write(data, 0, nRead);
                }

                response.flush();
            }

            return new HttpResponse(conn.getResponseCode(), response.toByteArray());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1 or 0, then wraps the bytes with the
     * status code.
     */
    public static HttpResponse getRawJson(String address) throws IOException {
        return getJson(address, (httpResponseCode, is) -> {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 8];
            int read;
            while ((read = is.read(buffer)) > 0) {
                data.write(buffer, 0, read);
            }

            return new HttpResponse(httpResponseCode, data.toByteArray());
        });
    }

    public static <T> T getJson(String address, Class<T> clazz) throws IOException {
        // Jackson reads straight from the response stream, and only the mapped object is returned.
        return getJson(address, (httpResponseCode, is) -> MAPPER.readValue(is, clazz));
    }

    /**
     * The reader must finish with the stream before it returns, because the connection is
     * disconnected in finally right after. The status code is fetched before the input stream,
     * since Java evaluates arguments left to right.
     */
    public static <R> R getJson(String address, HttpIOFunction<InputStream, R> reader) throws IOException {
        URL url = new URL(address);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Encoding", CHARSET.name());
            // No setDoOutput call here, so no request body is sent.
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);

            return reader.apply(conn.getResponseCode(), conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Private constructor; only the static methods are used.
     */
    private HttpUtil() {}
}
