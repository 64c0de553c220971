package com.miremex.libraries.modules.core;

import java.util.Iterator;
import java.util.function.Function;

/**
 * MappedIterator as a wrapper over another iterator but with capability to map results into new types
 * @param <A> original data type holder by iterator
 * @param <R> new mapped type  of data holder
 */
public class MappedIterator<A, R> implements Iterator<R> {
    Iterator<A> iterator;
    Function<? super A, ? extends R> mapper;

    public MappedIterator(Iterator<A> iterator, Function<? super A, ? extends R> mapper) {
        this.iterator = iterator;
        this.mapper = mapper;
    }

    @Override
    public R next() {
        // With a null mapper, elements pass through an unchecked cast, so a wrong type fails with
        // ClassCastException at the caller.
        return mapper != null ? mapper.apply(iterator.next()) : (R) iterator.next();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }
}
