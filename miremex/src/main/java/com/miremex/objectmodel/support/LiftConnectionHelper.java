package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PointDistanceUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The points where conveyors connect to a lift: the middles of its four sides (top, right, bottom,
 * left before its rotation), in its container's coordinates.
 */
public class LiftConnectionHelper {

	/** An end this close to a connection point is connected there. */
	private static final double TOLERANCE = 1;

	private final Lift geometry;
	private final Lift lift;
	private final List<OMPoint2D> points = new ArrayList<>();

	public LiftConnectionHelper(Lift lift) {
		this(lift, lift);
	}

	/**
	 * @param geometry the lift whose location, size and rotation give the points
	 * @param lift     the lift whose connections end at them
	 */
	public LiftConnectionHelper(Lift geometry, Lift lift) {
		this.geometry = geometry;
		this.lift = lift;
		update();
	}

	/** Computes the points anew from the lift's location, size and rotation. */
	public void update() {
		points.clear();
		double w = ScaleUtilities.toPixels(geometry, geometry.getWidth()) / 2;
		double h = ScaleUtilities.toPixels(geometry, geometry.getDepth()) / 2;
		double[][] sides = { { 0, -h }, { w, 0 }, { 0, h }, { -w, 0 } };
		for (double[] side : sides) {
			GPrecisionPoint p = PointDistanceUtilities.rotate(new GPrecisionPoint(side[0], side[1]), geometry.getRotation());
			points.add(p.translate(geometry.getX(), geometry.getY()));
		}
	}

	public List<OMPoint2D> getAbsoluteConnectionPoints() {
		return points;
	}

	/**
	 * Puts into the result the connection point nearest to the point.
	 *
	 * @return its index
	 */
	public int findConnectionPoint(GPrecisionPoint result, OMPoint point) {
		int nearest = 0;
		for (int i = 1; i < points.size(); i++) {
			if (distance(points.get(i), point) < distance(points.get(nearest), point)) {
				nearest = i;
			}
		}
		result.setPreciseLocation(points.get(nearest).preciseX(), points.get(nearest).preciseY());
		return nearest;
	}

	/** Whether a connection of the lift ends at the point of the index. */
	public boolean isConnected(int index) {
		for (IConnection connection : lift.getIncomingConnections()) {
			if (endsAt(connection, false, points.get(index))) {
				return true;
			}
		}
		for (IConnection connection : lift.getOutgoingConnections()) {
			if (endsAt(connection, true, points.get(index))) {
				return true;
			}
		}
		return false;
	}

	private static boolean endsAt(IConnection connection, boolean atStart, OMPoint point) {
		if (!(connection instanceof IPolylineModel) || !(connection instanceof IXY)) {
			return false;
		}
		OMPointList<?> list = ((IPolylineModel<?>) connection).getPointList();
		if (list.size() == 0) {
			return false;
		}
		OMPoint end = list.get(atStart ? 0 : Math.max(0, list.size() - 3));
		IXY element = (IXY) connection;
		return Math.hypot(end.preciseX() + element.getX() - point.preciseX(), end.preciseY() + element.getY() - point.preciseY()) <= TOLERANCE;
	}

	private static double distance(OMPoint a, OMPoint b) {
		return Math.hypot(a.preciseX() - b.preciseX(), a.preciseY() - b.preciseY());
	}
}
