package com.miremex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public final class CollectionUtils {
	private CollectionUtils() {
	}

	/**
	 * @return a modifiable set of the elements, in their order
	 */
	@SafeVarargs
	public static <T> Set<T> toSet(T... elements) {
		return new LinkedHashSet<>(Arrays.asList(elements));
	}

	/**
	 * @return a modifiable copy of the list
	 */
	public static <T> List<T> copyList(Collection<? extends T> list) {
		return new ArrayList<>(list);
	}

	/**
	 * @return whether no two elements have equal keys
	 */
	public static <T, K> boolean isDistinct(Collection<? extends T> elements, Function<? super T, ? extends K> key) {
		Set<K> keys = new HashSet<>();
		for (T element : elements) {
			if (!keys.add(key.apply(element)))
				return false;
		}
		return true;
	}

	/**
	 * @return the elements that are instances of <code>type</code>, in their order
	 */
	public static <T> List<T> filterByType(Collection<?> elements, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object element : elements) {
			if (type.isInstance(element))
				result.add(type.cast(element));
		}
		return result;
	}

	/**
	 * @return a new set holding the elements of both sets
	 */
	public static <T> Set<T> concatenateSets(Set<? extends T> first, Set<? extends T> second) {
		Set<T> result = new LinkedHashSet<>(first);
		result.addAll(second);
		return result;
	}
}
