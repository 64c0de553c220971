/*
 * Wraps a user-controlled library objective, exposing its direction and replication settings and
 * the underlying object for the optimizer.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.IObjective;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestUserControlledObjective;

public class OptQuestObjective implements IObjective {
  
	private COptQuestUserControlledObjective objective;
	
	public OptQuestObjective() {
		
		objective = new COptQuestUserControlledObjective();
	}
	
	public void setMinimize() {
		objective.SetMinimize();
	}

	public void setMaximize() {
		objective.SetMaximize();
	}
	
	/**
	 * A library error is rethrown unchecked, with its message built by OptQuestUtils.
	 */
	public void setReplicationConfidence(int dummy, int numReplications, double confidence)  {
		try {			
			objective.SetReplicationConfidence(1, numReplications, confidence);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}
		
	/**
	 * Returns the same instance that the setters above configure.
	 */
	public COptQuestUserControlledObjective getOptQuestObjective() {
	  return objective;
	}
	
}
