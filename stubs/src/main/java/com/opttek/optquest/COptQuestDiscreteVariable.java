// Stand-in for the OptQuest optimizer's discrete variable (com.opttek.optquest, proprietary, served by no registry):
// takes the values lowerBound + k * step within the bounds.
package com.opttek.optquest;

public class COptQuestDiscreteVariable extends COptQuestVariable {

	public COptQuestDiscreteVariable() {
		stepSize = 1;
	}

	public void SetStepSize(double stepSize) throws COptQuestException {
		this.stepSize = stepSize;
	}
}
