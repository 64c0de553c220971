package com.miremex.util;

import java.util.List;

/**
 * A property value that holds several values (one per record or table row) is a list; these
 * methods read it.
 */
public final class ValueListUtils {
	private ValueListUtils() {
	}

	public static boolean isValueList(Object value) {
		return value instanceof List;
	}

	public static int getSize(Object valueList) {
		return ((List<?>) valueList).size();
	}

	public static Object getValue(Object valueList, int index) {
		return ((List<?>) valueList).get(index);
	}
}
