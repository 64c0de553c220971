package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Slope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An area of a pedestrian level that changes how the pedestrians in it walk: its markup area
 * node, the walking direction of a moving area and the pedestrian route of the area.
 */
final class LevelLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AreaNode<?> shape;
	private final PedRoute route;
	private double directionX = 1;
	private double directionY;
	private final SocialDistanceArea socialDistanceArea = new SocialDistanceArea();
	/** The attractors pedestrians wait at now, with the pedestrians at each. */
	private final Map<Attractor, List<Agent>> occupied = new HashMap<>();

	LevelLink(AreaNode<?> shape, PedRoute route) {
		this.shape = shape;
		this.route = route;
	}

	AreaNode<?> getShape() {
		return shape;
	}

	PedRoute getRoute() {
		return route;
	}

	double getDirectionX() {
		return directionX;
	}

	double getDirectionY() {
		return directionY;
	}

	/**
	 * How much of the walking velocity is left on the area's slope, along x and along y: walking
	 * up or down the incline covers less ground, by the cosine of the incline; (1, 1) on flat
	 * ground.
	 */
	PedMotion getSlopeScale() {
		PedMotion scale = new PedMotion();
		scale.set(1, 1);
		Slope slope = shape.getSlope();
		if (slope == null)
			return scale;
		double run = Math.hypot(slope.getDx(), slope.getDy());
		if (run == 0)
			return scale;
		double cos = run / Math.hypot(run, slope.getDz());
		scale.set(1 - (1 - cos) * Math.abs(slope.getDx()) / run, 1 - (1 - cos) * Math.abs(slope.getDy()) / run);
		return scale;
	}

	/**
	 * Where a pedestrian waits in the area: anywhere in it, or, when pedestrians keep their social
	 * distance, at a point of it away from those waiting there.
	 */
	AreaContext getLocation(boolean socialDistance) {
		return socialDistance ? new PedLocationAreaNodePoint(route, socialDistanceArea) : route;
	}

	/** One of the area's attractors, chosen at random; null when it has none. */
	Attractor getRandomAttractor() {
		List<Attractor> attractors = shape.getAttractors();
		if (attractors == null || attractors.isEmpty())
			return null;
		return attractors.get(route.getLevel().uniform_discr(0, attractors.size() - 1));
	}

	/** The first of the area's attractors no pedestrian waits at; null when all are taken. */
	Attractor getFreeAttractor() {
		List<Attractor> attractors = shape.getAttractors();
		if (attractors != null)
			for (Attractor attractor : attractors)
				if (!occupied.containsKey(attractor))
					return attractor;
		return null;
	}

	void occupy(Attractor attractor, Agent ped) {
		occupied.computeIfAbsent(attractor, a -> new ArrayList<>()).add(ped);
	}

	void release(Attractor attractor, Agent ped) {
		List<Agent> peds = occupied.get(attractor);
		if (peds != null && peds.remove(ped) && peds.isEmpty())
			occupied.remove(attractor);
	}
}
