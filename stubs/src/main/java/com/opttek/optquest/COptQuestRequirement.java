// Stand-in for the OptQuest optimizer's requirement (com.opttek.optquest, proprietary, served by no registry):
// a bound on an output that the caller sets on each evaluated solution; a solution outside it is infeasible.
package com.opttek.optquest;

public abstract class COptQuestRequirement {

	private double lowerBound = Double.NEGATIVE_INFINITY;
	private double upperBound = Double.POSITIVE_INFINITY;

	public void SetLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public void SetUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	/** How far the value lies outside the bounds; 0 inside them. */
	double violation(double value) {
		return value < lowerBound ? lowerBound - value : value > upperBound ? value - upperBound : 0;
	}
}
