package com.miremex.util;

import org.eclipse.core.runtime.ListenerList;

/**
 * A typed listener list: a listener is held once (by identity), and iterating runs over a snapshot,
 * so listeners may add or remove listeners while they are notified.
 *
 * @param <T> the listener type
 */
public class ALListenerList<T> extends ListenerList<T> {
	public ALListenerList() {
		super(IDENTITY);
	}

	public void addImpl(T listener) {
		add(listener);
	}

	public void removeImpl(T listener) {
		remove(listener);
	}
}
