package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorSpur;

/**
 * Step of a conveyor route through a spur: merge is true where the item enters the conveyor from
 * the spur and false where it leaves the conveyor into it. The direction is the one the item moves
 * in on the next path, null when no path follows.
 */
class SpurCommandData implements ICommand {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient ConveyorSpur<?> spur;
	final ConveyorDirection direction;
	final boolean merge;

	SpurCommandData(ConveyorSpur<?> spur, ConveyorDirection direction, boolean merge) {
		this.spur = spur;
		this.direction = direction;
		this.merge = merge;
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_SPUR;
	}

	@Override
	public String toString() {
		return String.format("%s {spur=%s, direction=%s, merge=%s}", getClass().getSimpleName(), spur, direction, merge);
	}
}
