/*
 * The integer counterpart of the real-valued mutator. Each variable picked with the set
 * probability goes through the same polynomial mutation, over its bounds widened by half a unit on
 * each side. The result is rounded to a whole number and clamped back into the integer bounds.
 */
package com.miremex.engine.optimization.metal;

import java.io.Serializable;

import org.uma.jmetal.operator.mutation.MutationOperator;
import org.uma.jmetal.solution.integersolution.IntegerSolution;
import org.uma.jmetal.solution.util.repairsolution.RepairDoubleSolution;
import org.uma.jmetal.solution.util.repairsolution.impl.RepairDoubleSolutionWithBoundValue;
import org.uma.jmetal.util.bounds.Bounds;
import org.uma.jmetal.util.pseudorandom.JMetalRandom;
import org.uma.jmetal.util.pseudorandom.RandomGenerator;

public class MetalIntegerMutator implements MutationOperator<IntegerSolution> {

    private static final double ROUNDING_OFFSET = 0.5;
    private static final double DEFAULT_DISTRIBUTION_INDEX = 20.0;
    private double mutationProbability;
    private double distributionIndex;
    private final RepairDoubleSolution repair = new RepairDoubleSolutionWithBoundValue();
    private final RandomGenerator<Double> randomGenerator = (RandomGenerator<Double> & Serializable) () -> JMetalRandom.getInstance().nextDouble();

    public MetalIntegerMutator(int length) {
        // Picks each variable with probability 1 / length, for example 0.2 for 5 variables.
        this(1.0 / length, DEFAULT_DISTRIBUTION_INDEX);
    }

    public MetalIntegerMutator(double probability, double distributionIndex) {
        this.mutationProbability = probability;
        this.distributionIndex = distributionIndex;
    }

    @Override
    public IntegerSolution execute(IntegerSolution solution) {
        for (int i = 0; i < solution.variables().size(); i++) {
            if (randomGenerator.getRandomValue() <= mutationProbability) {
                double x = solution.variables().get(i);
                Bounds<Integer> bounds = solution.getBounds(i);
                double lower = bounds.getLowerBound();
                double upper = bounds.getUpperBound();
                // extend bounds by half a unit, then round the mutated value
                double extendedLower = lower - ROUNDING_OFFSET;
                double extendedUpper = upper + ROUNDING_OFFSET;

                double x2 = MetalDoubleMutator.polynomialMutate(x, extendedLower, extendedUpper, randomGenerator, distributionIndex);
                // Math.round rounds halves up, so -0.5 becomes 0 and 3.5 becomes 4, which the
                // repair below clamps to 3.
                x2 = Math.round(x2);

                double y = repair.repairSolutionVariableValue(x2, lower, upper);
                // The repaired value is whole and lies within the integer bounds, so the cast
                // loses nothing.
                solution.variables().set(i, (int) y);
            }
        }
        return solution;
    }

    public double getMutationProbability() {
        return mutationProbability;
    }
}
