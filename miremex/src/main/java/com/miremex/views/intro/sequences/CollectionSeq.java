/*
 * Adapts a collection into a sequence by taking one iterator at construction; each head call
 * advances it, so elements are consumed once and cannot be replayed.
 */
package com.miremex.views.intro.sequences;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

public class CollectionSeq<T> extends AbstractSeq<T> {
	private final Iterator<T> iterator;

	public CollectionSeq(Collection<T> list) {
		if (list == null) {
            throw new NullPointerException("collection can not be null");
        }
		this.iterator = list.iterator();
	}
	
	@Override
    public boolean isEmpty() {
		return !this.iterator.hasNext();
	}

	@Override
	public Optional<T> head() {
		// A null element yields an empty Optional even though isEmpty was false.
		return this.iterator.hasNext() ? Optional.ofNullable(this.iterator.next()) : Optional.empty();
	}
}
