package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Differential-algebraic equations: the explicit Euler method for the differential equations,
 * Newton's method for the algebraic ones at each step.
 */
public class EulerNewtonSolver extends EulerSolver {

	private static final long serialVersionUID = 1837419925530151069L;

	public EulerNewtonSolver(SDIntegrationManager manager, int odeCount, int naeCount, double stepTolerance) {
		super(manager, odeCount, naeCount, stepTolerance);
	}
}
