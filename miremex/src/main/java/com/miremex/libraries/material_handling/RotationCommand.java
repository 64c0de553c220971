package com.miremex.libraries.material_handling;

/**
 * An item turning on its conveyor by an angle (radians) at a speed (radians per second, signed
 * like the angle) from a start time (seconds). The item is drawn turned by the angle reached.
 */
class RotationCommand implements ICommand {

	private static final long serialVersionUID = 1L;

	private final double startTime;

	private final double angle;

	private final double speed;

	RotationCommand(double startTime, double angle, double speed) {
		this.startTime = startTime;
		this.angle = angle;
		this.speed = speed;
	}

	/** The angle turned by the time (seconds), never beyond the whole angle. */
	double angleAt(double time) {
		double turned = speed * Math.max(0, time - startTime);
		return Math.abs(turned) < Math.abs(angle) ? turned : angle;
	}

	@Override
	public CommandType getType() {
		return CommandType.ROTATION;
	}
}
