package com.miremex.libraries.modules.markup_descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.road.descriptors.IStopLineDescriptor;

/**
 * Descriptor of a road stop line: the action on a car passing it, which does nothing unless a
 * model overrides it.
 */
public class StopLineDescriptor<T extends Agent> extends Agent implements IStopLineDescriptor<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public void onCarPassed(T car, int lane) {
	}
}
