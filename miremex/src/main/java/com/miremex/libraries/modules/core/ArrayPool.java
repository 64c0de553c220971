package com.miremex.libraries.modules.core;

import java.util.ArrayList;

/**
 * A simple Pool based on ArrayList
 * @param <T> Object Type
 */
public abstract class ArrayPool<T> implements IPool<T> {

	private final ArrayList<T> pool;

	ArrayPool() {
		pool = new ArrayList<>();
	}

	abstract T create();

	@Override
	public T get() {
		if (pool.isEmpty()) {
			return create();
		}
		// Takes from the end so removal is constant time. An empty pool falls back to create().
		return pool.remove(pool.size() - 1);
	}

	@Override
	public void free(T obj) {
		pool.add(obj);
	}
}
