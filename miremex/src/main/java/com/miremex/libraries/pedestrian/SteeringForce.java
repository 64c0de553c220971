package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.libraries.modules.level_system.Constraint;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The social force of one movement step: the pull toward the pedestrian's route target at its
 * comfortable speed (as the area it is in changes it, relaxed over its relaxation time), the push away from the pedestrians near
 * it and the push away from the walls of its level. The sum, an acceleration in meters per second
 * squared, is kept in the pedestrian's auxiliary motion for {@link MovementStep}.
 */
final class SteeringForce implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Strength (m/s²) and range (m) of the push between two pedestrians. */
	static final double PED_STRENGTH = 2.1;
	static final double PED_RANGE = 0.3;
	/** Strength (m/s²) and range (m) of the push of a wall. */
	static final double WALL_STRENGTH = 5.0;
	static final double WALL_RANGE = 0.2;
	/** Stiffness of the body contact, per second squared, once two bodies overlap. */
	static final double CONTACT_STIFFNESS = 1500;

	private final PedSFMMovementController controller;

	SteeringForce(PedSFMMovementController controller) {
		this.controller = controller;
	}

	void compute(Agent agent) {
		PedExtension ped = PedExtension.getPedExtension(agent);
		PedMotion force = ped.getAuxMotion();
		force.set(0, 0);
		if (ped.isFrozen() || !ped.isSteering())
			return;
		Point p = ped.getAbsolutePosition();
		PedMotion v = ped.getMotion();
		double tau = ped.getRelaxationTime();
		double fx = -v.x / tau, fy = -v.y / tau;
		NodeTarget target = ped.getRouteTarget();
		if (target != null) {
			Point t = target.getPoint();
			double dx = ped.pixelsToMeters(t.x - p.x), dy = ped.pixelsToMeters(t.y - p.y);
			double d = Math.hypot(dx, dy);
			if (d > 0) {
				// no faster than reaches the target within one step, so the pedestrian does not overshoot
				PedMotion2 area = ped.getAreaModifiers();
				double speed = Math.min(area.desiredSpeed(ped.getComfortableSpeed()), d / controller.getSettings().getStepDuration());
				fx += speed * dx / d * area.getVelocityScale().x / tau;
				fy += speed * dy / d * area.getVelocityScale().y / tau;
			}
		}
		double radius = ped.getCollisionRadius();
		PedLevel_xjal level = ped.getPedLevel();
		if (level != null && !ped.isIgnoreObstacles()) {
			if (!ped.isGhost()) {
				for (Iterator<Agent> it = level.agentsNear(p); it.hasNext();) {
					Agent other = it.next();
					if (other == agent)
						continue;
					PedExtension o = PedExtension.getPedExtension(other);
					if (o.isGhost())
						continue;
					Point q = o.getAbsolutePosition();
					double dx = ped.pixelsToMeters(p.x - q.x), dy = ped.pixelsToMeters(p.y - q.y);
					double push = push(Math.hypot(dx, dy), radius + o.getCollisionRadius(), PED_STRENGTH, PED_RANGE);
					double d = Math.max(Math.hypot(dx, dy), 1e-6);
					fx += push * dx / d;
					fy += push * dy / d;
				}
			}
			for (Constraint wall : level.getLevelSystem().getConstraints()) {
				if (!blocks(wall, agent))
					continue;
				Point a = wall.getA(), b = wall.getB();
				Point c = nearestOnSegment(p, a, b);
				double dx = ped.pixelsToMeters(p.x - c.x), dy = ped.pixelsToMeters(p.y - c.y);
				double d = Math.hypot(dx, dy);
				if (d == 0 || d > radius + 5 * WALL_RANGE)
					continue;
				double push = push(d, radius, WALL_STRENGTH, WALL_RANGE);
				fx += push * dx / d;
				fy += push * dy / d;
			}
		}
		force.set(fx, fy);
	}

	/**
	 * The push (m/s²) between two bodies whose centers are {@code distance} apart and that touch
	 * at {@code reach}: falls off exponentially with the gap, and grows with the overlap once they
	 * touch.
	 */
	static double push(double distance, double reach, double strength, double range) {
		double overlap = reach - distance;
		double push = strength * Math.exp(overlap / range);
		if (overlap > 0)
			push += CONTACT_STIFFNESS * overlap;
		return push;
	}

	/** Whether the wall keeps the pedestrian out: always, unless its access cost lets it through. */
	static boolean blocks(Constraint wall, Agent agent) {
		for (AgentCostFunction cost : wall.findUserObjects(AgentCostFunction.class))
			if (cost.getAccessCost(agent) <= 0)
				return false;
		return true;
	}

	/** The point of the segment ab nearest to p. */
	static Point nearestOnSegment(Point p, Point a, Point b) {
		double abx = b.x - a.x, aby = b.y - a.y;
		double length2 = abx * abx + aby * aby;
		double k = length2 == 0 ? 0 : ((p.x - a.x) * abx + (p.y - a.y) * aby) / length2;
		k = Math.max(0, Math.min(1, k));
		return new Point(a.x + k * abx, a.y + k * aby);
	}
}
