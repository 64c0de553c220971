package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.OptimizationEngine;
import com.miremex.engine.optimization.IContinuousVariable;

/**
 * A model whose one parameter x gives the value (x - 3)^2, and the optimization experiment that
 * minimizes it over x in [0, 10] with OptQuest, written as generated code writes it: the decision
 * variable is registered in the experiment's constructor, each run stops at time 1, the root takes
 * the variable's value for each iteration, and the objective is set after each simulation run.
 */
public class Parabola extends Agent {

	public double x;

	public Parabola(Engine engine) {
		super(engine, null, (AgentList<?>) null);
	}

	public static class Optimization extends ExperimentOptimization<Parabola> {

		private final IContinuousVariable x;

		public Optimization() {
			x = createContinuousVariable_xjal();
			setParameterVariable(x, "x", "0", "10");
			addParameterVariable(x);
			setObjectiveMinimize();
			setMaximumIterations(300);
		}

		@Override
		public void setupEngine(Engine engine) {
			super.setupEngine(engine);
			engine.setStopTime(1);
		}

		@Override
		public Parabola createRoot(Engine engine) {
			return new Parabola(engine);
		}

		@Override
		public void setupRootParameters(Parabola root, boolean restore) {
			root.x = getCurrentParamValue(x);
		}

		@Override
		public void onEngineFinished() {
			super.onEngineFinished();
			Parabola root = (Parabola) getEngine().getRoot();
			setCurrentObjectiveValue((root.x - 3) * (root.x - 3));
		}

		@Override
		public OptimizationEngine getOptimizationEngineType() {
			return OptimizationEngine.OPT_QUEST;
		}

		public double bestX() {
			return getBestParamValue(x);
		}
	}
}
