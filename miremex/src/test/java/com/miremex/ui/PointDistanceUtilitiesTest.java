/*
 * Checks the plane geometry helpers on precise points against results worked by hand: segment and
 * signed distances, cosines, crossings, unit directions, rotation, and walking, thinning and
 * shifting a point list.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/** Point distance rules on the object model's geometry: segments, sides, crossings, lists. */
class PointDistanceUtilitiesTest {

	private static GPrecisionPoint p(double x, double y) {
		return new GPrecisionPoint(x, y);
	}

	@Test
	void distancesToSegmentsAndSides() {
		// The foot of (4,3) on the segment is (4,0), inside it, so the distance is the
		// perpendicular 3.
		assertEquals(3, PointDistanceUtilities.distanceToSegment(p(0, 0), p(10, 0), p(4, 3)), 1e-9);
		// past the end the distance is to the end point
		assertEquals(5, PointDistanceUtilities.distanceToSegment(p(0, 0), p(10, 0), p(13, 4)), 1e-9);
		// A segment whose ends coincide measures to that one point: sqrt(3² + 4²) = 5.
		assertEquals(5, PointDistanceUtilities.distanceToSegment(p(1, 1), p(1, 1), p(4, 5)), 1e-9);
		// the sign follows the side of the normal point
		assertEquals(3, PointDistanceUtilities.getSignedDistance(p(7, 3), p(5, 0), p(5, 20)), 1e-9);
		// The line passes through (5,0) square to the way toward (5,20), so it is y = 0: (7,3)
		// lies 3 on (5,20)'s side, (-1,-2) lies 2 on the other side.
		assertEquals(-2, PointDistanceUtilities.getSignedDistance(p(-1, -2), p(5, 0), p(5, 20)), 1e-9);
		// The vector (0,4) acts as the unit (0,1), since 20 along it reaches y = 20 and not 80.
		GPrecisionPoint normal = PointDistanceUtilities.findPointAlongNormal(p(5, 0), new GVector(0, 4), 20);
		assertEquals(20, normal.getY(), 1e-9);
		// The angle is at the last point (0,0): (4,0)·(3,4) / (4 × 5) = 12 / 20 = 0.6.
		assertEquals(0.6, PointDistanceUtilities.getCosine(p(4, 0), p(3, 4), p(0, 0)), 1e-9);
	}

	@Test
	void segmentsCrossOnlyWhereTheyMeet() {
		assertTrue(PointDistanceUtilities.intersect(p(0, 0), p(10, 10), p(0, 10), p(10, 0)));
		// Touching counts: (5,0) ends the second segment and lies on the first.
		assertTrue(PointDistanceUtilities.intersect(p(0, 0), p(10, 0), p(5, 0), p(5, 5)));
		assertFalse(PointDistanceUtilities.intersect(p(0, 0), p(10, 0), p(0, 1), p(10, 1)));
		// The lines would meet at (5,5), beyond the end (4,4) of the first segment.
		assertFalse(PointDistanceUtilities.intersect(p(0, 0), p(4, 4), p(0, 10), p(10, 0)));
		assertTrue(PointDistanceUtilities.isOnLine(p(0, 0), p(10, 5), p(20, 10)));
		assertFalse(PointDistanceUtilities.isOnLine(p(0, 0), p(10, 5), p(20, 11)));
	}

	@Test
	void movesAlongUnitDirections() {
		// (3,4) over its length 5 gives (0.6, 0.8).
		GVector d = PointDistanceUtilities.getDirection(p(1, 1), p(4, 5));
		assertEquals(0.6, d.x, 1e-9);
		assertEquals(0.8, d.y, 1e-9);
		GPrecisionPoint moved = PointDistanceUtilities.moveAlong(p(1, 1), d, 10);
		assertEquals(7, moved.getX(), 1e-9);
		assertEquals(9, moved.getY(), 1e-9);
		// The angle is in degrees, turning (2,0) about the origin onto (0,2).
		GPrecisionPoint turned = PointDistanceUtilities.rotate(p(2, 0), 90f);
		assertEquals(0, turned.getX(), 1e-9);
		assertEquals(2, turned.getY(), 1e-9);
	}

	@Test
	void walksAndCleansPointLists() {
		GPrecisionPointList<OMPoint2D> list = new GPrecisionPointList<>(new double[] { 0, 0, 5, 0, 10, 0, 10, 10 });
		// The four points are two collinear steps to (10,0), then a leg down to (10,10): 12 along
		// is 10 plus 2 down that leg.
		GPrecisionPoint at = PointDistanceUtilities.getPointAtDistance(list, new GPrecisionPoint(), 12);
		assertEquals(10, at.getX(), 1e-9);
		assertEquals(2, at.getY(), 1e-9);
		// The result is written into the given point; 100 is past the length 20, so it stops at
		// the last point.
		PointDistanceUtilities.getPointAtDistance(list, at, 100);
		assertEquals(10, at.getY(), 1e-9);
		// (5,0) lies on the line from (0,0) to (10,0) and is dropped, leaving (0,0), (10,0),
		// (10,10).
		PointDistanceUtilities.removeCollinearPoints(list);
		assertEquals(3, list.size());
		assertEquals(10, list.getPrecisePoint(1).getX(), 1e-9);
		PointDistanceUtilities.translate(list, p(0.5, -1));
		assertEquals(10.5, list.getPrecisePoint(2).getX(), 1e-9);
		assertEquals(9, list.getPrecisePoint(2).getY(), 1e-9);
	}
}
