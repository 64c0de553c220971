package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

/**
 * The motion of a vehicle between control updates: its pose (x, y, heading) and speeds anchored at
 * model time `time`, from which a model extrapolates within the limits of its config.
 */
abstract class KinematicModel {

	double time;
	double x;
	double y;
	double heading;
	double speed;
	double angularVelocity;
	final KinematicModelConfig config;

	KinematicModel(double time, double x, double y, double heading, double speed, double angularVelocity,
			KinematicModelConfig config) {
		this.time = time;
		this.x = x;
		this.y = y;
		this.heading = heading;
		this.speed = speed;
		this.angularVelocity = angularVelocity;
		this.config = config;
	}

	/**
	 * The pose at time t, written into position if it is given.
	 */
	abstract Position positionAt(double t, Position position);

	@Deprecated
	abstract void setVelocity(double velocity);

	/**
	 * Stops the vehicle at time t, placed at the point if one is given.
	 */
	abstract void reset(double t, Point point);

	/**
	 * The controls to follow from now on.
	 */
	abstract void setControls(double[] controls);

	/**
	 * Moves the anchor state on to the given time.
	 */
	abstract void advanceTo(double currentTime);

	/** Velocity components at the given time. */
	abstract double getXAt(double currentTime);

	abstract double getYAt(double currentTime);

	abstract double getSpeedAt(double currentTime);

	/**
	 * The distance travelled up to the anchor time.
	 */
	abstract double getDistance();
}
