package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Listeners in the order they were added, each at most once. Notifying goes through a copy, so a
 * listener may add or remove listeners while it is notified.
 */
public class ListenerList<T> implements Serializable {

	private static final long serialVersionUID = 3941170653262781542L;

	private Object[] listeners;
	private int size;

	public ListenerList() {
		this(4);
	}

	public ListenerList(int size) {
		listeners = new Object[Math.max(1, size)];
	}

	public synchronized void add(T listener) {
		for (int i = 0; i < size; i++) {
			if (listeners[i] == listener) {
				return;
			}
		}
		if (size == listeners.length) {
			listeners = Arrays.copyOf(listeners, size * 2);
		}
		listeners[size++] = listener;
	}

	public synchronized void remove(T listener) {
		for (int i = 0; i < size; i++) {
			if (listeners[i] == listener) {
				System.arraycopy(listeners, i + 1, listeners, i, size - i - 1);
				listeners[--size] = null;
				return;
			}
		}
	}

	/**
	 * @return a copy of the listeners
	 */
	public synchronized Object[] getListeners() {
		return Arrays.copyOf(listeners, size);
	}

	@SuppressWarnings("unchecked")
	public void forEach(Consumer<? super T> action) {
		for (Object listener : getListeners()) {
			action.accept((T) listener);
		}
	}

	public synchronized void clear() {
		Arrays.fill(listeners, 0, size, null);
		size = 0;
	}
}
