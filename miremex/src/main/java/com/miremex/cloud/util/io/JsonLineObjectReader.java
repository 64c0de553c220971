/*
 * Reads newline-delimited JSON, parsing each line into one object of `clazz` with a shared Jackson
 * ObjectMapper. `read` returns empty at the end of input. Each constructor only adapts its source
 * into a LineNumberReader, decoding byte streams as UTF-8.
 */
package com.miremex.cloud.util.io;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public final class JsonLineObjectReader<T> implements ObjectReader<T> {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final Class<T> clazz;
    private final LineNumberReader reader;


    /**
     * The given reader is used directly, so it keeps any lines already read and its line number.
     */
    public JsonLineObjectReader(LineNumberReader reader, Class<T> clazz) {
        this.clazz  = clazz;
        this.reader = reader;
    }


    public JsonLineObjectReader(Reader reader, Class<T> clazz) {
        this.clazz  = clazz;
        this.reader = new LineNumberReader(reader);
    }


    public JsonLineObjectReader(InputStream inputStream, Class<T> clazz) {
        this.clazz  = clazz;
        this.reader = new LineNumberReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }


    @Override
    public Optional<T> read() throws IOException {
        String json = this.reader.readLine();

        if (json == null) { return Optional.empty(); }

        // The JSON literal null parses to null and so also yields empty, which looks the same as
        // the end of input. Parse failures are Jackson exceptions, which are IOExceptions.
        return Optional.ofNullable(OBJECT_MAPPER.readValue(json, this.clazz));
    }


    @Override
    public void close() throws IOException {
        this.reader.close();
    }
}
