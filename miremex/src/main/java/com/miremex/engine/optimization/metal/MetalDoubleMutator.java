/*
 * A jMetal mutation operator for real-valued solutions. Each variable is picked with the set
 * probability and moved by polynomial mutation over its bounds, widened by 1% of the range on each
 * side. The result is then clamped back into the original bounds by the repair step. The widening
 * lets a value near a bound overshoot and land exactly on that bound after repair.
 */
package com.miremex.engine.optimization.metal;

import java.io.Serializable;

import org.uma.jmetal.operator.mutation.MutationOperator;
import org.uma.jmetal.solution.doublesolution.DoubleSolution;
import org.uma.jmetal.solution.util.repairsolution.RepairDoubleSolution;
import org.uma.jmetal.solution.util.repairsolution.impl.RepairDoubleSolutionWithBoundValue;
import org.uma.jmetal.util.bounds.Bounds;
import org.uma.jmetal.util.pseudorandom.JMetalRandom;
import org.uma.jmetal.util.pseudorandom.RandomGenerator;

public class MetalDoubleMutator implements MutationOperator<DoubleSolution> {

    private static final double MARGIN_RATIO = 0.01;
    private static final double DEFAULT_DISTRIBUTION_INDEX = 20.0;
    private double mutationProbability;
    private double distributionIndex;
    private final RepairDoubleSolution repair = new RepairDoubleSolutionWithBoundValue();
    /**
     * Draws uniform values from jMetal's shared random instance; the intersection cast makes the
     * lambda serializable.
     */
    private final RandomGenerator<Double> randomGenerator = (RandomGenerator<Double> & Serializable) () -> JMetalRandom.getInstance().nextDouble();

    public MetalDoubleMutator(int length) {
        // Mutates one variable per solution on average; with 4 variables, each is picked with
        // probability 0.25.
        this(1.0 / length, DEFAULT_DISTRIBUTION_INDEX);
    }

    public MetalDoubleMutator(double probability, double distributionIndex) {
        this.mutationProbability = probability;
        this.distributionIndex = distributionIndex;
    }

    @Override
    public DoubleSolution execute(DoubleSolution solution) {
        for (int i = 0; i < solution.variables().size(); i++) {
            if (randomGenerator.getRandomValue() <= mutationProbability) {
                double x = solution.variables().get(i);
                Bounds<Double> bounds = solution.getBounds(i);
                double lower = bounds.getLowerBound();
                double upper = bounds.getUpperBound();
                // extend bounds by a small margin before mutating
                double marginL = (upper - lower) * MARGIN_RATIO;

                double x2 = polynomialMutate(x, lower - marginL, upper + marginL, randomGenerator, distributionIndex);

                double y = repair.repairSolutionVariableValue(x2, lower, upper);
                solution.variables().set(i, y);
            }
        }
        return solution;
    }

    public double getMutationProbability() {
        return mutationProbability;
    }

    static double polynomialMutate(double y, double yl, double yu, RandomGenerator<Double> randomGenerator, double distributionIndex) {
        double rnd;
        double delta1;
        double delta2;
        double mutPow;
        double deltaq;

        double y2;
        double val;
        double xy;

        double result;
        // A zero-width range leaves no room to move, and the divisions below would divide by zero.
        if (yl == yu) {
            result = yl;
        } else {
            // These give the position of y as fractions of the range measured from each end, and
            // they sum to 1.
            delta1 = (y - yl) / (yu - yl);
            delta2 = (yu - y) / (yu - yl);

            rnd = randomGenerator.getRandomValue();
            mutPow = 1.0 / (distributionIndex + 1.0);
            // For y inside the range, half the draws give deltaq <= 0 (toward yl) and half give
            // deltaq >= 0 (toward yu); a larger distributionIndex keeps deltaq nearer 0, so steps
            // are smaller.
            if (rnd <= 0.5) {
                xy = 1.0 - delta1;
                val = 2.0 * rnd + (1.0 - 2.0 * rnd) * (Math.pow(xy, distributionIndex + 1.0));
                deltaq = Math.pow(val, mutPow) - 1.0;
            } else {
                xy = 1.0 - delta2;
                val = 2.0 * (1.0 - rnd) + 2.0 * (rnd - 0.5) * (Math.pow(xy, distributionIndex + 1.0));
                deltaq = 1.0 - (Math.pow(val, mutPow));
            }

            // deltaq is at least -delta1 and at most delta2, so y2 stays within yl..yu for y
            // inside it.
            y2 = y + deltaq * (yu - yl);

            result = y2;
        }

        return result;
    }
}
