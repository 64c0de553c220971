package com.miremex.libraries.fluid;

import java.io.Serializable;

/**
 * Counts of the flow-rate solver of one group of connected fluid blocks: how many solves ran and
 * how many constraints they had before and after simplification.
 */
class FluidSolverStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int blockCount;
	private long solves;
	private long constraints;
	private long simplifiedConstraints;
	private int maxConstraints;

	FluidSolverStatistics(int blockCount) {
		this.blockCount = blockCount;
	}

	/** Called once a solve, with the number of constraints of the network. */
	void recordConstraintCount(int count) {
		solves++;
		constraints += count;
		maxConstraints = Math.max(maxConstraints, count);
	}

	/** Called once a solve, with the number of constraints left after simplification. */
	void recordSimplifiedConstraintCount(int count) {
		simplifiedConstraints += count;
	}

	@Override
	public String toString() {
		return "Blocks: " + blockCount + ", solves: " + solves + ", constraints per solve: "
				+ (solves == 0 ? 0 : (double) constraints / solves) + " (max " + maxConstraints + "), after simplification: "
				+ (solves == 0 ? 0 : (double) simplifiedConstraints / solves);
	}
}
