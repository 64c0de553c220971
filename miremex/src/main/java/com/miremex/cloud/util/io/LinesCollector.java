/*
 * Reads every line from a freshly supplied reader into a list, as a Runnable for running on
 * another thread. Callers read the result through `getLines`, which returns a copy.
 */
package com.miremex.cloud.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class LinesCollector implements Runnable {

    private final List<String>      lines = new ArrayList<>();
    private final Supplier<Reader>  readerSupplier;


    public LinesCollector(Supplier<Reader> readerSupplier) { this.readerSupplier = readerSupplier; }


    public LinesCollector(Supplier<InputStream> streamSupplier, Charset cs) {
        this(() -> new InputStreamReader(streamSupplier.get(), cs));
    }


    /**
     * Each run clears the earlier lines and opens a new reader through the supplier. The reader is
     * closed when the loop ends.
     */
    @Override
    public void run() {
        this.lines.clear();
        try (LineNumberReader reader = new LineNumberReader(this.readerSupplier.get())) {
            String line;
            while ((line = reader.readLine()) != null) { this.lines.add(line); }
        } catch (IOException e) {
            // The exception is wrapped because `run` cannot throw checked exceptions. Lines read
            // before the failure stay in the list.
            throw new UncheckedIOException(e);
        }
    }


    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public List<String> getLines() { return new ArrayList<>(this.lines); }
}
