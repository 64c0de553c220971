/*
 * A pre-constraint that supports all three comparison kinds. transformValue turns a measured value
 * into a signed distance from the bound, non-negative when the comparison holds, and the inherited
 * setCurrentValue stores it in the solution's constraints array.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.miremex.engine.optimization.IPreConstraint;

import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public class MetalPreConstraint extends MetalConstraint implements IPreConstraint {

    private ConstraintTypeEnum type;

    @Override
    public void setType(ConstraintTypeEnum type) {
        this.type = type;
    }


    @Override
    public double getCurrentMetalValue(CompositeSolution solution) {
        int index = getInternalIndex();
        if (index >= solution.constraints().length) {
            throw new RuntimeException("Internal error: invalid constraint index");
        }
        return solution.constraints()[index];
    }

    @Override
    double transformValue(double value) {
        var valueWithOffset = value - bound;
        // type must be set before a value is transformed; switching on a null type throws
        // NullPointerException.
        switch (type) {
            case MORE_OR_EQUAL -> {
                return valueWithOffset;
            }
            case LESS_OR_EQUAL -> {
                return -valueWithOffset;
            }
            case EQUALS -> {
                var absVal = Math.abs(valueWithOffset);
                // Equality counts as met within 1e-5 of the bound: with bound 10, value 10.000001
                // gives 0 and value 10.5 gives -0.5.
                return absVal > 1e-5 ? -absVal : 0;
            }
            default -> throw new IllegalArgumentException("Unsupported requirement type");
        }
    }
}
