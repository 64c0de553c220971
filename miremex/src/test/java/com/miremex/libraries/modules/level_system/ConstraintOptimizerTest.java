/*
 * Feeds small sets of free space constraints through ConstraintOptimizer and checks which segments
 * survive. Each constraint carries user objects naming the shapes it borders, so merging can be
 * tested for sides of one object against sides of different objects.
 */
package com.miremex.libraries.modules.level_system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Point;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The clean-up of the free space constraints a level's navigation mesh is built on.
 */
class ConstraintOptimizerTest {

	private static Constraint constraint(double x1, double y1, double x2, double y2, Object userObject) {
		Constraint c = new Constraint(new Point(x1, y1), new Point(x2, y2));
		c.addUserObject(userObject);
		return c;
	}

	private static List<Constraint> optimize(Constraint... constraints) {
		// The same eps of 1e-4 and tolerance of 2 are used in every test.
		return new ConstraintOptimizer().setEPS(1e-4).setTolerance(2).addConstraints(Arrays.asList(constraints)).optimize();
	}

	@Test
	void nearlyStraightSidesOfOneObstacleBecomeOneSegment() {
		Object wall = "wall";
		// The first side ends 0.00005 above the next one's start, which is under eps, and the
		// third side has equal ends.
		List<Constraint> result = optimize(
				constraint(0, 0, 10, 0.00005, wall),
				constraint(10, 0, 20, 0.5, wall),
				constraint(20, 0.5, 20, 0.5, wall));
		assertEquals(1, result.size(), "the gap below eps closes, the collapsed side goes, the bend below tolerance is joined");
		Constraint c = result.get(0);
		assertEquals(0, Math.min(c.getA().x, c.getB().x));
		assertEquals(20, Math.max(c.getA().x, c.getB().x));
	}

	@Test
	void aSideSharedByTwoObjectsIsOneConstraintAndKeepsItsCorners() {
		Object wall = "wall";
		Object area = "area";
		// The first two are one side in opposite directions, owned by different objects.
		List<Constraint> result = optimize(
				constraint(0, 0, 10, 0, wall),
				constraint(10, 0, 0, 0, area),
				constraint(10, 0, 20, 0.1, area));
		assertEquals(2, result.size(), "a corner between sides of different objects stays");
		Constraint shared = result.get(0);
		assertEquals(Arrays.asList(wall, area), shared.getUserObjects());
		assertSame(shared.getB(), result.get(1).getA(), "snapped sides share their end point");
	}

	@Test
	void aSharpBendIsKept() {
		Object wall = "wall";
		// The second side rises 5 over 10, much steeper than the 0.5 over 10 that was joined in
		// the first test.
		assertEquals(2, optimize(constraint(0, 0, 10, 0, wall), constraint(10, 0, 20, 5, wall)).size());
	}
}
