package com.miremex.engine;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;

/**
 * Contains a set of utilities for working with {@link Stream}s in MireMex.
 */
@MireMexInternalAPI
public class UtilitiesStream {
    /**
     * Any construction, including from a subclass, throws, so only the static methods are usable.
     */
    protected UtilitiesStream() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns MireMex elements of specified lists as a {@link Stream}
     * @param lists MireMex elements lists
     */
    @MireMexInternalAPI
    @SafeVarargs
    public static <T> Stream<T> streamOfElements(Collection<? extends T>... lists) {
        // Elements come lazily in argument order. A null list fails only when the stream reaches
        // it.
        return Arrays.stream(lists).flatMap(Collection::stream);
    }

    /**
     * Returns MireMex elements of specified streams as a {@link Stream}
     * @param streams MireMex elements streams
     */
    @MireMexInternalAPI
    @SafeVarargs
    public static <T> Stream<T> streamOfElements(Stream<? extends T>... streams) {
        // flatMap closes each inner stream after it is consumed, so every argument stream is used
        // once.
        return Arrays.stream(streams).flatMap(stream -> stream);
    }
}
