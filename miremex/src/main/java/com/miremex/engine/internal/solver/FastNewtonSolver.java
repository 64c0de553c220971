package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Algebraic equations by Newton's method. The Jacobian is kept from solve to solve and taken again only when the iterations converge slowly.
 */
public class FastNewtonSolver extends AlgebraicSolver {

	private static final long serialVersionUID = 680731280L;

	public FastNewtonSolver(SDIntegrationManager manager, int odeCount, int naeCount) {
		super(manager, odeCount, naeCount, NewtonMethod.JacobianUpdate.WHEN_SLOW);
	}
}
