package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;

import java.io.Serializable;

/** A markup area of a pedestrian level that a pedestrian may have to be admitted to when it steps in. */
final class AreaCrossing implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AreaNode<?> area;

	AreaCrossing(AreaNode<?> area) {
		this.area = area;
	}

	@SuppressWarnings("rawtypes")
	AreaNode getArea() {
		return area;
	}

	/** The area's shape, to test whether a point lies in it. */
	AreaNode<?> getGeometry() {
		return area;
	}

	/** Whether the pedestrian is admitted in the area now. */
	boolean contains(Agent ped) {
		return area.contains(ped);
	}
}
