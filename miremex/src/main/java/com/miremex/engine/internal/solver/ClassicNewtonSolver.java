package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Algebraic equations by Newton's method. The Jacobian is taken at every iteration.
 */
public class ClassicNewtonSolver extends AlgebraicSolver {

	private static final long serialVersionUID = 981563323L;

	public ClassicNewtonSolver(SDIntegrationManager manager, int odeCount, int naeCount) {
		super(manager, odeCount, naeCount, NewtonMethod.JacobianUpdate.EVERY_ITERATION);
	}
}
