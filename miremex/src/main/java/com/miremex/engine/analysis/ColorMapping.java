/*
 * Holds a titled color rule that is fixed at construction: a comparison operator and a threshold
 * that decide whether a value gets this color. matches runs the operator's predicate with the
 * tested value on the left and the stored threshold on the right.
 */
package com.miremex.engine.analysis;

import java.awt.Color;
import java.io.Serializable;

public class ColorMapping implements Serializable {
    private static final long serialVersionUID = 3076709311866950026L;

    private final String title;
    private final ColorMappingOperator comparisonOperator;
    private final double rightHandSide;
    private final Color color;

    public ColorMapping(String title, ColorMappingOperator comparisonOperator, double rightHandSide, Color color) {
        this.title = title;
        this.comparisonOperator = comparisonOperator;
        this.rightHandSide = rightHandSide;
        this.color = color;
    }

    /**
     * For example, with GREATER and a threshold of 5, matches(7) is true and matches(5) is false,
     * since 5 > 5 fails.
     */
    boolean matches(double matrixValue) {
        return comparisonOperator.predicate.test(matrixValue, rightHandSide);
    }

    public String getTitle() {
        return title;
    }

    public ColorMappingOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public double getRightHandSide() {
        return rightHandSide;
    }

    public Color getColor() {
        return color;
    }
}
