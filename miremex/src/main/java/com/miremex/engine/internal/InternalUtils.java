package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collections of the markup elements given to their constructors
 */
public final class InternalUtils {

	private InternalUtils() {
	}

	/**
	 * @return a list of its own (that can change) with the elements
	 */
	@SafeVarargs
	public static <T> List<T> toList(T... elements) {
		return new ArrayList<>(Arrays.asList(elements));
	}
}
