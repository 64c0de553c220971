/*
 * Yields every element of the first iterator, then of the second, and so on. The index current
 * marks the iterator being drained and only ever moves forward. The constructor, next and hasNext
 * all advance it past iterators that have no more elements.
 */
package com.miremex.libraries.modules.core;

import java.util.Iterator;

/**
 * An {@code Iterator} that concatenates multiple iterators into one
*/
public class CompoundIterator<A> implements Iterator<A> {

	Iterator<A>[] iterators;
	private int current = 0;

	@SafeVarargs
	public CompoundIterator(Iterator<A>... iterators) {
		this.iterators = iterators;
		skipExhausted();
	}

	private void skipExhausted() {
		// With no iterators, current stays at 0 and hasNext returns false.
		while (current < iterators.length && !iterators[current].hasNext()) {
			current++;
		}
	}

	@Override
	public A next() {
		A result = iterators[current].next();
		skipExhausted();
		return result;
	}

	@Override
	public boolean hasNext() {
		while (current < iterators.length) {
			if (iterators[current].hasNext()) {
				return true;
			}
			current++;
		}
		return false;
	}
}
