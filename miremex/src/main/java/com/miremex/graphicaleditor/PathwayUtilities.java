/*
 * Treats a PointList as consecutive triples: index 3k holds a path node, and 3k+1 and 3k+2 hold
 * its two control points. Any index i refers to triple i/3, so indices 6, 7 and 8 all address node
 * 6.
 */
package com.miremex.graphicaleditor;

import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

public class PathwayUtilities {

	/**
	 * The radius is the distance from the node to its first control point. For i=5 that is the
	 * distance from point 3 to point 4. An out-of-range index gives 0.
	 */
	public static double getRadius(PointList points, int i) {
		if (i < 0 || i >= points.size()) return 0;
		int j = 3 * (i / 3);
		return points.getPoint(j).getDistance(points.getPoint(j + 1));
	}

	/**
	 * Reads the current radius and lets setRadius re-place both control points symmetrically at
	 * that distance.
	 */
	public static void updateRadius(PointList points, int i) {
		if (i < 0 || i >= points.size()) return;
		int j = (i / 3);
		int pi = 3 * j;
		PrecisionPoint pnt1 = new PrecisionPoint();
		PrecisionPoint pnt2 = new PrecisionPoint();
		points.getPoint(pnt1, pi);
		points.getPoint(pnt2, pi + 1 );
		double radius = pnt1.getDistance(pnt2);
		setRadius(points, i, radius);
	}

	/**
	 * Chooses a direction for the node, then puts control point 1 at node + direction·radius and
	 * control point 2 at node − direction·radius. For node (10,10), direction (0,1) and radius 5,
	 * they land at (10,15) and (10,5).
	 */
	public static void setRadius(PointList points, int index, double radius) {
		if (index < 0 || index >= points.size()) return;

		int i = index / 3;

		Vector moveDirection = null;

		PrecisionPoint i_2 = new PrecisionPoint();
		PrecisionPoint i_1 = new PrecisionPoint();
		PrecisionPoint i0 = new PrecisionPoint();

		// The first node uses the perpendicular of the line to the next node, or (1,0) when the
		// two nodes coincide. This check comes first, so it wins whenever i is 0.
		if (i == 0) {
			points.getPoint(i_2,3 * i);
			points.getPoint(i_1, 3 * (i + 1));
			Vector centerDirection = new Vector(i_1, i_2);

			if (CoordinateRounder.isNearZero(centerDirection.getLength())) {
				moveDirection = new Vector(1.0, 0.0);
			} else {
				moveDirection = centerDirection.getOrthogonalComplement();
			}
		} else if (i == points.size() / 3 - 1) {
			points.getPoint(i_1, 3 * (i - 1));
			points.getPoint(i0,3 * i);
			moveDirection = new Vector(i0, i_1).getOrthogonalComplement();
		} else {
			// Inner nodes take their direction from CoordinateRounder helpers applied to unit
			// vectors toward the previous and next nodes. It is flipped so that its cross product
			// with the vector toward the next node is not negative.
			points.getPoint(i_2, 3 * (i - 1));
			points.getPoint(i_1, 3 * i);
			points.getPoint(i0, 3 * (i + 1));

			Vector unit_i_1 = CoordinateRounder.getUnit(new Vector(i_1, i_2));
			Vector unit_i0 = CoordinateRounder.getUnit(new Vector(i_1, i0));
			double i_2Projection = CoordinateRounder.getProjection(CoordinateRounder.center, unit_i_1);
			double i0Projection = CoordinateRounder.getProjection(CoordinateRounder.center, unit_i0);

			PrecisionPoint centerElement = CoordinateRounder.center.toPoint();
			CoordinateRounder.shift(centerElement, (float) i_2Projection);
			CoordinateRounder.shift(centerElement, (float)((i0Projection - i_2Projection) / 2.0));

			Vector centerDirection = new Vector(centerElement);
			if (centerDirection.getCrossProduct(unit_i0) < 0) {
				centerDirection = centerDirection.getMultiplied(-1);
			}
			moveDirection = centerDirection;
		}

		PrecisionPoint point = new PrecisionPoint();
		points.getPoint(point, 3 * i);
		Vector offset = CoordinateRounder.normalize(moveDirection).getMultiplied(radius);
		Point p1Offset = point.getTranslated(offset.x, offset.y);
		Point p2Offset = point.getTranslated(-offset.x, -offset.y);
		points.setPoint(p1Offset, i * 3 + 1);
		points.setPoint(p2Offset, i * 3 + 2);
	}

	/**
	 * For inner nodes, the height is the distance from the first control point to the line through
	 * the previous node and this node. Endpoints return their radius instead.
	 */
	public static double getHeight(PointList points, int i) {
		if (i < 0 || i >= points.size()) return 0;

		i /= 3;

		if (i == 0 || i == points.size() / 3 - 1) {
			return getRadius(points, 3 * i);
		}

		PrecisionPoint previousNode = new PrecisionPoint();
		PrecisionPoint node = new PrecisionPoint();
		PrecisionPoint control = new PrecisionPoint();

		points.getPoint(node, 3 * i);
		points.getPoint(previousNode, 3 * (i - 1));
		points.getPoint(control, 3 * i + 1);

		// Two coincident nodes define no line, so the height is 0.
		if (previousNode.getDistance(node) == 0) {
			return 0;
		}

		Straight a = new Straight(previousNode, node);
		Vector c = new Vector(control);
		return a.getDistance(c);
	}

	/**
	 * Inverts getHeight. Endpoints and collinear neighbours use the height as the radius, and zero
	 * height gives 0.
	 */
	public static double getRadiusByHeight(PointList points, int i, double height) {
		if (i < 0 || i >= points.size()) return 0;

		i /= 3;

		if (i == 0) {
			return height;
		} else if (i == points.size() / 3 - 1) {
			return height;
		} else {
			PrecisionPoint node = new PrecisionPoint();
			PrecisionPoint previousNode = new PrecisionPoint();
			PrecisionPoint nextNode = new PrecisionPoint();

			points.getPoint(node, 3 * i);
			points.getPoint(previousNode, 3 * i - 3);
			points.getPoint(nextNode, 3 * i + 3);

			// The height taken here is the requested one.
			double iHeight = height;
			if (iHeight == 0) {
				return 0;
			} else if (CoordinateRounder.areCollinear(previousNode, nextNode, node)) {
				return iHeight;
			} else {
				Vector centerDirection = new Vector(node, previousNode);
				// getAngle returns degrees, so half the angle is converted to radians. At 90° the
				// half angle is 45°, so a height of 10 gives a radius of 10/0.7071 ≈ 14.14.
				double angle = centerDirection.getAngle(new Vector(node, nextNode)) / 2.0 * Math.PI / 180.0;
				return Math.abs(height / Math.sin(angle));
			}
		}
	}
}
