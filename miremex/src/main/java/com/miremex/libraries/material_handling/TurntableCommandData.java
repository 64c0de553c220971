package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTurntable;

/**
 * Step of a conveyor route: the item passes a turntable from the path it comes on to the path it leaves
 * on. The markup is restored through the engine's custom serialization.
 */
class TurntableCommandData implements ICommand {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient ConveyorTurntable turntable;
	@MireMexCustomSerialization
	final transient ConveyorPath<?> sourcePath;
	@MireMexCustomSerialization
	final transient ConveyorPath<?> targetPath;

	TurntableCommandData(ConveyorTurntable turntable, ConveyorPath<?> sourcePath, ConveyorPath<?> targetPath) {
		this.turntable = turntable;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_TURNTABLE;
	}

	@Override
	public String toString() {
		return String.format("%s {turntable=%s, sourcePath=%s, targetPath=%s}", getClass().getSimpleName(), turntable, sourcePath, targetPath);
	}
}
