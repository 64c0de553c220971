package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * A list whose cursors keep their place while elements are removed from it (a cursor goes on
 * with the element after the removed one).
 */
public final class CursorArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -6120839562447624317L;

	private transient ArrayList<Cursor> cursors;

	@Override
	public E remove(int index) {
		E e = super.remove(index);
		if (cursors != null)
			for (Cursor c : cursors)
				if (c.next > index)
					c.next--;
		return e;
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
