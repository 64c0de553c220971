package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

/**
 * Turns points between an elevator cab's own frame (x along the cab, y across it, origin at the
 * cab's position, turned with it) and the space the cab is in.
 */
final class ElevatorCabFrame {

	private ElevatorCabFrame() {
	}

	/** The cab-frame point in the space's coordinates. */
	static Point toSpace(Point p, ElevatorController_xjal<?> cab, Agent space) {
		Point r = new Point(p.x, p.y, p.z);
		PedGeometry.rotatePoint(r, cab.getRotation());
		PedGeometry.translatePoint(r, cab.getX(), cab.getY());
		return r;
	}

	/** The space point in the cab's frame. */
	static Point toCab(Point p, Agent space, ElevatorController_xjal<?> cab) {
		Point r = new Point(p.x - cab.getX(), p.y - cab.getY(), p.z);
		PedGeometry.rotatePoint(r, -cab.getRotation());
		return r;
	}

	/** The cab's rotation in the space, in radians. */
	static double cabRotation(Agent space, ElevatorController_xjal<?> cab) {
		return cab.getRotation();
	}
}
