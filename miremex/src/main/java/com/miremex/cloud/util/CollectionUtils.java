/*
 * Static helpers that merge several collections or streams into one lazy stream, copy a collection
 * into a typed array, and build read-only sets and lists from varargs.
 */
package com.miremex.cloud.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class CollectionUtils {
    private CollectionUtils() {
        throw new UnsupportedOperationException();
    }

    @SafeVarargs
    public static <T> Stream<T> streamOfElements(Collection<? extends T>... lists) {
        return Arrays.stream(lists).flatMap(Collection::stream);
    }

    @SafeVarargs
    public static <T> Stream<T> streamOfElements(Stream<? extends T>... streams) {
        return Arrays.stream(streams).flatMap(Function.identity());
    }

    /**
     * The constructor is given the collection's size, so for three elements it builds an array of
     * length 3, which toArray fills and returns.
     */
    public static <T> T[] toArray(Collection<? extends T> collection, IntFunction<T[]> arrayConstructor) {
        return collection.toArray(arrayConstructor.apply(collection.size()));
    }

    /**
     * Duplicates collapse, so setOf("a", "a") has one element; adding through the returned wrapper
     * throws UnsupportedOperationException.
     */
    public static <E> Set<E> setOf(E... elements) {
        return Collections.unmodifiableSet(
                Stream.of(elements).collect(Collectors.toSet())
        );
    }

    public static <E> List<E> listOf(E... elements) {
        return Collections.unmodifiableList(
                Stream.of(elements).collect(Collectors.toList())
        );
    }
}
