package com.miremex.libraries.pedestrian;

import com.miremex.engine.markup.AreaNode;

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
}
