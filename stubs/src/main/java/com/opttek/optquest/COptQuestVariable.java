// Stand-in for the OptQuest optimizer's decision variable (com.opttek.optquest, proprietary, served by no registry):
// a named value between two bounds, on a grid of the step size when the step is positive.
package com.opttek.optquest;

public abstract class COptQuestVariable {

	private String name;
	double lowerBound;
	double upperBound;
	/** 0 for a continuous variable */
	double stepSize;

	public void SetName(String name) {
		this.name = name;
	}

	public String GetName() {
		return name;
	}

	public void SetLowerBound(double lowerBound) throws COptQuestException {
		this.lowerBound = lowerBound;
	}

	public void SetUpperBound(double upperBound) throws COptQuestException {
		this.upperBound = upperBound;
	}

	public double GetLowerBound() {
		return lowerBound;
	}

	public double GetUpperBound() {
		return upperBound;
	}

	public double GetStepSize() {
		return stepSize;
	}

	/** The nearest value within the bounds and, for a positive step, on the grid lowerBound + k * step. */
	double snap(double value) {
		double v = Math.max(lowerBound, Math.min(upperBound, value));
		if (stepSize > 0) {
			long steps = Math.round((v - lowerBound) / stepSize);
			v = lowerBound + steps * stepSize;
			if (v > upperBound) v -= stepSize;
		}
		return v;
	}
}
