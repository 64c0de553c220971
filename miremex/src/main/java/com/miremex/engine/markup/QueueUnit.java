package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.util.List;

/**
 * Interface used to treat queue path and queue area the same way. Provides the list of pedestrians, queue size and
 * capacity queries.
 */
public interface QueueUnit {
	int size();
	List<Agent> getPeds();
	/**
	 * Both implementations report an unlimited queue as false here, with capacity() returning
	 * Integer.MAX_VALUE.
	 */
	boolean isCapacityLimited();
	int capacity();
	String getName();
}
