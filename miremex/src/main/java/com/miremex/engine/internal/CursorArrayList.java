/*
 * Lets cursors walk the list while elements are removed: remove(int) moves back each registered
 * cursor that stood past the removed slot, and remove(Object), removeIf, removeAll and retainAll
 * all go through it. A cursor stays registered, and is updated, until it is closed.
 */
package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * A list whose cursors keep their place while elements are removed from it (a cursor goes on
 * with the element after the removed one).
 */
public final class CursorArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -6120839562447624317L;

	/**
	 * Transient and made on the first cursor() call, so a deserialized list starts with no
	 * cursors.
	 */
	private transient ArrayList<Cursor> cursors;

	@Override
	public E remove(int index) {
		E e = super.remove(index);
		// E.g. a cursor with next 3 and remove(1): next becomes 2 and still names the element
		// after the last one returned.
		if (cursors != null)
			for (Cursor c : cursors)
				if (c.next > index)
					c.next--;
		return e;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0)
			return false;
		remove(index);
		return true;
	}

	@Override
	public boolean removeIf(Predicate<? super E> filter) {
		boolean removed = false;
		// Going from the end down, a removal never shifts the indices still to be tested.
		for (int i = size() - 1; i >= 0; i--)
			if (filter.test(get(i))) {
				remove(i);
				removed = true;
			}
		return removed;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return removeIf(c::contains);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return removeIf(e -> !c.contains(e));
	}

	@Override
	public void clear() {
		super.clear();
		if (cursors != null)
			for (Cursor c : cursors)
				c.next = 0;
	}

	public AgentCursor<E> cursor() {
		if (cursors == null)
			cursors = new ArrayList<>();
		Cursor c = new Cursor();
		cursors.add(c);
		return c;
	}

	private final class Cursor implements AgentCursor<E> {
		/** Index of the element that comes next */
		int next;

		@Override
		public boolean hasNext() {
			return next < size();
		}

		@Override
		public E nextElement() {
			if (!hasNext())
				throw new NoSuchElementException();
			return get(next++);
		}

		@Override
		public void close() {
			cursors.remove(this);
		}
	}
}
