package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The statistics of a hyper array's values.
 */
class HyperArrayTest {

	/** 2, 4 and 6 have the mean 4 and the sample standard deviation sqrt((4 + 0 + 4) / 2) = 2. */
	@Test
	void theStandardDeviationIsTheSampleOne() {
		HyperArray ages = new HyperArray(new double[] { 2, 4, 6 }, new Dimension("Main", "Group", "1-3"));
		assertEquals(4, ages.average(), 1e-9);
		assertEquals(2, ages.stddev(), 1e-9);
	}
}
