package com.miremex.objectmodel.elements.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A read-only view of several collections one after another. It copies nothing, so it shows later
 * changes of the collections it joins.
 *
 * @param <E> the type of the elements
 */
public class JointCollection<E> extends AbstractCollection<E> {

	private final Collection<? extends E>[] parts;

	@SafeVarargs
	public JointCollection(Collection<? extends E>... parts) {
		this.parts = parts;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private int part = 0;
			private Iterator<? extends E> current = Collections.emptyIterator();

			@Override
			public boolean hasNext() {
				while (!current.hasNext() && part < parts.length) {
					current = parts[part++].iterator();
				}
				return current.hasNext();
			}

			@Override
			public E next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return current.next();
			}
		};
	}

	@Override
	public int size() {
		int size = 0;
		for (Collection<? extends E> part : parts) {
			size += part.size();
		}
		return size;
	}
}
