/*
 * Holds a library requirement that is assigned from outside; the getter returns null until
 * setOQRequirement has been called.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.IPostConstraint;
import com.opttek.optquest.COptQuestRequirement;

public class OptQuestPostConstraint implements IPostConstraint {

	private COptQuestRequirement requirement;

	public COptQuestRequirement getOQRequirement() {
		return requirement;
	}

	public void setOQRequirement(COptQuestRequirement req) {
		requirement = req;
	}							
}
