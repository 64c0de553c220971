package com.miremex.libraries.material_handling;

/*
 * More of MHLSettings: the conveyor system of each conveyor network, built when the settings
 * start. These members name ConveyorSystem_xjal, which comes into the build with the
 * material-handling cluster; move them to the end of MHLSettings then.
 */
public class MHLSettings extends com.miremex.engine.Agent {

	private final java.util.Map<com.miremex.engine.markup.ConveyorNetwork, ConveyorSystem_xjal> conveyorSystems = new java.util.LinkedHashMap<>();

	/**
	 * With build on startup, the conveyor networks of the model's levels get their conveyor
	 * systems before the blocks build: the settings start inside the first block's startup.
	 */
	@Override
	public void onStartup() {
		super.onStartup();
		if (!isBuildOnStartup())
			return;
		for (com.miremex.engine.markup.Level level : getRootAgent().getLevels())
			for (com.miremex.engine.markup.ConveyorNetwork network : level.getConveyorNetworks())
				getConveyorSystem(network);
	}

	/**
	 * The conveyor system of the network, made and built on first request: building registers the
	 * controllers of its conveyors, stations, positions, spurs and nodes here.
	 */
	ConveyorSystem_xjal getConveyorSystem(com.miremex.engine.markup.ConveyorNetwork network) {
		ConveyorSystem_xjal system = conveyorSystems.get(network);
		if (system == null) {
			system = new ConveyorSystem_xjal(network);
			conveyorSystems.put(network, system);
			system.createAndStart(this);
			system.build();
		}
		return system;
	}
}
