package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTurnStation;

/**
 * Step of a conveyor route: the item passes a turn station from the path it comes on to the path it leaves
 * on. The markup is restored through the engine's custom serialization.
 */
class TurnStationCommandData implements ICommand {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient ConveyorTurnStation turnStation;
	@MireMexCustomSerialization
	final transient ConveyorPath<?> sourcePath;
	@MireMexCustomSerialization
	final transient ConveyorPath<?> targetPath;

	TurnStationCommandData(ConveyorTurnStation turnStation, ConveyorPath<?> sourcePath, ConveyorPath<?> targetPath) {
		this.turnStation = turnStation;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_TURN_STATION;
	}

	@Override
	public String toString() {
		return String.format("%s {turnStation=%s, sourcePath=%s, targetPath=%s}", getClass().getSimpleName(), turnStation, sourcePath, targetPath);
	}
}
