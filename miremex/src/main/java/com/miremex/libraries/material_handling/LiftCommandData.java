package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;

/**
 * Step of a conveyor route through a lift: the item is carried from one port of the lift to
 * another. The lift is the main landing that both ports belong to.
 */
class LiftCommandData implements ICommand {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient Lift lift;
	@MireMexCustomSerialization
	final transient LiftPortImpl sourcePort;
	@MireMexCustomSerialization
	final transient LiftPortImpl targetPort;

	LiftCommandData(Lift<?> lift, LiftPortImpl sourcePort, LiftPortImpl targetPort) {
		this.lift = lift;
		this.sourcePort = sourcePort;
		this.targetPort = targetPort;
	}

	@Override
	public CommandType getType() {
		return CommandType.LIFT;
	}

	@Override
	public String toString() {
		return String.format("%s {lift=%s, sourcePort=%s, targetPort=%s}", getClass().getSimpleName(), lift, sourcePort, targetPort);
	}
}
