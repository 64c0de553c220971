package com.miremex.models.sample;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;

/**
 * The simulation experiment of the growth model: the root with its parameter, the solver and the
 * stop time.
 */
public class GrowthSimulation extends ExperimentSimulation<Growth> {

	@Override
	public Growth createRoot(Engine engine) {
		return new Growth(engine, null, null);
	}

	@Override
	public void setupRootParameters(Growth root, boolean fromSnapshot) {
		root.growthRate = 0.1;
	}

	@Override
	public void setupEngine(Engine engine) {
		engine.setStopTime(10);
		engine.setSolverODE(Engine.SOLVER_ODE_RK4);
	}
}
