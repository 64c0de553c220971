package com.miremex;

/**
 * Holds one value that is read and replaced through the holder.
 *
 * @param <T> the type of the value held
 */
public interface IValueHolder<T> {
	Object get();

	void set(Object value);
}
