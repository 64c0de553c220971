/*
 * Writes each object as one line of JSON using a shared Jackson ObjectMapper, in the format
 * `JsonLineObjectReader` reads. Every write flushes, so a reader on the other end sees each
 * complete line straight away.
 */
package com.miremex.cloud.util.io;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class JsonPrintObjectWriter<T> implements ObjectWriter<T>, AutoCloseable {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final PrintWriter writer;


    public JsonPrintObjectWriter(PrintWriter writer) {
        this.writer = writer;
    }


    public JsonPrintObjectWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
    }


    public JsonPrintObjectWriter(OutputStream outputStream) {
        // Byte streams are encoded as UTF-8 to match `JsonLineObjectReader`.
        this.writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
    }


    @Override
    public void write(T object) throws IOException {
        // The default ObjectMapper output has no line breaks, so each object takes exactly one
        // line. PrintWriter does not throw I/O errors, so an IOException here comes from
        // serialization.
        this.writer.println(OBJECT_MAPPER.writeValueAsString(object));
        this.writer.flush();
    }


    @Override
    public void close() throws Exception {
        this.writer.close();
    }
}
