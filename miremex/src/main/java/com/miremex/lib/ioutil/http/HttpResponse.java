/*
 * Immutable holder for a status code and a response body, read back as bytes, UTF-8 text or a
 * Jackson-mapped object.
 */
package com.miremex.lib.ioutil.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class HttpResponse {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final byte[] EMPTY = new byte[0];

    private final int code;
    private final byte[] data;

    public HttpResponse(int code, byte[] data) {
        this.code = code;
        // A null body becomes the shared empty array; otherwise the caller's array is copied, so
        // later changes to it don't reach this object.
        this.data = data == null ? EMPTY : Arrays.copyOf(data, data.length);
    }

    public HttpResponse(int code) {
        this.code = code;
        this.data = EMPTY;
    }

    public int code() {
        return code;
    }

    public byte[] raw() {
        // Returns a copy so callers cannot alter the stored body.
        return data.length == 0 ? EMPTY : Arrays.copyOf(data, data.length);
    }

    public String string() {
        return data.length == 0 ? "" : new String(data, StandardCharsets.UTF_8);
    }

    public <T> T json(Class<T> clazz) throws IOException {
        return MAPPER.readValue(data, clazz);
    }
}
