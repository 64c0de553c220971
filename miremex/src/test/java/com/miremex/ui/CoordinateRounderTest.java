/*
 * Checks the static geometry helpers of CoordinateRounder against values worked out by hand. The
 * tests cover rounding to a grid and to decimal places, tolerant comparisons, angles and
 * rotations, direction and normal vectors, and projection onto segments and polylines. Each test
 * calls the helpers directly and compares the results with fixed numbers.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.junit.jupiter.api.Test;

import com.miremex.util.EclipsePrecisionPointList;

/** The editor's coordinate rules: grid and decimal rounding, angles, rotation, projections. */
class CoordinateRounderTest {

	/**
	 * Compares the precise coordinates within 1e-9, so drift from the trigonometry does not fail
	 * exact cases such as a quarter turn.
	 */
	private static void assertPoint(double x, double y, PrecisionPoint p) {
		assertEquals(x, p.preciseX(), 1e-9);
		assertEquals(y, p.preciseY(), 1e-9);
	}

	@Test
	void roundsToTheGridAndToDecimals() {
		// Whole numbers go to the nearest multiple of 10, with a half going up: 14 gives 10, 15
		// gives 20, and -14 gives -10.
		assertEquals(10, CoordinateRounder.round(14));
		assertEquals(20, CoordinateRounder.round(15));
		assertEquals(-10, CoordinateRounder.round(-14));
		// As a double, 2.345 lies just below the half, so 2.35 needs decimal rounding; negative
		// places round left of the point, so 1234.5 becomes 1200.
		assertEquals(2.35, CoordinateRounder.round(2.345, 2));
		assertEquals(18.0, CoordinateRounder.round(17.5, 0));
		assertEquals(1200.0, CoordinateRounder.round(1234.5, -2));
		assertEquals(1.3f, (float) CoordinateRounder.round(1.25f, 1), 1e-6);
		// 99.6 rounds to 100 and matches; 99.4 rounds to 99 and does not.
		assertTrue(CoordinateRounder.isRoundedEqual(99.6, 100));
		assertFalse(CoordinateRounder.isRoundedEqual(99.4, 100));
	}

	@Test
	void tolerantComparisons() {
		// The tolerance lies between 1e-9 and 1e-3, so a value 1e-9 short still counts as at
		// least, and one 1e-9 over is not greater.
		assertTrue(CoordinateRounder.isZero(1e-9));
		assertFalse(CoordinateRounder.isZero(1e-3));
		assertTrue(CoordinateRounder.isAtLeast(100 - 1e-9, 100));
		assertFalse(CoordinateRounder.isAtLeast(99.9, 100));
		assertFalse(CoordinateRounder.isGreater(1e-9, 0));
		assertEquals(1.0, CoordinateRounder.clamp(1.5, 0, 1));
	}

	@Test
	void anglesAreOrientedLikeTheRotation() {
		assertEquals(10, CoordinateRounder.normalizeAngle(370), 1e-9);
		assertEquals(270, CoordinateRounder.normalizeAngle(-90), 1e-9);
		// y grows downward: (0, 1) is a quarter turn from the x axis, (0, -1) three quarters.
		assertEquals(90, CoordinateRounder.getAngle(CoordinateRounder.X_AXIS, new Vector(0, 1)), 1e-9);
		// angleBetween gives 270 in degrees for the upward vector, while transformVector gives the
		// signed turn in radians, -π/2.
		assertEquals(270, CoordinateRounder.angleBetween(CoordinateRounder.X_AXIS, new Vector(0, -1)), 1e-9);
		assertEquals(-Math.PI / 2, CoordinateRounder.transformVector(CoordinateRounder.X_AXIS, new Vector(0, -1)), 1e-9);
		assertEquals(180, CoordinateRounder.getAngleBetween(new Vector(2, 0), new Vector(-1, 0)), 1e-9);
		// rotating the x axis by an angle gives a vector at that angle
		PrecisionPoint p = CoordinateRounder.rotate(new PrecisionPoint(5, 0), 30f);
		// The looser tolerance allows for the angle being passed as a float.
		assertEquals(30, CoordinateRounder.getAngle(CoordinateRounder.X_AXIS, new Vector(p)), 1e-4);
		assertEquals(5, p.getDistance(new PrecisionPoint(0, 0)), 1e-9);
	}

	@Test
	void rotatesPointsAndCoordinateArrays() {
		assertPoint(0, 2, CoordinateRounder.rotatePoint(new PrecisionPoint(2, 0), 90f));
		// The pair 1, 0 gives the same quarter turn as 90 degrees.
		assertPoint(0, 2, CoordinateRounder.rotate(new PrecisionPoint(2, 0), 1, 0));
		double[] square = CoordinateRounder.rectangleCorners(4, 2);
		// Corner (0, 0) lies at (-2, -1) from the centre (2, 1); a quarter turn sends that to (1,
		// -2), so the corner lands at (3, -1).
		CoordinateRounder.rotatePoints(square, 90f, 2, 1);
		assertEquals(3, square[0], 1e-9);
		assertEquals(-1, square[1], 1e-9);
		double[] coords = { 11, 20 };
		CoordinateRounder.rotateCoords(coords, 90f, 10, 20);
		assertEquals(10, coords[0], 1e-9);
		assertEquals(21, coords[1], 1e-9);
		PointList corners = CoordinateRounder.getRectanglePoints(4, 2, 90f);
		// Corner 2, at (4, 2), turned about the origin gives (-2, 4).
		assertPoint(-2, 4, ((EclipsePrecisionPointList) corners).getPrecisePoint(2));
	}

	@Test
	void directionsNormalsAndProducts() {
		PrecisionPoint a = new PrecisionPoint(1, 1);
		PrecisionPoint b = new PrecisionPoint(4, 5);
		// b - a is (3, 4), whose length is 5, so the unit direction is (0.6, 0.8).
		Vector d = CoordinateRounder.getDirection(a, b);
		assertEquals(0.6, d.x, 1e-9);
		assertEquals(0.8, d.y, 1e-9);
		Vector n = CoordinateRounder.getNormal(a, b, 10);
		assertEquals(-8, n.x, 1e-9);
		assertEquals(6, n.y, 1e-9);
		// A zero vector stays zero instead of being divided by its zero length.
		Vector zero = CoordinateRounder.normalize(new Vector(0, 0));
		assertEquals(0, zero.x);
		assertEquals(0, zero.y);
		assertPoint(7, 9, CoordinateRounder.movePoint(new PrecisionPoint(1, 1), d, 10));
		PrecisionPoint o = new PrecisionPoint(1, 1);
		// Measured from o, the points are (3, 4) and (0, 2), which gives 3·2 - 4·0 = 6.
		assertEquals(3 * 2 - 4 * 0, CoordinateRounder.crossProduct(new PrecisionPoint(4, 5), new PrecisionPoint(1, 3), o), 1e-9);
		assertTrue(CoordinateRounder.areCollinear(new PrecisionPoint(0, 0), new PrecisionPoint(100, 50), new PrecisionPoint(50, 25)));
		assertFalse(CoordinateRounder.areCollinear(new PrecisionPoint(0, 0), new PrecisionPoint(100, 50), new PrecisionPoint(50, 26)));
	}

	@Test
	void projectsOntoSegmentsAndPolylines() {
		PrecisionPoint s = new PrecisionPoint(0, 0);
		PrecisionPoint e = new PrecisionPoint(10, 0);
		PrecisionPoint r = new PrecisionPoint();
		assertPoint(4, 0, CoordinateRounder.projectOntoSegment(new PrecisionPoint(4, 7), r, s, e));
		// A foot beyond the end is clamped to the end, and a zero-length segment sends every point
		// to its single point.
		assertPoint(10, 0, CoordinateRounder.projectOntoSegment(new PrecisionPoint(15, 3), r, s, e));
		assertPoint(0, 0, CoordinateRounder.projectOntoSegment(new PrecisionPoint(3, 3), r, s, s));

		PointList polyline = new EclipsePrecisionPointList(new double[] { 0, 0, 10, 0, 10, 10 });
		// The path runs 10 along x, then 10 down. A length of 15 lies 5 into the second leg, 50
		// stops at the end, and -3 stays at the start.
		assertPoint(10, 5, CoordinateRounder.locateAlongPolyline(polyline, r, 15));
		assertPoint(10, 10, CoordinateRounder.locateAlongPolyline(polyline, r, 50));
		assertPoint(0, 0, CoordinateRounder.locateAlongPolyline(polyline, r, -3));
		// (13, 5) projects onto the second leg at 15 along the path; (4, -2) projects onto the
		// first leg at 4.
		assertEquals(15, CoordinateRounder.getOffsetOnPolyline(polyline, new PrecisionPoint(13, 5)), 1e-9);
		assertEquals(4, CoordinateRounder.getOffsetOnPolyline(polyline, new PrecisionPoint(4, -2)), 1e-9);
	}

	@Test
	void translatesPointLists() {
		EclipsePrecisionPointList precise = new EclipsePrecisionPointList(new double[] { 0.5, 0.5 });
		CoordinateRounder.translatePoints(precise, new PrecisionPoint(0.25, 1));
		assertPoint(0.75, 1.5, precise.getPrecisePoint(0));
		PointList ints = new PointList(new int[] { 1, 2 });
		CoordinateRounder.offsetPoints(ints, new PrecisionPoint(3, 4));
		assertEquals(4, ints.getPoint(0).x);
		assertEquals(6, ints.getPoint(0).y);
	}
}
