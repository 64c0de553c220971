/*
 * Wraps an iterator and yields only the elements the predicate accepts; a null predicate accepts
 * every element. hasNext reads ahead to the first accepted element and buffers it, so repeated
 * hasNext calls consume nothing more, and next hands out the buffered value and clears it.
 */
package com.miremex.libraries.modules.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public class FilteredIterator<A> implements Iterator<A> {

    Iterator<A> iterator;
    Predicate<A> filter;
    A nextValue;
    /**
     * A flag separate from nextValue lets an accepted null element still count as buffered.
     */
    private boolean hasNextValue;

    public FilteredIterator(Iterator<A> iterator, Predicate<A> filter) {
        this.iterator = iterator;
        this.filter = filter;
    }

    private void clearNext() {
        this.nextValue = null;
        this.hasNextValue = false;
    }

    @Override
    public A next() {
        if(!this.hasNext()) {
            throw new NoSuchElementException();
        }
        A ret = nextValue;
        this.clearNext();
        return ret;
    }

    @Override
    public boolean hasNext() {
        if(hasNextValue) {
            return true;
        }
        A next;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            next = iterator.next();
        } while (filter != null && !filter.test(next));
        nextValue = next;
        hasNextValue = true;
        return true;
    }
}
