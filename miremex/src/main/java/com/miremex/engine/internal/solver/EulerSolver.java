/*
 * Advances the differential variables by explicit Euler steps, one call for each of the equal
 * steps FixedStepSolver picks.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * The explicit Euler method: y(t + h) = y(t) + h * f(t, y)
 */
public class EulerSolver extends FixedStepSolver {

	private static final long serialVersionUID = -5226513616315935409L;

	public EulerSolver(SDIntegrationManager manager, int odeCount, int naeCount, double stepTolerance) {
		super(manager, odeCount, naeCount, stepTolerance);
	}

	@Override
	void step(double t, double h, double[] y, double[] yp, double rtol, double atol) {
		// The algebraic variables yp are solved at (t, y) first, so the slope in the inherited dy
		// buffer fits them. For example, y 1, slope 2 and h 0.1 give 1.2.
		derivatives(t, y, yp, dy, rtol, atol);
		for (int i = 0; i < odeCount; i++)
			y[i] += h * dy[i];
	}
}
