// Stand-in for the OptQuest optimizer's binary variable (com.opttek.optquest, proprietary, served by no registry):
// takes the values 0 and 1.
package com.opttek.optquest;

public class COptQuestBinaryVariable extends COptQuestVariable {

	public COptQuestBinaryVariable() {
		stepSize = 1;
		lowerBound = 0;
		upperBound = 1;
	}
}
