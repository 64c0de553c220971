package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * A solver that goes from t to tTo in equal steps no longer than the step tolerance (the maximum
 * step size of the engine).
 */
abstract class FixedStepSolver extends Solver {

	private static final long serialVersionUID = 3394000612957236614L;

	private double stepTolerance;
	protected final double[] dy;

	FixedStepSolver(SDIntegrationManager manager, int odeCount, int naeCount, double stepTolerance) {
		super(manager, odeCount, naeCount);
		this.stepTolerance = stepTolerance;
		this.dy = new double[odeCount];
	}

	public void setStepTolerance(double stepTolerance) {
		this.stepTolerance = stepTolerance;
	}

	@Override
	public void integrate(double t, double tTo, double[] y, double[] yp, int status, int mode, double rtol, double atol) {
		int n = stepCount(t, tTo, stepTolerance);
		double h = n == 0 ? 0 : (tTo - t) / n;
		for (int i = 0; i < n; i++) {
			step(t, h, y, yp, rtol, atol);
			// the last step ends exactly at tTo
			t = i == n - 1 ? tTo : t + h;
		}
		derivatives(t, y, yp, dy, rtol, atol);
	}

	/**
	 * Advances y (and yp) from t by h
	 */
	abstract void step(double t, double h, double[] y, double[] yp, double rtol, double atol);
}
