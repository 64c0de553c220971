package com.miremex.ui;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;

/**
 * Hands out ids that no item of a collection holds yet.
 */
public final class IdAllocator {

	private IdAllocator() {
	}

	/**
	 * @param items the items whose ids are taken; those that are not of the given type are skipped
	 * @param type the type of the items that hold ids
	 * @param idOf reads the id of an item, null when it has none
	 * @return one more than the greatest id of the items, 0 when none holds an id
	 */
	public static <T> Integer nextId(Collection<?> items, Class<T> type, Function<? super T, Integer> idOf) {
		return items.stream()
				.filter(type::isInstance)
				.map(item -> idOf.apply(type.cast(item)))
				.filter(Objects::nonNull)
				.max(Integer::compare)
				.map(id -> id + 1)
				.orElse(0);
	}
}
