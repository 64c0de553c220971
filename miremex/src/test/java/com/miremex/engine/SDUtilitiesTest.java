package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The area under a linear table function holds its edge values outside its points.
 */
class SDUtilitiesTest {

	/**
	 * Points (0, 2) and (2, 4): on [1, 3] the trapezoid 1..2 gives 3.5 and the flat tail 2..3 at 4
	 * gives 4; on [-2, -1], wholly before the first point, the flat 2 gives 2.
	 */
	@Test
	void theAreaCountsEachFlatPartOutsideThePointsOnce() {
		TableFunction f = new TableFunction(new double[] { 0, 2 }, new double[] { 2, 4 }, TableFunction.INTERPOLATION_LINEAR, 1,
				TableFunction.OUTOFRANGE_NEAREST, 0);
		assertEquals(7.5, SDUtilities.getTableFunctionArea(f, 1, 3), 1e-9);
		assertEquals(2, SDUtilities.getTableFunctionArea(f, -2, -1), 1e-9);
	}
}
