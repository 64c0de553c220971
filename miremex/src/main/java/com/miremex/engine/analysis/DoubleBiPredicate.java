package com.miremex.engine.analysis;

/**
 * A condition on two numbers.
 */
@FunctionalInterface
interface DoubleBiPredicate {

	boolean test(double a, double b);
}
