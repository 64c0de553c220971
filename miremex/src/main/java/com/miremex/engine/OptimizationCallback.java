/*
 * Declares a callback for the OptQuest loop: subclasses must implement evaluate for a solution on
 * an engine, while monitorStatus does nothing unless overridden.
 */
package com.miremex.engine;

import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestSolution;

public abstract class OptimizationCallback  {

	public abstract void evaluate(COptQuestOptimization opt, COptQuestSolution solution, Engine ge);

	public void monitorStatus(COptQuestOptimization opt, COptQuestSolution solution, Engine ge) {
		/* Override if required */
	}
}
