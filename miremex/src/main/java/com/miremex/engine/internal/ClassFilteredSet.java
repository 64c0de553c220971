/*
 * Shows only the shell's elements that are instances of one class, without copying: iteration,
 * size, contains and remove filter the shell on each call, and add writes straight into it. The
 * iterator looks one match ahead, so the order of hasNext, next and remove calls matters.
 */
package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A view of the elements of a set (the shell) that are instances of a class. Elements added to
 * the view go to the shell; elements removed from the view leave it.
 */
public class ClassFilteredSet<E> extends AbstractSet<E> implements Serializable {

	private static final long serialVersionUID = -5120468216962403380L;

	private final Set<? super E> shell;
	private final Class<E> elementClass;

	public ClassFilteredSet(Set<? super E> shell, Class<E> elementClass) {
		this.shell = shell;
		this.elementClass = elementClass;
	}

	@Override
	public Iterator<E> iterator() {
		Iterator<? super E> it = shell.iterator();
		return new Iterator<E>() {
			private E next;
			// True once the look-ahead for the current position has run, so repeated hasNext calls
			// skip nothing.
			private boolean ready;
			private boolean removable;

			private E advance() {
				while (it.hasNext()) {
					Object o = it.next();
					if (elementClass.isInstance(o))
						return elementClass.cast(o);
				}
				// Null marks the end; isInstance is false for null, so a null in the shell is
				// skipped, not read as the end.
				return null;
			}

			@Override
			public boolean hasNext() {
				if (!ready) {
					next = advance();
					ready = true;
				}
				return next != null;
			}

			@Override
			public E next() {
				if (!hasNext())
					throw new NoSuchElementException();
				ready = false;
				removable = true;
				return next;
			}

			@Override
			public void remove() {
				// After hasNext the shell's iterator already stands past the element next
				// returned, so its remove would drop another element; remove is refused then, and
				// also twice in a row.
				if (!removable || ready)
					throw new IllegalStateException();
				removable = false;
				it.remove();
			}
		};
	}

	@Override
	public int size() {
		// Walks the whole shell on every call.
		int n = 0;
		for (Object o : shell)
			if (elementClass.isInstance(o))
				n++;
		return n;
	}

	@Override
	public boolean contains(Object o) {
		return elementClass.isInstance(o) && shell.contains(o);
	}

	@Override
	public boolean add(E e) {
		return shell.add(e);
	}

	@Override
	public boolean remove(Object o) {
		return elementClass.isInstance(o) && shell.remove(o);
	}
}
