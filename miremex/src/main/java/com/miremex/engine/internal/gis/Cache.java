package com.miremex.engine.internal.gis;

/**
 * A store of values by key that may lose entries at any time: a miss means the value has to be
 * computed or fetched again.
 */
public interface Cache<K, V> {

	void put(K key, V value);

	/**
	 * @return the value stored for the key, or null if none is
	 */
	V get(K key);

	/**
	 * @return the value that was stored for the key, or null if none was
	 */
	V remove(K key);
}
