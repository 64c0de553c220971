/*
 * A post-constraint that takes only the less-or-equal and more-or-equal kinds. It stores its value
 * in the solution's constraints array as a signed distance from the bound. setCurrentMetalValue
 * writes an already transformed value as is, while the inherited setCurrentValue transforms first.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.miremex.engine.optimization.IPostConstraint;

import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public class MetalPostConstraint extends MetalConstraint implements IPostConstraint {

    /**
     * Stays false until setType is called, so the constraint acts as more-or-equal by default.
     */
    private boolean lessOrEqual;

    @Override
    public void setType(ConstraintTypeEnum type) {
        switch (type) {
            case LESS_OR_EQUAL -> lessOrEqual = true;
            case MORE_OR_EQUAL -> lessOrEqual = false;
            default -> throw new IllegalArgumentException("Unsupported requirement type");
        }
    }

    @Override
    public double getCurrentMetalValue(CompositeSolution solution) {
        int index = getInternalIndex();
        if (index >= solution.constraints().length) {
            throw new RuntimeException("Internal error: invalid constraint index");
        }
        return solution.constraints()[index];
    }
    public void setCurrentMetalValue(double value, CompositeSolution solution) {
        int index = getInternalIndex();
        if (index >= solution.constraints().length) {
            throw new RuntimeException("Internal error: invalid constraint index");
        }
        solution.constraints()[index] = value;
    }

    @Override
    double transformValue(double value) {
        // A met comparison gives a non-negative result: with bound 10 and less-or-equal, value 8
        // gives -1 * (8 - 10) = 2, and value 12 gives -2.
        return  (lessOrEqual ? -1 : 1) * (value - bound);
    }
}
