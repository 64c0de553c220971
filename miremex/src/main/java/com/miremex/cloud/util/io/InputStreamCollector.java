/*
 * Reads a stream to the end on a background daemon thread and gathers its text lines. The daemon
 * thread does not keep the JVM alive. Call `join` before `lines` to get the complete output, since
 * `lines` copies whatever has been collected so far.
 */
package com.miremex.cloud.util.io;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

public final class InputStreamCollector {

    private final LinesCollector    collector;
    private final Thread            thread;


    /**
     * Same as `collect`, decoding the stream as UTF-8.
     */
    public static InputStreamCollector collectUtf8(Supplier<InputStream> streamSupplier) {
        return collect(streamSupplier, StandardCharsets.UTF_8);
    }


    /**
     * The thread starts before this returns, so reading begins right away.
     */
    public static InputStreamCollector collect(Supplier<InputStream> streamSupplier, Charset cs) {
        LinesCollector c = new LinesCollector(streamSupplier, cs);
        Thread t = new Thread(c);
        t.setDaemon(true);
        t.start();
        return new InputStreamCollector(c, t);
    }


    private InputStreamCollector(
        LinesCollector    collector,
        Thread            thread
    ) {
        this.collector    = collector;
        this.thread       = thread;
    }


    public void join() throws InterruptedException {
        this.thread.join();
    }


    public List<String> lines() { return this.collector.getLines(); }
}
