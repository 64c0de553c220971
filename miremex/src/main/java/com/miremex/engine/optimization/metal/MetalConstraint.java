/*
 * Shared base for pre- and post-constraints, holding the bound and the slot this constraint owns
 * in a jMetal solution's constraints array. setCurrentValue passes a raw measured value through
 * the subclass's transformValue and stores the result in that slot.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.ConstraintTypeEnum;

import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public abstract class MetalConstraint {

    protected double bound;
    private int internalIndex;

    public double getBound() {
        return bound;
    }

    public void setBound(double bound) {
        this.bound = bound;
    }

    public abstract void setType(ConstraintTypeEnum type);

    public abstract double getCurrentMetalValue(CompositeSolution solution);

    public void setCurrentValue(double value, CompositeSolution solution) {
        int index = getInternalIndex();
        if (index >= solution.constraints().length) {
            throw new RuntimeException("Internal error: invalid constraint index");
        }
        solution.constraints()[index] = transformValue(value);
    }

    public int getInternalIndex() {
        return internalIndex;
    }

    public void setInternalIndex(int internalIndex) {
        this.internalIndex = internalIndex;
    }

    /**
     * Subclasses turn the raw value into a signed distance from bound according to their
     * comparison kind.
     */
    abstract double transformValue(double value);
}
