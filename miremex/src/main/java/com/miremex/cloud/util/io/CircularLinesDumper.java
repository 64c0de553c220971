/*
 * Reads text line by line and keeps the most recent lines, each cut to a length limit, in a
 * fixed-size ring. While reading, it rewrites the dump file with that ring whenever more than 500
 * ms have passed since the last write. It also records, for each watched pattern, the latest line
 * containing it. `run` is meant for its own thread and creates the ring. `flushAndStop`, called
 * from another thread, clears the running flag and writes once more, so `run` must have started
 * first. `dump` is synchronized because both threads can call it.
 */
package com.miremex.cloud.util.io;

import com.miremex.cloud.util.StringUtils;
import com.miremex.cloud.util.collections.CircularBuffer;
import com.miremex.cloud.util.data.LimitedFile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CircularLinesDumper implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CircularLinesDumper.class);

    private static final long DUMP_PERIODICY_MILLIS = 500;

    private final LimitedFile        dumpFile;
    private final Supplier<Reader>   inputReaderSupplier;
    private final Set<String>        patterns;
    /**
     * Maps each pattern to the last full, untruncated line that contained it. It is a concurrent
     * map so `getMatch` can be called from other threads while `run` is updating it.
     */
    private final ConcurrentMap<String, String> matches;
    private       CircularBuffer<String> linesBuffer;
    private       long               lastCheckTimestamp;
    /**
     * Volatile, so a stop requested from another thread is seen by the read loop.
     */
    private volatile boolean         running;


    public CircularLinesDumper(LimitedFile dumpFile, Supplier<Reader> inputReaderSupplier, Set<String> patterns) {
        this.dumpFile            = dumpFile;
        this.inputReaderSupplier = inputReaderSupplier;
        this.patterns            = new HashSet<>(patterns);
        // Patterns are copied, so later changes to the caller's set have no effect.
        this.matches             = new ConcurrentHashMap<>(patterns.size());
    }


    public CircularLinesDumper(
        LimitedFile dumpFile, Supplier<InputStream> inputReaderSupplier, Charset inputCharset, Set<String> patterns
    ) {
        // Adapts a byte-stream supplier by decoding it with the given charset; the stream is
        // opened only when `run` calls the supplier.
        this(dumpFile, () -> new InputStreamReader(inputReaderSupplier.get(), inputCharset), patterns);
    }


    @Override
    public void run() {
        this.running = true;
        this.linesBuffer = new CircularBuffer<>(this.dumpFile.linesCountLimit);

        try {
            this.lastCheckTimestamp = System.currentTimeMillis();
            try (LineNumberReader linesReader = new LineNumberReader(this.inputReaderSupplier.get())) {
                String line;
                // The flag is checked only after `readLine` returns, so a stop takes effect when
                // the next line arrives or the input ends.
                while ((line = linesReader.readLine()) != null && this.running) {
                    this.checkPatterns(line);
                    this.linesBuffer.push(StringUtils.truncate(line, this.dumpFile.lineLengthLimit));
                    // Timing is checked only after each line. With lines at 0, 300 and 600 ms, the
                    // dump happens at 600 ms because 600 > 500. If no lines arrive, nothing is
                    // written until `flushAndStop`.
                    if (System.currentTimeMillis() - this.lastCheckTimestamp > DUMP_PERIODICY_MILLIS) {
                        this.dump();
                    }
                }
            }
        } catch (Exception suppress) {
            LOGGER.warn("run()", suppress);
        }
    }


    /**
     * Writes whatever the ring holds at that moment, even while the reader thread is still
     * reading.
     */
    public void flushAndStop() {
        this.running = false;
        this.dump();
    }


    public String getMatch(String pattern) { return matches.get(pattern); }


    private synchronized void dump() {
        try {
            // Without CREATE the file must already exist, and TRUNCATE_EXISTING replaces its
            // content with only the current ring. If the write fails, it is logged and the
            // timestamp still resets.
            Files.write(
                this.dumpFile.path,
                this.linesBuffer,
                this.dumpFile.charset,
                StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING
            );
        } catch (Exception suppress) {
            LOGGER.warn("dump()", suppress);
        } finally {
            this.lastCheckTimestamp = System.currentTimeMillis();
        }
    }


    /**
     * `findAny` records at most one pattern per line, so when several patterns match, only one of
     * them gets this line.
     */
    private void checkPatterns(String line) {
        patterns.stream()
                .filter(line::contains)
                .findAny()
                .ifPresent(pattern -> {
                    //noinspection unused
                    String prev = this.matches.put(pattern, line);
                });
    }

}
