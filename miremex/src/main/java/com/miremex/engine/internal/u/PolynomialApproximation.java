package com.miremex.engine.internal.u;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

/**
 * The approximation of a table function: the polynomial of the given order that fits its
 * points best in the least squares sense
 */
public final class PolynomialApproximation {

	/** Coefficients, constant term first */
	private final double[] coefficients;

	public PolynomialApproximation(int order, double[] arguments, double[] values) {
		WeightedObservedPoints points = new WeightedObservedPoints();
		for (int i = 0; i < arguments.length; i++)
			points.add(arguments[i], values[i]);
		coefficients = PolynomialCurveFitter.create(order).fit(points.toList());
	}

	/**
	 * @return the value of the polynomial at x
	 */
	public double value(double x) {
		double v = 0;
		for (int i = coefficients.length - 1; i >= 0; i--)
			v = v * x + coefficients[i];
		return v;
	}
}
