package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * Moves one pedestrian by one step: the place it reached in the last step becomes its base
 * position, its velocity takes the acceleration {@link SteeringForce} computed (capped at 1.3
 * times its comfortable speed, as pushed people rarely walk faster), and the way it goes in this
 * step, carried on by the velocity of a moving area it stands in, becomes its offset, which the animation spreads over the step.
 */
final class MovementStep implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The highest speed, as a multiple of the comfortable speed. */
	static final double MAX_SPEED_FACTOR = 1.3;

	private final PedSFMMovementController controller;

	MovementStep(PedSFMMovementController controller) {
		this.controller = controller;
	}

	void move(Agent agent) {
		PedExtension ped = PedExtension.getPedExtension(agent);
		if (ped.isFrozen())
			return;
		Point offset = ped.getOffset();
		ped.stepped(offset.x, offset.y);
		double dt = controller.getSettings().getStepDuration();
		PedMotion v = ped.getMotion();
		PedMotion a = ped.getAuxMotion();
		double vx = v.x + a.x * dt, vy = v.y + a.y * dt;
		double speed = Math.hypot(vx, vy);
		double max = MAX_SPEED_FACTOR * ped.getComfortableSpeed();
		if (speed > max) {
			vx *= max / speed;
			vy *= max / speed;
		}
		v.set(vx, vy);
		PedMotion area = ped.getAreaModifiers().getAreaVelocity();
		offset.setLocation(ped.metersToPixels((vx + area.x) * dt), ped.metersToPixels((vy + area.y) * dt), 0);
		ped.refreshPosition();
	}
}
