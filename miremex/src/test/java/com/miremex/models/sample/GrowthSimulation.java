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

	/** Runs the model to its stop time and prints the population it computed. */
	public static void main(String[] args) throws InterruptedException {
		GrowthSimulation experiment = new GrowthSimulation();
		experiment.run();
		Engine engine = experiment.getEngine();
		while (engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR) {
			Thread.sleep(50);
		}
		Growth root = (Growth) engine.getRoot();
		System.out.println("time " + engine.time() + ": population " + root.population + " after " + root.censuses + " censuses");
	}
}
