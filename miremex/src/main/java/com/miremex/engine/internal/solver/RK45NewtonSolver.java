package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

/**
 * Differential-algebraic equations: the Dormand-Prince 5(4) Runge-Kutta method with step size
 * control by the relative and absolute tolerances; the algebraic equations are solved by
 * Newton's method at each stage.
 */
public class RK45NewtonSolver extends Solver {

	private static final long serialVersionUID = -7036546839316211398L;

	private static final double[] C = { 0, 1.0 / 5, 3.0 / 10, 4.0 / 5, 8.0 / 9, 1, 1 };
	private static final double[][] A = {
			{},
			{ 1.0 / 5 },
			{ 3.0 / 40, 9.0 / 40 },
			{ 44.0 / 45, -56.0 / 15, 32.0 / 9 },
			{ 19372.0 / 6561, -25360.0 / 2187, 64448.0 / 6561, -212.0 / 729 },
			{ 9017.0 / 3168, -355.0 / 33, 46732.0 / 5247, 49.0 / 176, -5103.0 / 18656 },
			{ 35.0 / 384, 0, 500.0 / 1113, 125.0 / 192, -2187.0 / 6784, 11.0 / 84 } };
	/** Weights of the 5th order solution (the last row of A) and of the 4th order one */
	private static final double[] B5 = A[6];
	private static final double[] B4 = { 5179.0 / 57600, 0, 7571.0 / 16695, 393.0 / 640, -92097.0 / 339200, 187.0 / 2100, 1.0 / 40 };

	private static final int MAX_STEPS = 100000;

	private final double[][] k;
	private final double[] tmp, y5;
	private double h;

	public RK45NewtonSolver(SDIntegrationManager manager, int odeCount, int naeCount) {
		super(manager, odeCount, naeCount);
		k = new double[7][odeCount];
		tmp = new double[odeCount];
		y5 = new double[odeCount];
	}

	@Override
	public void integrate(double t, double tTo, double[] y, double[] yp, int status, int mode, double rtol, double atol) {
		int n = odeCount;
		double span = tTo - t;
		if (!(h > 0) || status == 1)
			h = span > 0 ? span / 10 : 0;
		derivatives(t, y, yp, k[0], rtol, atol);
		for (int steps = 0; t < tTo; steps++) {
			if (steps > MAX_STEPS)
				throw new SolverException("Too many steps: the equations are too stiff at time " + t);
			boolean last = t + h >= tTo;
			double step = last ? tTo - t : h;
			for (int s = 1; s < 7; s++) {
				for (int i = 0; i < n; i++) {
					double sum = 0;
					for (int j = 0; j < s; j++)
						sum += A[s][j] * k[j][i];
					tmp[i] = y[i] + step * sum;
				}
				derivatives(t + C[s] * step, tmp, yp, k[s], rtol, atol);
			}
			double err = 0;
			for (int i = 0; i < n; i++) {
				double sum5 = 0, sum4 = 0;
				for (int j = 0; j < 7; j++) {
					sum5 += B5.length > j ? B5[j] * k[j][i] : 0;
					sum4 += B4[j] * k[j][i];
				}
				y5[i] = y[i] + step * sum5;
				double scale = atol + rtol * Math.max(Math.abs(y[i]), Math.abs(y5[i]));
				err = Math.max(err, Math.abs(step * (sum5 - sum4)) / scale);
			}
			if (err <= 1 || n == 0) {
				// accepted: the last stage is the derivative at the new point (first same as last)
				System.arraycopy(y5, 0, y, 0, n);
				System.arraycopy(k[6], 0, k[0], 0, n);
				t = last ? tTo : t + step;
			}
			double factor = err == 0 ? 5 : Math.min(5, Math.max(0.2, 0.9 * Math.pow(err, -0.2)));
			if (!(err <= 1) || !last)
				h = step * factor;
		}
		derivatives(tTo, y, yp, k[0], rtol, atol);
	}
}
