package com.miremex.engine;

import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestSolution;

/**
 * An OptQuest optimization whose solutions are evaluated and monitored by the callbacks of a
 * custom experiment, with the engine the experiment handed in.
 */
final class OptimizationWithCallback extends COptQuestOptimization {

	private final Engine engine;
	private final OptimizationCallback callbacks;

	OptimizationWithCallback(Engine engine, OptimizationCallback callbacks) {
		this.engine = engine;
		this.callbacks = callbacks;
	}

	OptimizationWithCallback(Engine engine, OptimizationCallback callbacks, int code) {
		super(code);
		this.engine = engine;
		this.callbacks = callbacks;
	}

	@Override
	public void Evaluate(COptQuestSolution solution) throws COptQuestException {
		callbacks.evaluate(this, solution, engine);
	}

	@Override
	public void MonitorStatus(COptQuestSolution solution) throws COptQuestException {
		callbacks.monitorStatus(this, solution, engine);
	}
}
