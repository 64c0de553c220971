package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;

/**
 * Step of a transporter's route off the paths: a straight move to a point.
 */
class MoveRouteData implements ICommand {
	private static final long serialVersionUID = 1L;

	final Point target;

	MoveRouteData(Point target) {
		this.target = target;
	}

	@Override
	public CommandType getType() {
		return CommandType.TRANSPORTER_PLAIN_MOVE_TO;
	}

	@Override
	public String toString() {
		return String.format("%s {target=%s}", getClass().getSimpleName(), target);
	}
}
