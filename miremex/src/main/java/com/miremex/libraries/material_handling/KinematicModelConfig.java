package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * The limits of a vehicle's kinematic model: top speed (m/s), acceleration and deceleration
 * (m/s², both positive magnitudes) and turning rate (rad/s).
 */
final class KinematicModelConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	final double maxSpeed;
	final double maxAcceleration;
	final double maxDeceleration;
	final double maxAngularSpeed;

	KinematicModelConfig(double maxSpeed, double maxAcceleration, double maxDeceleration, double maxAngularSpeed) {
		this.maxSpeed = maxSpeed;
		this.maxAcceleration = maxAcceleration;
		this.maxDeceleration = maxDeceleration;
		this.maxAngularSpeed = maxAngularSpeed;
	}
}
