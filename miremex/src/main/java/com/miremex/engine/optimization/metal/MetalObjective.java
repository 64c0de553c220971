/*
 * A single objective kept in objectives()[0] of a jMetal composite solution in jMetal's minimizing
 * form. When maximizing, values are negated on the way in and again on the way out.
 */
package com.miremex.engine.optimization.metal;

import com.miremex.engine.optimization.IObjective;

import org.uma.jmetal.solution.compositesolution.CompositeSolution;

public class MetalObjective implements IObjective {

    private boolean minimize;

    public MetalObjective() {
        // Maximizing is the default until setMinimize is called.
        minimize = false;
    }

    @Override
    public void setMinimize() {
        minimize = true;
    }
    @Override
    public void setMaximize() {
        minimize = false;
    }

    public boolean isMinimize() {
        return minimize;
    }

    public double getCurrentPublicValue(CompositeSolution solution) {
        return applyDirection(MetalObjective.getCurrentMetalValue(solution));
    }

    public void setCurrentPublicValue(double value, CompositeSolution solution) {
        // Example: when maximizing, a public value of 7 is stored as -7, and getCurrentPublicValue
        // turns it back into 7.
        solution.objectives()[0] = applyDirection(value);
    }

    private double applyDirection(double val) {
        return minimize ? val : -val;
    }

    public static double getCurrentMetalValue(CompositeSolution solution) {
        return solution.objectives()[0];
    }
}
