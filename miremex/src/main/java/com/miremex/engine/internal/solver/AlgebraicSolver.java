/*
 * A solver whose step is a single call to the inherited derivatives routine at the step's end
 * time, with no stepping of its own.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Algebraic equations only: Newton's method at the end time of each step
 */
abstract class AlgebraicSolver extends Solver {

	private static final long serialVersionUID = -1596031720424431806L;

	/**
	 * Scratch output for derivatives, one slot per ODE, allocated once and reused by every step.
	 */
	private final double[] dy;

	AlgebraicSolver(SDIntegrationManager manager, int odeCount, int naeCount, NewtonMethod.JacobianUpdate jacobianUpdate) {
		super(manager, odeCount, naeCount, jacobianUpdate);
		dy = new double[odeCount];
	}

	@Override
	public void integrate(double t, double tTo, double[] y, double[] yp, int status, int mode, double rtol, double atol) {
		derivatives(tTo, y, yp, dy, rtol, atol);
	}
}
