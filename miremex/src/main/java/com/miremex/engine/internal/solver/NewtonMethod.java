package com.miremex.engine.internal.solver;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;

import java.io.Serializable;

/**
 * Newton's method for the algebraic equations of a solver: finds yp where the residuals are
 * zero. The Jacobian is taken by finite differences; how often it is taken again is the
 * difference between the classic, modified and fast variants.
 */
final class NewtonMethod implements Serializable {

	private static final long serialVersionUID = -2377196305651101431L;

	enum JacobianUpdate {
		/** At every iteration */
		EVERY_ITERATION,
		/** Once for each solve */
		EVERY_SOLVE,
		/** Kept from solve to solve while the iterations converge */
		WHEN_SLOW
	}

	static final int MAX_ITERATIONS = 50;

	private final Solver solver;
	private final JacobianUpdate update;
	private transient DecompositionSolver jacobian;

	NewtonMethod(Solver solver, JacobianUpdate update) {
		this.solver = solver;
		this.update = update;
	}

	/**
	 * Solves the algebraic equations for yp at time t and ODE state y; dy receives the
	 * derivatives at the solution.
	 */
	void solve(double t, double[] y, double[] yp, double[] dy, double rtol, double atol) {
		int n = solver.naeCount;
		double[] r = solver.residuals;
		solver.evaluate(t, y, yp, dy);
		if (n == 0)
			return;
		if (update != JacobianUpdate.WHEN_SLOW)
			jacobian = null;
		double previousNorm = Double.POSITIVE_INFINITY;
		for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
			double norm = norm(r);
			if (converged(r, yp, rtol, atol))
				return;
			if (jacobian == null || update == JacobianUpdate.EVERY_ITERATION || norm > 0.5 * previousNorm && iteration > 0)
				jacobian = decompose(t, y, yp, dy);
			previousNorm = norm;
			double[] step = jacobian.solve(new ArrayRealVector(r, true)).toArray();
			for (int i = 0; i < n; i++)
				yp[i] -= step[i];
			solver.evaluate(t, y, yp, dy);
		}
		if (!converged(r, yp, rtol, atol))
			throw new SolverException("Algebraic equations do not converge at time " + t);
	}

	private static boolean converged(double[] r, double[] x, double rtol, double atol) {
		for (int i = 0; i < r.length; i++)
			if (!(Math.abs(r[i]) <= atol + rtol * Math.abs(x[i])))
				return false;
		return true;
	}

	private static double norm(double[] r) {
		double s = 0;
		for (double v : r)
			s = Math.max(s, Math.abs(v));
		return s;
	}

	private DecompositionSolver decompose(double t, double[] y, double[] yp, double[] dy) {
		int n = solver.naeCount;
		double[] r0 = solver.residuals.clone();
		RealMatrix j = new Array2DRowRealMatrix(n, n);
		for (int c = 0; c < n; c++) {
			double saved = yp[c];
			double h = 1e-7 * Math.max(1, Math.abs(saved));
			yp[c] = saved + h;
			solver.evaluate(t, y, yp, dy);
			for (int row = 0; row < n; row++)
				j.setEntry(row, c, (solver.residuals[row] - r0[row]) / h);
			yp[c] = saved;
		}
		System.arraycopy(r0, 0, solver.residuals, 0, n);
		solver.evaluate(t, y, yp, dy);
		DecompositionSolver ds = new LUDecomposition(j).getSolver();
		if (!ds.isNonSingular())
			throw new SolverException(new SingularMatrixException());
		return ds;
	}
}
