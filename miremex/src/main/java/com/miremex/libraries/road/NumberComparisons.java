package com.miremex.libraries.road;

/**
 * Comparisons of numbers with the road library's default precision.
 */
final class NumberComparisons {
    /** The comparator with the default precision, also handed to the traffic lights. */
    static final PrecisionComparator DEFAULT = new PrecisionComparator(1e-9);

    private NumberComparisons() {
    }

    static boolean greaterOrEqual(double a, double b) {
        return DEFAULT.greaterOrEqual(a, b);
    }
}
