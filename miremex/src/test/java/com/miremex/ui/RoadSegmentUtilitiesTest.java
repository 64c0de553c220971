/*
 * Checks the segment geometry behind markup editing against hand-worked coordinates. The corner
 * path's segment lists give length, points, offsets, directions and normals. A road placed at
 * (100,50) shows that point queries take and return its container's coordinates. Flat lists of
 * vertices with two controls each show moving, aligning and straightening. Shifting, cutting and
 * reversing the corner check the shifter.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The geometry the editor's markup editing rests on: points and offsets along segments, in the
 * element's and in its container's coordinates; the vertex edits of the three-entry point lists;
 * shifted and cut segments.
 */
class RoadSegmentUtilitiesTest {

	/**
	 * Tolerance for every floating comparison here.
	 */
	private static final double EPS = 1e-9;

	/** (0,0) to (10,0) to (10,10): 20 long, turning right (y grows downward). */
	private static List<RoadSegment> corner() {
		return List.of(new StraightRoadSegment(new GPrecisionPoint(0, 0), new GPrecisionPoint(10, 0)),
				new StraightRoadSegment(new GPrecisionPoint(10, 0), new GPrecisionPoint(10, 10)));
	}

	@Test
	void pointsAndOffsetsAlongSegments() {
		List<RoadSegment> segments = corner();
		assertEquals(20, RoadSegmentUtilities.getLength(segments), EPS);

		GPrecisionPoint point = new GPrecisionPoint();
		// The point is filled in place: 10 along the first leg plus 5 down the second gives
		// (10,5).
		RoadSegmentUtilities.getPointAt(segments, point, 15);
		assertEquals(10, point.preciseX(), EPS);
		assertEquals(5, point.preciseY(), EPS);
		// past the end stays at the end
		RoadSegmentUtilities.getPointAt(segments, point, 25);
		assertEquals(10, point.preciseY(), EPS);

		// (12,5) projects onto the second leg at (10,5); its distance 2 from the leg does not
		// change the offset 15.
		assertEquals(15, RoadSegmentUtilities.getOffsetOfPoint(segments, new GPrecisionPoint(12, 5)), EPS);
		GVector direction = RoadSegmentUtilities.getDirectionAt(segments, 15);
		assertEquals(0, direction.x, EPS);
		assertEquals(1, direction.y, EPS);
		// The normal is the direction turned by a quarter, (dx, dy) to (-dy, dx): (0,1) gives
		// (-1,0).
		GVector normal = RoadSegmentUtilities.getNormalAt(segments, 15);
		assertEquals(-1, normal.x, EPS);
		assertEquals(0, normal.y, EPS);
	}

	@Test
	void aSegmentModelTakesPointsOfItsContainer() {
		Road road = new Road();
		road.setX(100);
		road.setY(50);
		// Nine values a vertex: the vertex and its two controls, each as x, y, z, all on the
		// vertex, so the legs are straight.
		road.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				10, 0, 0, 10, 0, 0, 10, 0, 0,
				10, 10, 0, 10, 10, 0, 10, 10, 0
		}));

		GPrecisionPoint point = new GPrecisionPoint();
		// The road's points are relative to its position (100,50): the local (10,5) comes back as
		// (110,55).
		RoadSegmentUtilities.computePointAt(road, point, 15);
		assertEquals(110, point.preciseX(), EPS);
		assertEquals(55, point.preciseY(), EPS);
		assertEquals(15, RoadSegmentUtilities.getOffsetOfPoint(road, new GPrecisionPoint(112, 55)), EPS);

		// left of the downward leg is the normal's side: positive; right of it negative
		assertEquals(3, RoadSegmentUtilities.getModelSignedDistance(road, new GPrecisionPoint(107, 55)), EPS);
		// (112,55) is the local (12,5), 2 right of the leg x = 10; (107,55) is the local (7,5), 3
		// left of it.
		assertEquals(-2, RoadSegmentUtilities.getModelSignedDistance(road, new GPrecisionPoint(112, 55)), EPS);

		// The local (5,1) is 1 from the first leg: within 1.5, beyond 0.5.
		assertTrue(RoadSegmentUtilities.containsPoint(road, 105, 51, 1.5));
		assertFalse(RoadSegmentUtilities.containsPoint(road, 105, 51, 0.5));
		// (5,1) is taken in container coordinates, the local (-95,-49), far from the road.
		assertFalse(RoadSegmentUtilities.containsPoint(road, 5, 1, 1.5));
	}

	@Test
	void vertexEditsKeepOrAlignTheControlPoints() {
		// vertices (0,0), (30,0), (30,30), each followed by its incoming and outgoing control
		GPointList<?> points = new GPrecisionPointList<>(new double[] {
				0, 0, 0, 0, 5, 5,
				30, 0, 25, 0, 35, 0,
				30, 30, 30, 30, 30, 30 });

		// Vertex 0's outgoing control (5,5) is off the line to (30,0).
		assertTrue(RoadSegmentUtilities.isCurvedSegment(0, points));
		assertFalse(RoadSegmentUtilities.hasSameDirections(0, points));

		// the vertex moves with its controls, rounded unless kept as doubles
		RoadSegmentUtilities.moveSegmentPoint(3, new GPrecisionPoint(40.4, 10.6), points, false);
		assertEquals(40, points.getPreciseX(3), EPS);
		assertEquals(11, points.getPreciseY(3), EPS);
		assertEquals(35, points.getPreciseX(4), EPS);
		assertEquals(45, points.getPreciseX(5), EPS);
		assertEquals(11, points.getPreciseY(5), EPS);

		// Each control of vertex 1 is set a third of the way toward its neighbour vertex: (0,0)
		// for the incoming one and (30,30) for the outgoing one.
		RoadSegmentUtilities.alignSegment(1, points);
		assertEquals(40 - 40 / 3.0, points.getPreciseX(4), EPS);
		assertEquals(11 - 11 / 3.0, points.getPreciseY(4), EPS);
		assertEquals(40 - 10 / 3.0, points.getPreciseX(5), EPS);
		assertEquals(11 + 19 / 3.0, points.getPreciseY(5), EPS);

		RoadSegmentUtilities.straightenSegment(0, points);
		assertFalse(RoadSegmentUtilities.isCurvedSegment(0, points));
		assertTrue(RoadSegmentUtilities.hasSameDirections(0, points));
	}

	@Test
	void shiftedSegmentsMeetAtTheirCornerAndCutToAPart() {
		// The first leg's normal (0,1) moves it to y = 1; the second leg's normal (-1,0) moves it
		// to x = 9.
		List<RoadSegment> shifted = RoadSegmentShifter.offsetSegments(corner(), 1);
		assertEquals(2, shifted.size());
		// the first leg moves down (its normal), the second one left; they meet at (9, 1)
		assertEquals(0, shifted.get(0).getStartPoint().preciseX(), EPS);
		assertEquals(1, shifted.get(0).getStartPoint().preciseY(), EPS);
		assertEquals(9, shifted.get(0).getEndPoint().preciseX(), EPS);
		assertEquals(1, shifted.get(0).getEndPoint().preciseY(), EPS);
		assertEquals(9, shifted.get(1).getStartPoint().preciseX(), EPS);
		// Each leg loses 1 at the inner corner: 9 + 9 = 18.
		assertEquals(18, RoadSegmentUtilities.getLength(shifted), EPS);

		// The part runs 10 from offset 5 to offset 15, so it crosses the corner: (5,0) to (10,0),
		// then (10,0) to (10,5).
		List<RoadSegment> part = RoadSegmentShifter.getPart(corner(), 5, 10);
		assertEquals(2, part.size());
		assertEquals(5, part.get(0).getStartPoint().preciseX(), EPS);
		assertEquals(5, part.get(1).getEndPoint().preciseY(), EPS);

		// The order and ends swap: the path now runs from (10,10) to (0,0).
		List<RoadSegment> reversed = RoadSegmentShifter.reverseSegments(corner());
		assertEquals(10, reversed.get(0).getStartPoint().preciseY(), EPS);
		assertEquals(0, reversed.get(1).getEndPoint().preciseX(), EPS);
	}
}
