package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

/**
 * How the blocks reach the pedestrian state of an agent: its {@link PedExtension}, its group, its
 * size and speeds (meters and meters per second) and its position; and what a group must learn
 * when one of its members leaves the model.
 */
final class GroupRegistry {

	private GroupRegistry() {
	}

	static PedExtension getExtension(Agent ped) {
		return PedExtension.getPedExtension(ped);
	}

	/** The group of the pedestrian, or null if it walks alone. */
	static PedGroup getGroup(Agent ped) {
		return getExtension(ped).getGroup();
	}

	/** The width the pedestrian takes, its diameter in meters. */
	static double getWidth(Agent ped) {
		return getExtension(ped).getDiameter();
	}

	static double getRadius(Agent ped) {
		return getExtension(ped).getRadius();
	}

	static double getSpeed(Agent ped) {
		return getExtension(ped).getSpeed();
	}

	static double getComfortableSpeed(Agent ped) {
		return getExtension(ped).getComfortableSpeed();
	}

	static void setComfortableSpeed(Agent ped, double speed) {
		getExtension(ped).setComfortableSpeed(speed);
	}

	/** Where the pedestrian stands now, in pixels of its space. */
	static Point getLocation(Agent ped) {
		return getExtension(ped).getAbsolutePosition();
	}

	/**
	 * Takes the pedestrian that leaves the model out of its group; the group manager names a new
	 * leader or drops the emptied group.
	 */
	static void onPedExit(Agent ped) {
		PedGroup group = getGroup(ped);
		if (group != null)
			group.getManager().removePed(group, ped);
	}

	/** The pedestrian level the pedestrian walks on. */
	static PedLevel_xjal getLevel(Agent ped) {
		return getExtension(ped).getPedLevel();
	}

	/** The queue places the pedestrian holds. */
	static java.util.List<PedQueueSlot> getSlots(Agent ped) {
		return getExtension(ped).getSlots();
	}

	/** The pedestrian is on its way from one level to another. */
	static void setRoute(Agent ped, PedRoute2 route) {
		getExtension(ped).setLevelRoute(route);
	}

	/** The pedestrian has finished the way from one level to another. */
	static void clearRoute(Agent ped, PedRoute2 route) {
		PedExtension extension = getExtension(ped);
		if (extension.getLevelRoute() == route)
			extension.setLevelRoute(null);
	}
}
