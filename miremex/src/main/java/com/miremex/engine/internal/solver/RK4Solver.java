/*
 * Advances the differential variables by one classic Runge-Kutta step for each call from
 * FixedStepSolver. It combines four slopes: at the start, twice at the midpoint, and at the end.
 * Each slope call solves yp again at its own time and trial state. On return, yp belongs to the
 * last trial point, not to the updated y.
 */
package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * The classic fourth order Runge-Kutta method
 */
public class RK4Solver extends FixedStepSolver {

	private static final long serialVersionUID = 7415800209367790318L;

	/**
	 * These scratch buffers are reused by every step. tmp holds each trial state, so y stays
	 * unchanged until the final update.
	 */
	private final double[] k2, k3, k4, tmp;

	public RK4Solver(SDIntegrationManager manager, int odeCount, int naeCount, double stepTolerance) {
		super(manager, odeCount, naeCount, stepTolerance);
		k2 = new double[odeCount];
		k3 = new double[odeCount];
		k4 = new double[odeCount];
		tmp = new double[odeCount];
	}

	@Override
	void step(double t, double h, double[] y, double[] yp, double rtol, double atol) {
		int n = odeCount;
		derivatives(t, y, yp, dy, rtol, atol);
		for (int i = 0; i < n; i++)
			tmp[i] = y[i] + 0.5 * h * dy[i];
		derivatives(t + 0.5 * h, tmp, yp, k2, rtol, atol);
		for (int i = 0; i < n; i++)
			tmp[i] = y[i] + 0.5 * h * k2[i];
		derivatives(t + 0.5 * h, tmp, yp, k3, rtol, atol);
		for (int i = 0; i < n; i++)
			tmp[i] = y[i] + h * k3[i];
		derivatives(t + h, tmp, yp, k4, rtol, atol);
		// The slopes are weighted 1, 2, 2, 1 over 6. For example, slopes 1, 2, 2, 1 with h 0.6 add
		// 0.1 * 10 = 1.0.
		for (int i = 0; i < n; i++)
			y[i] += h / 6 * (dy[i] + 2 * k2[i] + 2 * k3[i] + k4[i]);
	}
}
