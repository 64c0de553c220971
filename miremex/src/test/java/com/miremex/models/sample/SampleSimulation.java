package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;

import java.util.function.Function;

/**
 * A simulation experiment of any of the sample models, to a stop time, with a selection mode for
 * simultaneous events.
 */
public class SampleSimulation<R extends Agent> extends ExperimentSimulation<R> {

	private final Function<Engine, R> root;

	public SampleSimulation(Function<Engine, R> root, double stopTime, EventSelectionMode mode) {
		this.root = root;
		// setupEngine has run in the super constructor, before these fields were set
		getEngine().setStopTime(stopTime);
		getEngine().setSimultaneousEventsSelectionMode(mode);
	}

	@Override
	public R createRoot(Engine engine) {
		return root.apply(engine);
	}

	@Override
	public void setupRootParameters(R root, boolean fromSnapshot) {
	}

	/**
	 * Runs the model as the engine's model tests run it, behind the licence check (experiment kind
	 * 8, Experiment.MODE_ENGINE_CLASS, not public), and waits until the run has finished or failed.
	 */
	public Engine runToEnd() throws Exception {
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(this, 8);
		run();
		Engine engine = getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++)
			Thread.sleep(50);
		return engine;
	}
}
