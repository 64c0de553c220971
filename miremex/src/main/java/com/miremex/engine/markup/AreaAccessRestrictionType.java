/*
 * Ways access to an area can be restricted: by capacity, throughput, schedule or condition, or
 * manually.
 */
package com.miremex.engine.markup;

public enum AreaAccessRestrictionType {
	AREA_ACCESS_RESTRICTION_BY_CAPACITY,

	AREA_ACCESS_RESTRICTION_BY_THROUGHPUT,

	AREA_ACCESS_RESTRICTION_BY_SCHEDULE,

	AREA_ACCESS_RESTRICTION_BY_CONDITION,

	AREA_ACCESS_RESTRICTION_MANUAL
}
