package com.miremex.engine.markup;

/**
 * Policy for resolving exceeded queue capacities.
 */
public enum ExceededQueuePolicy {
	/**
	 * Extend queue to the free space
	 */
	EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE,
	/**
	 * Crowd round at the end
	 */
	EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END,
}
