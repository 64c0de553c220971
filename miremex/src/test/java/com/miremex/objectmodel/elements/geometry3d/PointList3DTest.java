/*
 * Checks that each point's z stays with it while the list is edited with 2D operations, and that
 * out-of-range z lookups throw.
 */
package com.miremex.objectmodel.elements.geometry3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

class PointList3DTest {

	@Test
	void zMovesWithItsPointOnInsertRemoveAndReverse() {
		PointList3D list = new PointList3D();
		list.add(new GVector3DImpl(0, 0, 10));
		list.add(new GVector3DImpl(1, 0, 20));
		list.add(new GVector3DImpl(2, 0, 30));
		list.insertPoint(new PrecisionPoint(0.5, 0), 1); // a 2D point gets z = 0
		// After the insertion and removal the list holds (0.5,0,0), (1,0,20) and (2,0,30), and
		// reverse flips that order.
		list.removePoint(0);
		list.reverse();

		assertEquals(3, list.size());
		assertEquals(new GVector3DImpl(2, 0, 30), list.get(0));
		assertEquals(new GVector3DImpl(1, 0, 20), list.get(1));
		assertEquals(new GVector3DImpl(0.5, 0, 0), list.getPoint3D(2));
		assertEquals(new GVector3DImpl(2, 0, 30), list.getCopy().get(0));
		// Only indices 0 to 2 exist, so z at 3 throws.
		assertThrows(IndexOutOfBoundsException.class, () -> list.getZ(3));
	}
}
