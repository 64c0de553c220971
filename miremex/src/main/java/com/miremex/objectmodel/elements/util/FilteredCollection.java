package com.miremex.objectmodel.elements.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A read-only view of the elements of a collection that are instances of a type. The view follows
 * the collection: what is added to or removed from it later shows in the view.
 *
 * @param <S> the element type of the collection
 * @param <T> the type of the elements the view shows
 */
public class FilteredCollection<S, T extends S> extends AbstractCollection<T> {
	private final Collection<? extends S> source;
	private final Class<T> type;

	public FilteredCollection(Collection<? extends S> source, Class<T> type) {
		this.source = source;
		this.type = type;
	}

	@Override
	public Iterator<T> iterator() {
		Iterator<? extends S> all = source.iterator();
		return new Iterator<T>() {
			private T next = advance();

			private T advance() {
				while (all.hasNext()) {
					S element = all.next();
					if (type.isInstance(element))
						return type.cast(element);
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public T next() {
				if (next == null)
					throw new NoSuchElementException();
				T result = next;
				next = advance();
				return result;
			}
		};
	}

	@Override
	public int size() {
		int size = 0;
		for (S element : source) {
			if (type.isInstance(element))
				size++;
		}
		return size;
	}
}
