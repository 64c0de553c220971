package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

/**
 * Step of a conveyor route: the item moves along its conveyor to a location. When the item reaches
 * it, the conveyor calls onReach, which finishes the step.
 */
class ConveyorItemTarget implements ICommand {
	private static final long serialVersionUID = 1L;

	private final ILocation location;

	ConveyorItemTarget(ILocation location) {
		this.location = location;
	}

	ILocation getLocation() {
		return location;
	}

	void onReach(Agent agent) {
		finish(agent);
	}

	/**
	 * What reaching the location completes; nothing for a plain route step.
	 */
	void finish(Agent agent) {
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_MOVE_TO;
	}

	@Override
	public String toString() {
		return String.format("%s {location=%s}", getClass().getSimpleName(), location);
	}
}
