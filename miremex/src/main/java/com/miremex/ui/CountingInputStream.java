/*
 * Wraps another input stream and passes the byte count of each successful read to a
 * caller-supplied IntConsumer, so consumption can be tracked as data flows through. Skip,
 * available, mark, reset and close are forwarded unchanged and report nothing.
 */
package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntConsumer;

public class CountingInputStream extends InputStream {
    private final InputStream src;
    private final IntConsumer counter;

    public CountingInputStream(InputStream src, IntConsumer counter) {
        this.src = src;
        this.counter = counter;
    }

    /**
     * Used by both array reads. A result of -1 means end of stream and is not reported, while a
     * read returning 0 still reports 0.
     */
    private int reportCount(int nread) {
        if (nread != -1) {
            counter.accept(nread);
        }
        return nread;
    }

    @Override
    public int read() throws IOException {
        // The single-byte read returns the byte value rather than a count, so it reports exactly 1
        // instead of going through reportCount.
        int c = src.read();
        if (c != -1) {
            counter.accept(1);
        }
        return c;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return reportCount(src.read(b));
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return reportCount(src.read(b, off, len));
    }

    @Override
    public long skip(long n) throws IOException {
        return src.skip(n);
    }

    @Override
    public int available() throws IOException {
        return src.available();
    }

    @Override
    public void close() throws IOException {
        src.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        src.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        src.reset();
    }

    @Override
    public boolean markSupported() {
        return src.markSupported();
    }
}
