package com.miremex.libraries.material_handling;

import com.miremex.engine.markup.ConveyorDirection;

/**
 * Step of a conveyor route: the item is transferred onto a conveyor at a location and moves on in
 * the given direction.
 */
class TransferCommandData implements ICommand {
	private static final long serialVersionUID = 1L;

	final ILocation location;
	final ConveyorDirection direction;

	TransferCommandData(ILocation location, ConveyorDirection direction) {
		this.location = location;
		this.direction = direction;
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_TRANSFER;
	}

	@Override
	public String toString() {
		return String.format("%s {location=%s, direction=%s}", getClass().getSimpleName(), location, direction);
	}
}
