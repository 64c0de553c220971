/*
 * Forwards writes to a wrapped output stream and, once each write returns, reports the byte count
 * to a private running total and then to an optional caller-supplied IntConsumer.
 */
package com.miremex.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.function.IntConsumer;

public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    private final IntConsumer counter;

    private long count = 0;

    public CountingOutputStream(OutputStream out) {
        this(out, i -> {
        });
    }

    public CountingOutputStream(OutputStream out, IntConsumer counter) {
        Objects.requireNonNull(out);
        this.out = out;
        // incCount comes first in the andThen chain, so the total is updated before the caller's
        // consumer runs. A null consumer fails here because andThen rejects null.
        this.counter = ((IntConsumer) this::incCount).andThen(counter);
    }

    private void incCount(int value) {
        count += value;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // Counting follows the wrapped write, so a write that throws reports nothing.
        counter.accept(1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
        counter.accept(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        counter.accept(len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
