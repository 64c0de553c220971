/*
 * Maps JSON to Java objects and lists with one shared Jackson ObjectMapper, reading from strings,
 * streams or HTTP connections. String input is encoded as UTF-8 and parsed as a stream. Connection
 * input goes through execute, which connects and then turns the status code into either parsed
 * content or an exception. It disconnects in a finally block. Checked exceptions are rethrown
 * undeclared via Lombok's SneakyThrows.
 */
package com.miremex.internal.util;

import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.CloudLoginException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ExceptionUtil;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

public class JsonHttpClient {

    private static JsonHttpClient instance = new JsonHttpClient();

    private ObjectMapper mapper;

    // references the Jackson annotation classes
    @SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
    private static void loadJsonAnnotations() {
        Class<JsonTypeInfo> json1 = JsonTypeInfo.class;
        Class<JsonSubTypes> json2 = JsonSubTypes.class;
    }

    private JsonHttpClient() {
        this.mapper = new ObjectMapper();
    }

    public static JsonHttpClient getInstance() {
        return instance;
    }

    public <T extends Object> T readObject(HttpURLConnection connection, Class<T> type) {
        return execute(connection, it -> readObject(it, type));
    }

    public <T extends Object> T readObject(String json, Class<T> type) {
        return readObject(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), type);
    }

    public <T extends Object> List<T> readList(HttpURLConnection connection, Class<T> type) {
        return execute(connection, it -> readList(it, type));
    }

    public <T extends Object> List<T> readList(String json, Class<T> type) {
        return readList(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), type);
    }

    @SneakyThrows
    public <T> String writeValue(T value) {
        return mapper.writeValueAsString(value);
    }

    @SneakyThrows
    public <T, E extends Exception> T readObject(InputStream in, Class<T> type) {
        return mapper.readValue(in, type);
    }

    /**
     * constructCollectionType keeps the element type at runtime. So readList(json, Foo.class)
     * yields Foo elements rather than the generic maps that a plain List.class read would produce.
     */
    @SneakyThrows
    public <T, E extends Exception> List<T> readList(InputStream in, Class<T> type) {
        CollectionType javaType = mapper.getTypeFactory()
            .constructCollectionType(List.class, type);
        return mapper.readValue(in, javaType);
    }

    /**
     * The reader function receives the body stream only for HTTP 200. The stream is closed by
     * try-with-resources before the connection is disconnected.
     */
    @SneakyThrows
    private <T, E extends Exception> T execute(
        HttpURLConnection connection,
        ExceptionUtil.FunctionWithExceptions<InputStream, T, E> readB) {
        T result;
        connection.connect();
        try {
            int code = connection.getResponseCode();
            // 401, 402 and 404 map to the login, expiration and API-version exceptions. Any other
            // code becomes an IOException formatted from DialogMessages.httpError with the code,
            // response message and URL.
            switch (code) {
            case HttpURLConnection.HTTP_OK:
                try (InputStream in = connection.getInputStream()) {
                    result = readB.apply(in);
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new CloudLoginException();
            case 402: // payment required
                throw new CloudExpirationDateException();
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new UnsupportedCloudAPIVersionException();
            default:
                throw new IOException(
                    String.format(
                        DialogMessages.httpError,
                        code,
                        connection.getResponseMessage(),
                        connection.getURL()
                    )
                );
            }
        } finally {
            // Runs on the 200 path and on every exception thrown after connect alike.
            connection.disconnect();
        }
        return result;
    }

}
