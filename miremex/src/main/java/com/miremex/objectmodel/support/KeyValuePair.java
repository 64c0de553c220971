package com.miremex.objectmodel.support;

/**
 * A value given to a property under a key, as an editor of a parameter hands it to the property
 * source ("Parameter Editor Properties n").
 *
 * @param <K> the type of the key
 * @param <V> the type of the value
 */
public class KeyValuePair<K, V> {
	private final K key;

	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
