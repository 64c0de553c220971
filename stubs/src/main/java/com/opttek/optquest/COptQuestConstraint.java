// Stand-in for the OptQuest optimizer's linear constraint (com.opttek.optquest, proprietary, served by no registry):
// sum of coefficient * variable compared with the right-hand side; the optimizer evaluates no solution that breaks it.
package com.opttek.optquest;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class COptQuestConstraint {

	private final Map<COptQuestVariable, Double> coefficients = new LinkedHashMap<>();
	private double rhs;

	public void AddVariable(COptQuestVariable variable, double coefficient) throws COptQuestException {
		coefficients.merge(variable, coefficient, Double::sum);
	}

	public void SetRHS(double rhs) {
		this.rhs = rhs;
	}

	/** How far the solution's left-hand side lies on the wrong side of the right-hand side; 0 when it holds. */
	double violation(COptQuestSolution solution) {
		double lhs = 0;
		for (Map.Entry<COptQuestVariable, Double> e : coefficients.entrySet()) {
			lhs += e.getValue() * solution.GetVariableValue(e.getKey());
		}
		return violation(lhs, rhs);
	}

	abstract double violation(double lhs, double rhs);
}
