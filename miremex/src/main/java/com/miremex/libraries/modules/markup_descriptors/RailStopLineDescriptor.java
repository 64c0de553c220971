package com.miremex.libraries.modules.markup_descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.rail.IRailStopLineDescriptor;

/**
 * Descriptor of a position on a rail track: the actions on a train entering and leaving it, which
 * do nothing unless a model overrides them.
 */
public class RailStopLineDescriptor<T extends Agent> extends Agent implements IRailStopLineDescriptor<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public void onTrainEnter(T train) {
	}

	@Override
	public void onTrainExit(T train) {
	}
}
