// Stand-in for the OptQuest optimizer's objective whose value the caller sets on each evaluated solution
// (com.opttek.optquest, proprietary, served by no registry).
package com.opttek.optquest;

public class COptQuestUserControlledObjective {

	/** Confidence levels by their number: 1 = 80%, 2 = 90%, 3 = 95%, 4 = 98%, 5 = 99%, 6 = 99.9%. */
	private static final double[] CONFIDENCE = { 0.8, 0.9, 0.95, 0.98, 0.99, 0.999 };

	boolean minimize = true;
	/** 0 while no confidence is asked for */
	double confidence;
	double relativeError;

	public void SetMinimize() {
		minimize = true;
	}

	public void SetMaximize() {
		minimize = false;
	}

	/**
	 * Replications of a solution stop, between the minimum and maximum numbers, once the confidence
	 * interval of its mean objective is within relativeError of the mean. The callers always pass 1 as type.
	 */
	public void SetReplicationConfidence(int type, int confidenceLevel, double relativeError) throws COptQuestException {
		if (confidenceLevel < 1 || confidenceLevel > CONFIDENCE.length) {
			throw new COptQuestException(-1, "Invalid confidence level: " + confidenceLevel);
		}
		this.confidence = CONFIDENCE[confidenceLevel - 1];
		this.relativeError = relativeError;
	}
}
