/*
 * Gives the engine the material-handling descriptor objects it asks for through
 * IMaterialLibraryDescriptorFactory. Each create method returns a new descriptor of the matching
 * library class, built with its no-argument constructor and typed to the caller's agent type T.
 * The factory keeps no state, so its methods can be called in any order and never share a returned
 * object.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.material_handling.IConveyorCustomStationDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorPathDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorSimpleStationDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorTurnStationDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorTurntableDescriptor;
import com.miremex.engine.markup.material_handling.IJibCraneDescriptor;
import com.miremex.engine.markup.material_handling.ILiftDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.INodeDescriptor;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.markup.material_handling.IPathDescriptor;
import com.miremex.engine.markup.material_handling.IPositionOnConveyorDescriptor;
import com.miremex.engine.markup.material_handling.IRobotDescriptor;

public class MaterialLibraryDescriptorFactory implements IMaterialLibraryDescriptorFactory {
	
	@Override
	public <T extends Agent> IPositionOnConveyorDescriptor<T> createPositonOnConveyorDescriptor() {
		return new PositionOnConveyorDescriptor<T>();
	}

	@Override
	public <T extends Agent> IConveyorSimpleStationDescriptor<T> createConveyorSimpleStationDescriptor() {
		return new ConveyorSimpleStationDescriptor<T>();
	}

	@Override
	public <T extends Agent> IConveyorTransferTableDescriptor<T> createConveyorTransferTableDescriptor() {
		return new ConveyorTransferTableDescriptor<T>();
	}

	@Override
	public <T extends Agent> IConveyorTurnStationDescriptor<T> createConveyorTurnStationDescriptor() {
		return new ConveyorTurnStationDescriptor<T>();
	}

	@Override
	public <T extends Agent> IConveyorTurntableDescriptor<T> createConveyorTurntableDescriptor() {
		return new ConveyorTurntableDescriptor<T>();
	}

	/**
	 * Conveyor paths have their own descriptor, separate from the plain path descriptor below.
	 */
	@Override
	public <T extends Agent> IConveyorPathDescriptor<T> createConveyorPathDescriptor() {
		return new ConveyorPathDescriptor<T>();
	}

	@Override
	public <T extends Agent> IPathDescriptor<T> createPathDescriptor() {
		return new PathDescriptor<T>();
	}

	/**
	 * Nodes have their own descriptor, separate from the paths that connect them.
	 */
	@Override
	public <T extends Agent> INodeDescriptor<T> createNodeDescriptor() {
		return new NodeDescriptor<T>();
	}

	@Override
	public <T extends Agent> IConveyorCustomStationDescriptor<T> createConveyorCustomStationDescriptor() {
		return new ConveyorCustomStationDescriptor<T>();
	}

	/**
	 * The jib crane, overhead crane, lift and robot methods each return their own descriptor type
	 * rather than a shared one.
	 */
	@Override
	public <T extends Agent> IJibCraneDescriptor<T> createJibCraneDescriptor() {
		return new JibCraneDescriptor<T>();
	}

	@Override
	public <T extends Agent> IOverheadCraneDescriptor<T> createOverheadCraneDescriptor() {
		return new OverheadCraneDescriptor<T>();
	}

	@Override
	public <T extends Agent> ILiftDescriptor<T> createLiftDescriptor() {
		return new LiftDescriptor<T>();
	}

	@Override
	public <T extends Agent> IRobotDescriptor<T> createRobotDescriptor() {
		return new RobotDescriptor<T>();
	}

}
