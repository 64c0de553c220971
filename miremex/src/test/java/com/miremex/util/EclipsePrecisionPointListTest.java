/*
 * Tests EclipsePrecisionPointList, a Draw2D point list with double coordinates: cached bounds
 * under translate, transpose and insert, removal and reversal, the midpoint, and rectangle
 * intersection. It also tests the proxies EclipseGeometry makes between Draw2D and model point
 * lists, which must equal themselves so that collections can find them.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;

/** The double-precision Draw2D point list, run on the Draw2D geometry of stubs/ before the served jar. */
class EclipsePrecisionPointListTest {

	/**
	 * Reads coords as x, y pairs, so (0.5, 1.5, 3.5, -2) gives (0.5, 1.5) and (3.5, -2). The count
	 * must be even, or coords[i + 1] runs past the array.
	 */
	private static EclipsePrecisionPointList list(double... coords) {
		EclipsePrecisionPointList list = new EclipsePrecisionPointList();
		for (int i = 0; i < coords.length; i += 2)
			list.addPoint(coords[i], coords[i + 1]);
		return list;
	}

	/**
	 * Compares with a 1e-12 tolerance because the bounds are doubles.
	 */
	private static void assertBounds(double x, double y, double w, double h, PrecisionRectangle r) {
		assertEquals(x, r.preciseX(), 1e-12);
		assertEquals(y, r.preciseY(), 1e-12);
		assertEquals(w, r.preciseWidth(), 1e-12);
		assertEquals(h, r.preciseHeight(), 1e-12);
	}

	@Test
	void boundsKeepFractionsAndFollowTranslateAndTranspose() {
		EclipsePrecisionPointList list = list(0.5, 1.5, 3.5, -2, 2.25, 0);
		// x runs from 0.5 to 3.5, giving width 3; y runs from -2 to 1.5, giving height 3.5.
		assertBounds(0.5, -2, 3, 3.5, list.getPreciseBounds());

		list.translate(1.25, 0.5); // moves the cached bounds
		// The shift (1.25, 0.5) moves the corner to (1.75, -1.5) and leaves the size as it was. A
		// precise copy reports the same bounds.
		assertBounds(1.75, -1.5, 3, 3.5, list.getPreciseBounds());
		assertBounds(1.75, -1.5, 3, 3.5, list.getPreciseCopy().getPreciseBounds());

		// Swaps x and y of every point and of the bounds. The first point, shifted to (1.75, 2),
		// becomes (2, 1.75).
		list.transpose();
		assertBounds(-1.5, 1.75, 3.5, 3, list.getPreciseBounds());
		assertEquals(new PrecisionPoint(2, 1.75), list.getPrecisePoint(0));
	}

	@Test
	void insertingAPointOutsideTheBoundsGrowsThem() {
		EclipsePrecisionPointList list = list(0, 0, 2, 2);
		// The bounds are computed first, so the insert has to grow the cached bounds. (0, 0)–(2,
		// 2) plus (-1.5, 4) spans x from -1.5 to 2 (width 3.5) and y from 0 to 4.
		list.getPreciseBounds();
		list.insertPoint(new PrecisionPoint(-1.5, 4), 1);
		assertBounds(-1.5, 0, 3.5, 4, list.getPreciseBounds());
		assertEquals(new PrecisionPoint(-1.5, 4), list.getPoint(1));
	}

	@Test
	void midpointOfAnEvenListAveragesTheTwoMiddlePoints() {
		// With four points the middle two, (1.5, 0.5) and (2.5, 1.5), average to (2, 1). With
		// three points the middle point itself is returned.
		PrecisionPoint mid = list(0, 0, 1.5, 0.5, 2.5, 1.5, 9, 9).getPreciseMidpoint();
		assertEquals(2.0, mid.preciseX(), 1e-12);
		assertEquals(1.0, mid.preciseY(), 1e-12);
		assertEquals(new PrecisionPoint(1.5, 0.5), list(0, 0, 1.5, 0.5, 9, 9).getPreciseMidpoint());
	}

	@Test
	void intersectsARectangleThatASegmentCrosses() {
		EclipsePrecisionPointList diagonal = list(0, 0, 100, 100);
		// The diagonal crosses the square 40..50 although no vertex lies inside it. The square at
		// x 60..70, y 10..20 lies off the line. A rectangle of zero width never counts as
		// intersected.
		assertTrue(diagonal.intersects(new Rectangle(40, 40, 10, 10)), "the segment passes through, no vertex inside");
		assertFalse(diagonal.intersects(new Rectangle(60, 10, 10, 10)), "the rectangle lies beside the segment");
		assertTrue(list(45, 45).intersects(new Rectangle(40, 40, 10, 10)), "a vertex inside");
		assertFalse(diagonal.intersects(new Rectangle(40, 40, 0, 10)), "an empty rectangle");
	}

	@Test
	void removeAndReverseKeepThePointsInOrder() {
		EclipsePrecisionPointList list = list(1, 1, 2, 2, 3, 3, 4, 4);
		// removePoint returns the point it removed. Reversing the remaining (1, 3, 4) gives 4, 3,
		// 1, so index 3 is out of range.
		assertEquals(new PrecisionPoint(2, 2), list.removePoint(1));
		list.reverse();
		assertEquals(new PrecisionPoint(4, 4), list.getPoint(0));
		assertEquals(new PrecisionPoint(1, 1), list.getLastPoint());
		assertThrows(IndexOutOfBoundsException.class, () -> list.getPoint(3));
	}

	@Test
	void eachProxyOfAListIsEqualToItselfSoACollectionFindsAndRemovesIt() {
		List<Object> outlines = new ArrayList<>();
		// Covers all four proxy kinds: int and precise Draw2D lists as Eclipse lists, and int and
		// precise model lists as model lists. remove depends on equals, so the class name of any
		// proxy it cannot find is collected for the failure message.
		outlines.add(EclipseGeometry.proxyToEclipsePointList(new PointList(new int[] { 0, 0, 5, 5 })));
		outlines.add(EclipseGeometry.proxyToEclipsePointList(list(0.5, 0, 5, 5)));
		outlines.add(EclipseGeometry.proxyToOMPointList(new GPointList<>(new int[] { 0, 0, 5, 5 })));
		outlines.add(EclipseGeometry.proxyToOMPointList(new GPrecisionPointList<>(new double[] { 0.5, 0, 5, 5 })));
		List<String> notFound = new ArrayList<>();
		// Iterates over a copy so that removing from outlines does not disturb the loop.
		for (Object outline : List.copyOf(outlines))
			if (!outlines.remove(outline))
				notFound.add(outline.getClass().getSimpleName());
		assertEquals(List.of(), notFound);
		assertTrue(outlines.isEmpty());
	}

	@Test
	void twoReverseProxiesOfOneListAreEqual() {
		GPointList<?> points = new GPointList<>(new int[] { 0, 0, 5, 5 });
		GPrecisionPointList<?> precisePoints = new GPrecisionPointList<>(new double[] { 0.5, 0, 5, 5 });
		// Two proxies made separately over one list are equal.
		assertEquals(EclipseGeometry.proxyToOMPointList(points), EclipseGeometry.proxyToOMPointList(points));
		assertEquals(EclipseGeometry.proxyToOMPointList(precisePoints), EclipseGeometry.proxyToOMPointList(precisePoints));
	}
}
