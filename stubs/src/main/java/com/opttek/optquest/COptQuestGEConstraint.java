// Stand-in for the OptQuest optimizer's linear constraint lhs >= rhs (com.opttek.optquest, proprietary, served by no registry).
package com.opttek.optquest;

public class COptQuestGEConstraint extends COptQuestConstraint {

	@Override
	double violation(double lhs, double rhs) {
		return Math.max(0, rhs - lhs);
	}
}
