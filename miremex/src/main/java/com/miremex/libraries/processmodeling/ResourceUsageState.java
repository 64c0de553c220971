package com.miremex.libraries.processmodeling;

/**
 * Whether the time of a unit in a state counts as busy, idle or not at all in its utilization.
 */
public enum ResourceUsageState {
	USAGE_BUSY, USAGE_IDLE, USAGE_NOT_COUNTED
}
