// Stand-in for the OptQuest optimizer's linear constraint lhs == rhs (within a relative tolerance of 1e-9) (com.opttek.optquest, proprietary, served by no registry).
package com.opttek.optquest;

public class COptQuestEQConstraint extends COptQuestConstraint {

	@Override
	double violation(double lhs, double rhs) {
		return Math.abs(lhs - rhs) <= 1e-9 * Math.max(1, Math.abs(rhs)) ? 0 : Math.abs(lhs - rhs);
	}
}
