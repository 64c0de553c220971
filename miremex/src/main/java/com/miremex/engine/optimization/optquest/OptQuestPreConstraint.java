/*
 * Holds a pre-constraint as either a linear library constraint or a string constraint, depending
 * on which setConstraint overload was called.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.IPreConstraint;
import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestStringConstraint;

public class OptQuestPreConstraint implements IPreConstraint {

	private COptQuestConstraint linearConstraint;
	private COptQuestStringConstraint stringConstraint;
	
	public void setConstraint(COptQuestConstraint constraint) {
		
		this.linearConstraint = constraint;
	}
	
	public void setConstraint(COptQuestStringConstraint stringConstraint) {
		
		this.stringConstraint = stringConstraint;
	}
	
	/**
	 * Returns the linear constraint if set, otherwise the string one, or null if neither is set;
	 * callers must check the runtime type.
	 */
	public Object getOQConstraint() {
		return linearConstraint != null ? linearConstraint : stringConstraint;
	}
}
