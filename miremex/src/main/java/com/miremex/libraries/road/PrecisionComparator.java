package com.miremex.libraries.road;

import java.io.Serializable;

/**
 * Compares numbers with a tolerance: two values whose difference is within the precision, taken
 * relative to the larger magnitude once that exceeds 1, count as equal. The traffic light compares
 * its phase times with it, so that a remainder left by rounding does not start a phase of its own.
 */
public class PrecisionComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double precision;

    public PrecisionComparator(double precision) {
        this.precision = precision;
    }

    private double tolerance(double a, double b) {
        return precision * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
    }

    /** True if a is greater than b by more than the tolerance. */
    public boolean greater(double a, double b) {
        return a - b > tolerance(a, b);
    }

    /** True if a is greater than b or equal to it within the tolerance. */
    public boolean greaterOrEqual(double a, double b) {
        return b - a <= tolerance(a, b);
    }
}
