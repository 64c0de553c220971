package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

/**
 * A transporter's move along its path to an offset. The path controller moves the agent's item
 * towards the location while this command stands among the agent's commands, and releases the
 * agent once the item has reached it.
 */
class OffsetPathHolder implements ICommand {

	private static final long serialVersionUID = 1L;

	private final LocationPathOffset location;

	OffsetPathHolder(LocationPathOffset location) {
		this.location = location;
	}

	LocationPathOffset getLocation() {
		return location;
	}

	/**
	 * Called when the agent has reached the location.
	 */
	void onPathRelease(Agent agent) {
	}

	@Override
	public CommandType getType() {
		return CommandType.TRANSPORTER_PATH_MOVE_TO;
	}

	@Override
	public String toString() {
		return String.format("%s {location=%s}", getClass().getSimpleName(), location);
	}
}
