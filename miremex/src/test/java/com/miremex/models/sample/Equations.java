package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.SDIntegrationManager;

/**
 * A root agent with equations written the way the code generator writes them, in one of three
 * forms with known solutions: the stock p of dp/dt = 0.1 p from p(0) = 1 (differential only),
 * the x of x^3 + x - 10 = 0 (algebraic only, x = 2), or dp/dt = 0.1 x with 0 = x - p (both;
 * x = p = e^(0.1 t)).
 */
public class Equations extends Agent {

	public double p = 1;
	public double x;

	private final int odeCount;
	private final int naeCount;
	private final SDIntegrationManager integrationManager;

	public Equations(Engine engine, int odeCount, int naeCount) {
		super(engine, null, null);
		this.odeCount = odeCount;
		this.naeCount = naeCount;
		integrationManager = new SDIntegrationManager(odeCount, naeCount, 0);
	}

	@Override
	public SDIntegrationManager getIntegrationManager_xjal() {
		return integrationManager;
	}

	@Override
	public int getDifferentialFlatEquationsCount_xjal() {
		return odeCount;
	}

	@Override
	public int getRuntimeAlgebraicFlatEquationsCount_xjal() {
		return naeCount;
	}

	@Override
	public void getPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {
		if (odeCount > 0) restoreVars[ind] = p;
		if (naeCount > 0) diffVars[oldResDif] = x;
	}

	@Override
	public void putPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {
		if (odeCount > 0) p = restoreVars[ind];
		if (naeCount > 0) x = diffVars[oldResDif];
	}

	@Override
	public void getRightPart_xjal(double[] diffVars, int p, double[] rightParts, int oldResDif) {
		if (odeCount > 0) diffVars[p] = 0.1 * (naeCount > 0 ? x : this.p);
		if (naeCount > 0) rightParts[oldResDif] = odeCount > 0 ? x - this.p : x * x * x + x - 10;
	}

	@Override
	public void doCreate() {
		super.doCreate();
		getEngine().registerAgentWithEquations(this);
	}
}
