package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Algebraic equations by Newton's method. The Jacobian is taken once for each solve.
 */
public class ModifiedNewtonSolver extends AlgebraicSolver {

	private static final long serialVersionUID = 745229184L;

	public ModifiedNewtonSolver(SDIntegrationManager manager, int odeCount, int naeCount) {
		super(manager, odeCount, naeCount, NewtonMethod.JacobianUpdate.EVERY_SOLVE);
	}
}
