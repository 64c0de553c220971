package com.miremex.engine.internal.solver;

import com.miremex.engine.SDIntegrationManager;

import java.io.Serializable;

/**
 * Integrates the equations of an agent from one time to another.
 * <p>
 * The state is the vector y of the variables of the differential equations (ODE) and the vector
 * yp of the variables of the algebraic equations (NAE). The manager's
 * {@link SDIntegrationManager#FEX(double, double[], double[], double[], double[])} gives the
 * derivatives dy/dt and the residuals of the algebraic equations, which the solver drives to
 * zero by Newton's method (see {@link NewtonMethod}).
 */
public abstract class Solver implements Serializable {

	private static final long serialVersionUID = 4118273440356281877L;

	protected final SDIntegrationManager manager;
	protected final int odeCount;
	protected final int naeCount;

	/** Time the current integration started at */
	public double startTime;

	/** Residuals of the algebraic equations at the last evaluation */
	protected final double[] residuals;

	/** Solves the algebraic equations */
	final NewtonMethod newton;

	protected Solver(SDIntegrationManager manager, int odeCount, int naeCount) {
		this(manager, odeCount, naeCount, NewtonMethod.JacobianUpdate.EVERY_SOLVE);
	}

	Solver(SDIntegrationManager manager, int odeCount, int naeCount, NewtonMethod.JacobianUpdate jacobianUpdate) {
		this.manager = manager;
		this.odeCount = odeCount;
		this.naeCount = naeCount;
		this.residuals = new double[naeCount];
		this.newton = new NewtonMethod(this, jacobianUpdate);
	}

	/**
	 * Integrates from t to tTo; y and yp hold the state at t on entry and at tTo on exit.
	 *
	 * @param status 1 at the first step of the run
	 * @param mode   1 for normal integration
	 * @param rtol   relative tolerance
	 * @param atol   absolute tolerance
	 */
	public abstract void integrate(double t, double tTo, double[] y, double[] yp, int status, int mode, double rtol, double atol);

	/**
	 * Evaluates the equations: dy receives the derivatives, residuals the algebraic residuals
	 */
	protected void evaluate(double t, double[] y, double[] yp, double[] dy) {
		manager.FEX(t, y, yp, dy, residuals);
	}

	/**
	 * Derivatives dy at (t, y), with the algebraic variables yp solved first
	 */
	protected void derivatives(double t, double[] y, double[] yp, double[] dy, double rtol, double atol) {
		newton.solve(t, y, yp, dy, rtol, atol);
	}

	/**
	 * Number of equal steps, of at most maxStep each, from t to tTo
	 */
	protected static int stepCount(double t, double tTo, double maxStep) {
		double span = tTo - t;
		if (!(span > 0))
			return 0;
		if (!(maxStep > 0) || Double.isInfinite(maxStep))
			return 1;
		return (int) Math.max(1, Math.ceil(span / maxStep - 1e-9));
	}
}
