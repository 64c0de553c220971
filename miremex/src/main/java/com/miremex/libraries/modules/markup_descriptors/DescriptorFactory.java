package com.miremex.libraries.modules.markup_descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.markup.descriptors.IDescriptorFactory;
import com.miremex.engine.markup.rail.IRailStopLineDescriptor;
import com.miremex.engine.markup.road.descriptors.IStopLineDescriptor;

/**
 * The Descriptor Module: supplies the engine with the descriptors of area nodes, road stop lines
 * and positions on rail tracks that a model does not give its markup itself; the engine finds the
 * class by its name. Each call builds a new descriptor.
 */
public class DescriptorFactory implements IDescriptorFactory {

	@Override
	public <T extends Agent> IAreaNodeDescriptor<T> createAreaNodeDescriptor() {
		return new AreaNodeDescriptor<>();
	}

	@Override
	public <T extends Agent> IStopLineDescriptor<T> createStopLineDescriptor() {
		return new StopLineDescriptor<>();
	}

	@Override
	public <T extends Agent> IRailStopLineDescriptor<T> createRailStopLineDescriptor() {
		return new RailStopLineDescriptor<>();
	}
}
