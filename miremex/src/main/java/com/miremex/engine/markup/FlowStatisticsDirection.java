package com.miremex.engine.markup;

/**
 * Enum that represents the possible direction for the pedestrian flow.
 */
public enum FlowStatisticsDirection {
	/**
	 * Track pedestrians that move across the barrier in both directions.
	 */
	FLOW_STATISTICS_BOTH,
	/**
	 * Track pedestrians that move from the left side of the barrier to the right side of the barrier.
	 */
	FLOW_STATISTICS_RIGHT,
	/**
	 * Track pedestrians that move from the right side of the barrier to the left side of the barrier.
	 */
	FLOW_STATISTICS_LEFT
}
