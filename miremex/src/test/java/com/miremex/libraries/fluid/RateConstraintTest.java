/*
 * Turns RateConstraint objects into an Apache Commons Math linear program and solves it with
 * SimplexSolver, maximizing the weighted sum of the free rates with all variables kept
 * non-negative. The helper numbers the free root rates before converting any constraint, because
 * toLinearConstraint needs each rate's variableIndex and the number of variables. The tests cover
 * a merge that splits a capped outflow in a proportion, two rates mapped onto one root, and a
 * deleted constraint.
 */
package com.miremex.libraries.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.libraries.fluid.RateConstraint.ConstraintType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.junit.jupiter.api.Test;

/**
 * The rate constraints of the fluid solver, turned into a linear program the way FluidBlock.solve
 * does: only the free root rates are variables of the program.
 */
class RateConstraintTest {

	/** Numbers the free root rates as FluidBlock.solve does and maximizes their weighted sum. */
	private static double[] solve(RateVariable[] rates, RateConstraint... constraints) {
		// A rate becomes a variable only when its value is negative (unset) and it is its own
		// root; unnumbered rates must keep a negative variableIndex, since the goal loop skips
		// only those.
		int free = 0;
		for (RateVariable rv : rates)
			if (rv.value() < 0.0 && rv.root() == rv)
				rv.variableIndex = free++;
		// Each variable's coefficient in the objective is its rate's weight.
		double[] goal = new double[free];
		for (RateVariable rv : rates)
			if (rv.variableIndex >= 0)
				goal[rv.variableIndex] = rv.weight;
		List<LinearConstraint> lp = new ArrayList<>();
		for (RateConstraint c : constraints)
			lp.add(c.toLinearConstraint(rates, free));
		// getPoint returns the solved values indexed by variableIndex.
		return new SimplexSolver().optimize(new OptimizationData[] { new LinearObjectiveFunction(goal, 0),
				new LinearConstraintSet(lp), GoalType.MAXIMIZE, new NonNegativeConstraint(true) }).getPoint();
	}

	private static RateVariable[] rates(int n) {
		RateVariable[] rates = new RateVariable[n];
		for (int i = 0; i < n; i++)
			rates[i] = new RateVariable(i);
		return rates;
	}

	@Test
	void aMergeSharesItsLimitedOutflowInTheGivenProportion() {
		// rate 0 is fixed by the network, so the free rates 1, 2, 3 are the variables 0, 1, 2
		RateVariable[] rates = rates(4);
		rates[0].setValue(4);
		// The constraints read r1 + r2 = r3, r3 at most 10, and r1 to r2 as 1 to 3; maximizing
		// drives r3 to 10, so r1 = 10 / 4 = 2.5 and r2 = 7.5.
		double[] x = solve(rates,
				new RateConstraint(ConstraintType.R1_PLUS_R2_EQ_R3, 1, 2, 3, 0, 0, 0),
				new RateConstraint(ConstraintType.R_LE_MAX, 3, 3, 3, 10, 0, 0),
				new RateConstraint(ConstraintType.R1_PROP_R2, 1, 2, 2, 0, 1, 3));
		assertEquals(2.5, x[rates[1].variableIndex], 1e-9);
		assertEquals(7.5, x[rates[2].variableIndex], 1e-9);
		assertEquals(10, x[rates[3].variableIndex], 1e-9);
	}

	@Test
	void ratesMappedOntoOneRootAreOneVariable() {
		RateVariable[] rates = rates(3);
		// rates[0] is mapped onto rates[1], so it is not its own root and gets no variable: only
		// rates 1 and 2 are numbered, two variables in all.
		rates[0].mapTo(rates[1]);
		rates[1].setUpperBound(6);
		// The cap for r1 is read through the mapped rates[0], which gives its root's bound of 6;
		// with r2 at most twice r1, the maximum is r1 = 6 and r2 = 12.
		double[] x = solve(rates,
				new RateConstraint(ConstraintType.R1_LEQ_R2_PROP, 2, 1, 1, 0, 1, 2),
				new RateConstraint(ConstraintType.R_LE_MAX, 1, 1, 1, rates[0].upperBound(), 0, 0));
		assertEquals(2, x.length);
		assertEquals(6, x[rates[1].variableIndex], 1e-9);
		assertEquals(12, x[rates[2].variableIndex], 1e-9);
		// Only the root is given the solved value.
		rates[1].setValue(x[rates[1].variableIndex]);
		assertEquals(6, rates[0].value(), 1e-9, "a mapped rate reads the value of its root");
		rates[0].reset();
		assertEquals(-1, rates[0].value(), "reset frees the rate and unmaps it");
	}

	@Test
	void aDeletedConstraintMustNotReachTheSolver() {
		RateVariable[] rates = rates(1);
		RateConstraint c = new RateConstraint(ConstraintType.R_EQ_0, 0, 0, 0, 0, 0, 0);
		// toLinearConstraint throws for a constraint marked deleted, so callers must leave deleted
		// constraints out of the program.
		c.deleted = true;
		assertThrows(RuntimeException.class, () -> c.toLinearConstraint(rates, 1));
	}
}
