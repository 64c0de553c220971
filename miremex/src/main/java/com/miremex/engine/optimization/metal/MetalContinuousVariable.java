/*
 * A real-valued optimization parameter whose bounds are parsed from strings by set and checked by
 * isValid. Its current value is read from the nested solution at position 1 of a jMetal composite
 * solution, at this parameter's internal index.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.IContinuousVariable;

import org.uma.jmetal.solution.Solution;
import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public class MetalContinuousVariable extends MetalVariable implements IContinuousVariable {

    private static final int CONTINUOUS_SOLUTION_INDEX = 1;
    /**
     * These are boxed, so they stay null until set or setMin/setMax run; getLowerBound,
     * getUpperBound and isValid unbox them and throw NullPointerException before that.
     */
    private Double lowerBound;
    private Double upperBound;

    @Override
    public Object getCurrentValue(CompositeSolution solution) {
        int internalIndex = getInternalIndex();
        // continuous value
        int nestedSolutionIndex = getSolutionIndex();
        if (nestedSolutionIndex >= solution.variables().size()) {
            throw new RuntimeException("Internal error: invalid nested solution index");
        }
        if (internalIndex >= ((Solution)solution.variables().get(nestedSolutionIndex)).variables().size()) {
            throw new RuntimeException("Internal error: invalid internal variable index");
        }
        return ((Solution)solution.variables().get(nestedSolutionIndex)).variables().get(internalIndex);
    }

    public void setMin(String min) {
        // Double.valueOf throws NumberFormatException on non-numeric text, while "Infinity" parses
        // and is later rejected by isValid.
        this.lowerBound = Double.valueOf(min);
    }

    public void setMax(String max) {
        this.upperBound = Double.valueOf(max);
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public double getUpperBound() {
        return upperBound;
    }

    @Override
    public void set(String name, String min, String max) {
        setName(name);
        setMin(min);
        setMax(max);
    }

    @Override
    public boolean isValid() {
        // Requires finite bounds with a positive range; min 5 with max 5 fails, and so does any
        // NaN bound.
        return Double.isFinite(lowerBound) && Double.isFinite(upperBound) && lowerBound < upperBound;
    }

    @Override
    public int getSolutionIndex() {
        return CONTINUOUS_SOLUTION_INDEX;
    }
}
