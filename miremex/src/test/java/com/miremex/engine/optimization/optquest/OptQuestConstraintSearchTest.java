/*
 * Runs a 0/1 knapsack through the OptQuest engine: five binary variables a to e with item values
 * from VALUES, and an objective that the anonymous optimization's Evaluate fills in. The
 * constructor registers the variables in NAMES order, so index i of variables matches VALUES[i].
 * Each test adds one constraint built from model text by ConstraintProcessor, runs Optimize, and
 * reads the best solution through best().
 */
package com.miremex.engine.optimization.optquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestSolution;
import com.opttek.optquest.COptQuestStringConstraint;
import com.opttek.optquest.COptQuestUserControlledObjective;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A 0/1 knapsack over binary parameters, its constraints written as the model's text and translated by
 * ConstraintProcessor, searched to its known optimum.
 */
class OptQuestConstraintSearchTest {

	private static final String[] NAMES = { "a", "b", "c", "d", "e" };
	private static final double[] VALUES = { 10, 13, 7, 8, 5 };

	/**
	 * Kept in NAMES order, because Evaluate and best() both index it in step with VALUES.
	 */
	private final List<OptQuestVariable> variables = new ArrayList<>();
	/**
	 * Gives each variable its name for the text of a non-linear constraint, in the order the
	 * variables were added.
	 */
	private final Map<OptQuestVariable, String> names = new LinkedHashMap<>();
	private final COptQuestUserControlledObjective objective = new COptQuestUserControlledObjective();
	private final COptQuestOptimization optimization = new COptQuestOptimization() {
		@Override
		public void Evaluate(COptQuestSolution solution) {
			// Sums the values of the chosen items; choosing a, c and e gives 10 + 7 + 5 = 22.
			double value = 0;
			for (int i = 0; i < VALUES.length; i++) {
				value += VALUES[i] * solution.GetVariableValue(variables.get(i).getOQVariable());
			}
			solution.SetObjectiveValue(objective, value);
		}
	};

	OptQuestConstraintSearchTest() throws COptQuestException {
		for (String name : NAMES) {
			OptQuestBinaryVariable v = new OptQuestBinaryVariable();
			v.set(name);
			variables.add(v);
			names.put(v, v.getName());
			optimization.AddVariable(v.getOQVariable());
		}
		objective.SetMaximize();
		optimization.AddObjective(objective);
		// Five binaries allow only 2^5 = 32 combinations, so 100 iterations are enough to cover
		// them all.
		optimization.SetMaximumIterations(100);
	}

	private List<Object> best() {
		List<Object> best = new ArrayList<>();
		for (OptQuestVariable v : variables) {
			best.add(v.convertToObject(optimization.GetBestSolution().GetVariableValue(v.getOQVariable())));
		}
		return best;
	}

	@Test
	void linearConstraintWithConstantTermLimitsTheSearch() throws COptQuestException {
		// weights 5, 6, 3, 4, 2; the constant 1 moves to the bound, so the capacity is 10
		LinearConstraint linear = ConstraintProcessor.parseLinearConstraint(variables, "5*a + 6 * b + 3*c + d/0.25 + 2*e + 1",
				ConstraintTypeEnum.LESS_OR_EQUAL, 11);
		assertNotNull(linear);
		// The constant 1 is moved to the right side, giving 11 - 1 = 10, and d/0.25 reads as
		// weight 4.
		assertEquals(10, linear.getBound());
		OptQuestPreConstraint pre = new OptQuestPreConstraint();
		pre.setConstraint(ConstraintProcessor.prepareLinearConstraint(linear));
		optimization.AddConstraint((COptQuestConstraint) pre.getOQConstraint());

		optimization.Optimize();

		// Within capacity 10, a, c and e weigh 5 + 3 + 2 = 10 and are worth 22. The next best
		// choice, b and d, weighs 10 and is worth only 21.
		assertEquals(22, optimization.GetBestSolution().GetObjectiveValue());
		assertEquals(List.of(true, false, true, false, true), best());
		// Fewer than 32 completed iterations means candidates that break the constraint were never
		// evaluated.
		assertTrue(optimization.GetNumberofCompletedIterations() < 32, "no solution over the capacity is evaluated");
	}

	@Test
	void productOfVariablesGoesToTheTextConstraint() throws COptQuestException {
		String expression = "a*b + c*d";
		// A product of two variables is not linear, so parseLinearConstraint returns null and the
		// expression goes to the text constraint.
		assertNull(ConstraintProcessor.parseLinearConstraint(variables, expression, ConstraintTypeEnum.LESS_OR_EQUAL, 0));
		OptQuestPreConstraint pre = new OptQuestPreConstraint();
		pre.setConstraint(ConstraintProcessor.prepareNonLinearConstraint(names, expression, ConstraintTypeEnum.LESS_OR_EQUAL, 0));
		// Set before the constraint is added, because the constraint holds products of variables.
		optimization.SetRejectNonLinear(false);
		optimization.AddConstraint((COptQuestStringConstraint) pre.getOQConstraint());

		optimization.Optimize();

		// a*b + c*d <= 0 forbids taking both a and b, and both c and d. The best choice is b, d
		// and e: 13 + 8 + 5 = 26.
		assertEquals(26, optimization.GetBestSolution().GetObjectiveValue());
		assertEquals(List.of(false, true, false, true, true), best());
	}
}
