/*
 * Exercises point lists, rectangles, straights and polygon tests through worked coordinates. Each
 * expected value follows from the inputs by hand, and several tests chain operations so that each
 * result depends on the step before it.
 */
package com.miremex.objectmodel.elements.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;

/** The object model's geometry: point lists, rectangles, lines and polygon tests. */
class GeometryTest {

	/**
	 * Reads the coordinates as x, y pairs, so list(0.5, 1, 2.5, -1) holds two points.
	 */
	private static GPrecisionPointList<OMPoint2D> list(double... coords) {
		return new GPrecisionPointList<>(coords);
	}

	/**
	 * Compares all four precise fields with a tolerance of 1e-12, which absorbs floating-point
	 * error from scaling and translation.
	 */
	private static void assertRectangle(double x, double y, double w, double h, OMRectangle r) {
		assertEquals(x, r.preciseX(), 1e-12);
		assertEquals(y, r.preciseY(), 1e-12);
		assertEquals(w, r.preciseWidth(), 1e-12);
		assertEquals(h, r.preciseHeight(), 1e-12);
	}

	@Test
	void precisionListBoundsFollowTranslateAndScale() {
		// Points (0.5,1), (2.5,-1) and (1,3) span x 0.5 to 2.5 and y -1 to 3, giving width 2 and
		// height 4.
		GPrecisionPointList<OMPoint2D> list = list(0.5, 1, 2.5, -1, 1, 3);
		assertRectangle(0.5, -1, 2, 4, list.getPreciseBounds());
		// Translating by (0.25, 1) and then scaling by 2 takes (2.5,-1) to (2.75,0) and then to
		// (5.5,0); the bounds become x 0.75*2 = 1.5, y 0, width 4, height 8.
		list.translate(0.25, 1);
		list.performScale(2);
		assertRectangle(1.5, 0, 4, 8, list.getPreciseBounds());
		assertEquals(new GPrecisionPoint(5.5, 0), list.getPrecisePoint(1));
	}

	@Test
	void integerListRoundsWhatIsWritten() {
		GPointList<OMPoint> list = new GPointList<>();
		// The point is rounded when it is written, to (2,-2); scaling by 1.5 then gives (3,-3).
		// Scaling the unrounded point would have given (2.4,-3.6).
		list.addPoint(new GPrecisionPoint(1.6, -2.4));
		list.performScale(1.5);
		assertEquals(new GPoint(3, -3), list.getPoint(0));
		assertRectangle(3, -3, 0, 0, list.getBounds());
	}

	@Test
	void insertRemoveAndIndexErrors() {
		GPrecisionPointList<OMPoint2D> list = list(0, 0, 2, 2);
		// After the insertion the list is (0,0), (1,1.5), (2,2); removing index 0 leaves two
		// points.
		list.insertPoint(new GPrecisionPoint(1, 1.5), 1);
		assertEquals(new GPrecisionPoint(1, 1.5), list.get(1));
		assertEquals(new GPrecisionPoint(0, 0), list.removePrecisePoint(0));
		assertEquals(new GPrecisionPoint(2, 2), list.getLastPoint());
		// With two points left, inserting at index 3 and removing index 2 both fall outside the
		// list and throw.
		assertThrows(IndexOutOfBoundsException.class, () -> list.insertPoint(new GPrecisionPoint(), 3));
		assertThrows(IndexOutOfBoundsException.class, () -> list.removePoint(2));
		// Appending the list to itself doubles it once, giving its two points twice.
		list.addAll(list);
		assertEquals(list(1, 1.5, 2, 2, 1, 1.5, 2, 2), list);
	}

	@Test
	void threeDimensionalListCarriesZThrough2DOperations() {
		// The three points become (1,1,5), (5,3,7) and (2,2,9) after the translation, and their
		// order flips on reverse; the 2D translation leaves every z as it was.
		GPointList3D list = new GPointList3D(new double[] { 0, 0, 5, 4, 2, 7 });
		list.addPointByRef(new GVector3DImpl(1, 1, 9));
		list.translate(1, 1);
		list.reverse();
		assertEquals(new GVector3DImpl(2, 2, 9), list.get(0));
		assertEquals(new GVector3DImpl(5, 3, 7), list.getPoint3D(1));
		assertEquals(3, list.getCopy().size());
		// Only x and y count: x runs 1 to 5 and y runs 1 to 3.
		assertRectangle(1, 1, 4, 2, list.getPreciseBounds());
	}

	@Test
	void listIntersectsARectangleThatASegmentCrosses() {
		GPrecisionPointList<OMPoint2D> diagonal = list(0, 0, 100, 100);
		// The line y = x passes through the square from 40 to 50; the square at x 60 to 70, y 10
		// to 20 lies wholly below the line.
		assertTrue(diagonal.intersects(new GPrecisionRectangle(40, 40, 10, 10)));
		assertFalse(diagonal.intersects(new GPrecisionRectangle(60, 10, 10, 10)));
		// A rectangle of zero width is never intersected, even where the line crosses it.
		assertFalse(diagonal.intersects(new GPrecisionRectangle(40, 40, 0, 10)));
	}

	@Test
	void rectangleUnionIntersectionAndContainment() {
		GPrecisionRectangle r = new GPrecisionRectangle();
		// Starts as an empty rectangle at (2.5,1); union with (-1,4.5) stretches it to x -1 to 2.5
		// and y 1 to 4.5.
		r.setPreciseLocation(2.5, 1);
		assertRectangle(2.5, 1, 0, 0, r);
		r.union(-1, 4.5);
		assertRectangle(-1, 1, 3.5, 3.5, r);
		assertTrue(r.contains(2.5, 4.5), "corner on the edge");
		assertFalse(r.contains(2.51, 4.5));

		// Overlap with (1,2,5,5) runs x 1 to 2.5 and y 2 to 4.5.
		assertRectangle(1, 2, 1.5, 2.5, r.getIntersection(new GPrecisionRectangle(1, 2, 5, 5)));
		assertTrue(r.getIntersection(new GPrecisionRectangle(10, 10, 1, 1)).isEmpty());
		assertFalse(r.intersects(new GPrecisionRectangle(2.5, 0, 1, 1)), "touching is no overlap");
		// Centre is ((-1+2.5)/2, (1+4.5)/2) = (0.75, 2.75).
		assertEquals(new GPrecisionPoint(0.75, 2.75), r.getCenter());
	}

	@Test
	void straightsIntersectAndMeasure() {
		GStraight a = new GStraight(new GPrecisionPoint(0, 0), new GPrecisionPoint(4, 4));
		GStraight b = new GStraight(new GPrecisionPoint(0, 4), new GPrecisionPoint(4, 0));
		// a is y = x and b is y = 4 - x; they cross at (2,2) at a right angle.
		assertEquals(new GVector(2, 2), a.getIntersection(b));
		assertEquals(90, a.getAngle(b), 1e-9);
		// Distance from (0,4) to y = x is 4/sqrt(2) = sqrt(8), and projecting (2,0) onto it gives
		// (1,1).
		assertEquals(Math.sqrt(8), a.getDistance(new GVector(0, 4)), 1e-12);
		assertEquals(new GVector(1, 1), a.getProjection(new GVector(2, 0)));
		// The straight through (1,0) and (5,4) is parallel to a, so there is no intersection.
		assertNull(a.getIntersection(new GStraight(new GPrecisionPoint(1, 0), new GPrecisionPoint(5, 4))));
	}

	@Test
	void polygonContainsPointOfAConcaveOutline() {
		// a U: the notch between x 2 and 4 from y 2 upwards is outside
		GPrecisionPointList<OMPoint2D> u = list(0, 0, 6, 0, 6, 6, 4, 6, 4, 2, 2, 2, 2, 6, 0, 6);
		assertTrue(GGeometry.polygonContainsPoint(u, 1, 5));
		assertFalse(GGeometry.polygonContainsPoint(u, 3, 5));
		assertTrue(GGeometry.polygonContainsPoint(u, 3, 2), "on an edge");
		assertFalse(GGeometry.polygonContainsPoint(u, 7, 1));
		// The point (3,3) lies one unit from the notch's sides at x 2 and 4, within the tolerance
		// of 1; (3,8) is sqrt(5) from the nearest vertex.
		assertTrue(u.polylineContainsPoint(3, 3, 1));
		assertFalse(u.polylineContainsPoint(3, 8, 1));
	}
}
