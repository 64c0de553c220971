package com.miremex.libraries.pedestrian;

import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Slope;

import java.io.Serializable;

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
}
