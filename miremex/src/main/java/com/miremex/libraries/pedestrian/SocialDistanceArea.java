package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The points of an area where pedestrians keeping their social distance wait now. */
final class SocialDistanceArea implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<Agent, Point> spots = new LinkedHashMap<>();

	/** The pedestrian waits at the point. */
	void occupy(Point point, Agent ped) {
		spots.put(ped, new Point(point.x, point.y, point.z));
	}

	/** The pedestrian no longer waits here. */
	void release(Agent ped) {
		spots.remove(ped);
	}

	/** Whether the point is at least the distance (level units) from every waiting pedestrian. */
	boolean isFree(Point point, double distance) {
		for (Point spot : spots.values())
			if (Math.hypot(spot.x - point.x, spot.y - point.y) < distance)
				return false;
		return true;
	}
}
