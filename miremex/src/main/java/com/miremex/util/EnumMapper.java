package com.miremex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps enum constants to values, built from rows <code>{constant, value}</code>. A constant that
 * no row names maps to <code>null</code>; of two rows for one constant the later counts.
 *
 * @param <V> the type of the values
 */
public class EnumMapper<V> {
	private final Map<Enum<?>, V> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public EnumMapper(Object[][] mappings) {
		for (Object[] row : mappings)
			values.put((Enum<?>) row[0], (V) row[1]);
	}

	public V get(Enum<?> constant) {
		return values.get(constant);
	}

	public void put(Enum<?> constant, V value) {
		values.put(constant, value);
	}
}
