package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.SDIntegrationManager;

/**
 * A root agent written the way the code generator writes one: a parameter (the growth rate), a
 * stock that grows at that rate, and a cyclic event that counts the censuses and records the
 * stock.
 */
public class Growth extends Agent {

	// Parameters
	public double growthRate = 0.05;

	// Plain variables
	public int censuses;
	public double lastCensus = Double.NaN;

	// Stocks
	public double population = 1;

	// Events
	public EventTimeout census = new EventTimeout(this);

	private final SDIntegrationManager integrationManager = new SDIntegrationManager(1, 0, 0);

	public Growth(Engine engine, Agent owner, AgentList<? extends Growth> population) {
		super(engine, owner, population);
	}

	@Override
	public String getNameOf(EventTimeout e) {
		if (e == census) return "census";
		return super.getNameOf(e);
	}

	@Override
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		if (e == census) return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(e);
	}

	@Override
	public double getFirstOccurrenceTime(EventTimeout e) {
		if (e == census) return 1;
		return super.getFirstOccurrenceTime(e);
	}

	@Override
	public double evaluateTimeoutOf(EventTimeout e) {
		if (e == census) return 1;
		return super.evaluateTimeoutOf(e);
	}

	@Override
	public void executeActionOf(EventTimeout e) {
		if (e == census) {
			censuses++;
			lastCensus = population;
			return;
		}
		super.executeActionOf(e);
	}

	// System dynamics

	@Override
	public SDIntegrationManager getIntegrationManager_xjal() {
		return integrationManager;
	}

	@Override
	public int getDifferentialFlatEquationsCount_xjal() {
		return 1;
	}

	@Override
	public void getPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {
		restoreVars[ind] = population;
	}

	@Override
	public void putPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {
		population = restoreVars[ind];
	}

	@Override
	public void getRightPart_xjal(double[] diffVars, int p, double[] rightParts, int oldResDif) {
		diffVars[p] = growthRate * population;
	}

	@Override
	public void doCreate() {
		super.doCreate();
		getEngine().registerAgentWithEquations(this);
	}

	@Override
	public void doStart() {
		super.doStart();
		census.start();
	}
}
