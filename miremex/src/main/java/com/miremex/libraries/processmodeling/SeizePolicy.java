package com.miremex.libraries.processmodeling;

/**
 * Whether the units of a resource set are seized all at once or one by one.
 */
public enum SeizePolicy {
	SEIZE_WHOLE_SET, SEIZE_UNITS_ONE_BY_ONE
}
