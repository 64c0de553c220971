package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/**
 * Chooses the embedded agents that get an icon in the presentation of their owner.
 */
interface EmbeddedIconFilter {

	/** An agent gets an icon once it exists */
	EmbeddedIconFilter DEFAULT = agent -> agent != null;

	boolean accepts(Agent agent);
}
