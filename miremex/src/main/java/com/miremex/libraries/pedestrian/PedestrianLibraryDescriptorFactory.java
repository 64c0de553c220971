package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.pedestrian.IElevatorDescriptor;
import com.miremex.engine.markup.pedestrian.IPedestrianLibraryDescriptorFactory;

/**
 * Supplies the engine with this library's descriptor of an elevator that no library object
 * controls (the engine finds the factory by its name). Each call builds a new descriptor.
 */
public class PedestrianLibraryDescriptorFactory implements IPedestrianLibraryDescriptorFactory {

	@Override
	public <A extends Agent> IElevatorDescriptor<A> createElevatorDescriptor() {
		return new ElevatorDescriptor<A>();
	}
}
