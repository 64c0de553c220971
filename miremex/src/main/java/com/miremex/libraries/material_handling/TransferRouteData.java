package com.miremex.libraries.material_handling;

/**
 * Step of a transporter's route between a node and a path: the transporter leaves where it is and
 * enters the target location (a point on a path, a node or an attractor).
 */
class TransferRouteData implements ICommand {
	private static final long serialVersionUID = 1L;

	final ILocation target;

	TransferRouteData(ILocation target) {
		this.target = target;
	}

	@Override
	public CommandType getType() {
		return CommandType.TRANSPORTER_TRANSFER;
	}

	@Override
	public String toString() {
		return String.format("%s {target=%s}", getClass().getSimpleName(), target);
	}
}
