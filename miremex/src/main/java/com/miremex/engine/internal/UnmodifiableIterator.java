package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * An iterator that does not remove: the collection it walks can only be changed by its owner
 */
public final class UnmodifiableIterator<E> implements Iterator<E> {

	private final Iterator<? extends E> iterator;

	public UnmodifiableIterator(Iterator<? extends E> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public E next() {
		return iterator.next();
	}
}
