package com.miremex.libraries.pedestrian;

import com.miremex.engine.markup.AreaNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A pedestrian's memberships in the areas of its level: an area counts the pedestrian in while
 * it stands inside, or always when its membership is forced.
 */
final class AreaMemberships implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<AreaNode<?>, AreaMembership> memberships = new HashMap<>();

	/** The pedestrian's membership in the area, made at the first request. */
	AreaMembership getMembership(AreaNode<?> area) {
		return memberships.computeIfAbsent(area, a -> new AreaMembership());
	}

	static final class AreaMembership implements Serializable {

		private static final long serialVersionUID = 1L;

		/** When set, the area counts the pedestrian in wherever it stands. */
		boolean forced;
	}
}
