package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * A half-plane of permitted velocities in the ORCA solver: the directed line through point along
 * direction (a unit vector); velocities to its left are permitted.
 */
class ORCALine implements Serializable {

	private static final long serialVersionUID = 1L;

	Point point = new Point();
	Point direction = new Point();
}
