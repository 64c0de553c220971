package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * A value together with the key it belongs to, such as the lowest time to the next occurrence
 * over the downtimes of a unit and the downtime that has it.
 */
public class Extreme<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	final K key;
	final V value;

	Extreme(K key, V value) {
		this.key = key;
		this.value = value;
	}
}
