package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTransferTable;

/**
 * Step of a conveyor route: the item passes a transfer table from the path it comes on to the path it leaves
 * on. The markup is restored through the engine's custom serialization.
 */
class TransferTableCommandData implements ICommand {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient ConveyorTransferTable transferTable;
	@MireMexCustomSerialization
	final transient ConveyorPath<?> sourcePath;
	@MireMexCustomSerialization
	final transient ConveyorPath<?> targetPath;

	TransferTableCommandData(ConveyorTransferTable transferTable, ConveyorPath<?> sourcePath, ConveyorPath<?> targetPath) {
		this.transferTable = transferTable;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_TRANSFER_TABLE;
	}

	@Override
	public String toString() {
		return String.format("%s {transferTable=%s, sourcePath=%s, targetPath=%s}", getClass().getSimpleName(), transferTable, sourcePath, targetPath);
	}
}
