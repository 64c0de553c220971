/*
 * Chains iterables lazily: hasNext fetches each iterable's iterator only when the previous one
 * runs dry, and next and remove act on whichever iterator is current then.
 */
package com.miremex.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of several iterables one after another, in the order given.
 */
public class MultiListIterator<T> implements Iterator<T> {
	private final Iterable<? extends T>[] iterables;
	private int next;
	private Iterator<? extends T> current = Collections.emptyIterator();

	public MultiListIterator(Iterable<? extends T>[] iterables) {
		this.iterables = iterables;
	}

	@Override
	public boolean hasNext() {
		// Loops so that empty iterables are skipped: for [[], [a]] it passes the first and stops
		// on a.
		while (!current.hasNext()) {
			if (next >= iterables.length)
				return false;
			current = iterables[next++].iterator();
		}
		return true;
	}

	@Override
	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return current.next();
	}

	@Override
	public void remove() {
		current.remove();
	}
}
