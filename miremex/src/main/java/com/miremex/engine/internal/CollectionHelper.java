package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collections made from the arrays that generated model code passes.
 */
public final class CollectionHelper {

	private CollectionHelper() {
	}

	/**
	 * A modifiable list of the elements of the array, in order; empty for a null array
	 */
	public static <T> List<T> toList(T[] array) {
		return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
	}
}
