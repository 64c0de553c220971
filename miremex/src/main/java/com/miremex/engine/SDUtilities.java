/*
 * Provides static lookups over a TableFunction's argument and value arrays: area under the curve,
 * linear extrapolation, slope, step-wise backward and forward reads, and inversion. Each public
 * method calls validateLinear, so only tables with linear interpolation and nearest-value
 * out-of-range handling are accepted. An empty table yields NaN, except in the area method when a
 * >= b, which returns 0 before any check.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

public class SDUtilities {
    /**
     * Throws, so no instance is ever made, even through reflection.
     */
    private SDUtilities() {
        throw new UnsupportedOperationException();
    }

    /**
     * Outside the point range the curve is held flat at the nearest end value, so those pieces add
     * width times ys[0] or the last value. Inside the range each segment adds a trapezoid clipped
     * to [a, b].
     */
    public static double getTableFunctionArea(TableFunction tableFunction, double a, double b) {
        if (a >= b) return 0;
        validateLinear(tableFunction);
        double[] xs = tableFunction.getArguments();
        int pointsCount = xs.length;
        if (pointsCount == 0) return Double.NaN;
        double[] ys = tableFunction.getValues();

        int segmentA = tableFunction.indexOf(a);
        int segmentB = tableFunction.indexOf(b);

        // When indexOf places a at the last point, the whole interval lies on the flat tail.
        if (segmentA == pointsCount - 1) {
            return (b - a) * ys[segmentA];
        }

        double result = 0;
        if (b <= xs[0]) {
            return (b - a) * ys[0];
        }
        // The tail past the last point is added here, and segmentB steps back so the loop never
        // reads xs[i + 1] beyond the end.
        if (segmentB == pointsCount - 1) {
            result += (b - xs[segmentB]) * ys[segmentB];
            --segmentB;
        }
        if (segmentA == 0 && a < xs[0]) {
            result += (xs[segmentA] - a) * ys[segmentA];
        }
        for (int i = segmentA; i <= segmentB; i++) {
            double x0 = xs[i];
            double y0 = ys[i];
            double x1 = xs[i + 1];
            double y1 = ys[i + 1];
            // Clipping trace: xs {0,10}, ys {0,10}, a=2, b=4, with indexOf giving 0 for both,
            // makes x0=2,y0=2 then x1=4,y1=4, so the area is 2*(4+2)/2=6.
            if (a > x0) {
                y0 = y0 + (y1 - y0) * (a - x0) / (x1 - x0);
                x0 = a;
            }
            if (b < x1) {
                y1 = y0 + (y1 - y0) * (b - x0) / (x1 - x0);
                x1 = b;
            }
            result += (x1 - x0) * (y1 + y0) / 2;
        }
        return result;
    }

    // extrapolates (linearly) beyond domain edges
    public static double lookupExtrapolate(TableFunction tableFunction, double x) {
        // Beyond either edge the first or last segment's line is extended. For example, xs {0,10},
        // ys {0,20} and x=15 give 0+20*15/10=30.
        validateLinear(tableFunction);
        double[] xs = tableFunction.getArguments();
        double[] ys = tableFunction.getValues();
        int pointsCount = xs.length;
        int lastX = pointsCount - 1;

        if (pointsCount == 0) return Double.NaN;
        if (pointsCount == 1) return ys[0];

        if (x < xs[0]) {
            return ys[0] + (ys[1] - ys[0]) * (x - xs[0]) / (xs[1] - xs[0]);
        } else if (x > xs[lastX]) {
            return ys[lastX - 1] + (ys[lastX] - ys[lastX - 1]) * (x - xs[lastX - 1]) / (xs[lastX] - xs[lastX - 1]);
        } else {
            return tableFunction.get(x);
        }
    }

    // if side < 0 and x is not strictly inside the domain range, return NaN
    // otherwise if side == 0 and x is out of domain range, return zero
    public static double lookupSlope(TableFunction tableFunction, double x, double side) {
        validateLinear(tableFunction);
        double[] xs = tableFunction.getArguments();
        double[] ys = tableFunction.getValues();

        if (xs.length == 0) return Double.NaN;
        if (side < 0) {
            if (x <= xs[0] || x >= xs[xs.length - 1])
                return Double.NaN;
        } else if (side == 0) {
            if (x < xs[0] || x > xs[xs.length - 1]) {
                return 0.0;
            }
        }
        // A single point has no segment, so its slope is 0 whenever the side checks let x through.
        if (xs.length == 1) return 0;

        int i = tableFunction.indexOf(x);
        // x at or past the last point uses the final segment, keeping i + 1 in range.
        if (i == xs.length - 1) {
            i--;
        }

        double result = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]);
        // At an end point with side 0, the slope is halved, averaging it with the zero slope
        // outside the range.
        if (side == 0 && (x == xs[xs.length - 1] || x == xs[0])) {
            return result / 2.0;
        }
        // On an interior point the left and right slopes are averaged. For example, xs {0,1,2}, ys
        // {0,1,3}, x=1 and indexOf giving 1 yield (2+1)/2=1.5.
        if (x == xs[i] && i > 0) {
            result += (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            return result / 2.0;
        }
        return result;
    }

    public static double lookupBackward(TableFunction tableFunction, double x) {
        // Reads the value at the point indexOf gives for x, so the left point's value holds
        // between points; below the first point it is ys[0].
        validateLinear(tableFunction);
        double[] xs = tableFunction.getArguments();
        double[] ys = tableFunction.getValues();

        if (xs.length == 0) return Double.NaN;
        if (x < xs[0]) return ys[0];
        return ys[tableFunction.indexOf(x)];
    }

    public static double lookupForward(TableFunction tableFunction, double x) {
        // Between points the next point's value is returned. An exact match or a position past the
        // last point gives that point's own value, and anything below the range gives ys[0].
        validateLinear(tableFunction);
        double[] xs = tableFunction.getArguments();
        double[] ys = tableFunction.getValues();

        if (xs.length == 0) return Double.NaN;
        if (x < xs[0]) return ys[0];
        int i = tableFunction.indexOf(x);
        if (i == xs.length - 1 || xs[i] == x) return ys[i];
        return ys[i + 1];
    }

    public static double lookupInvert(TableFunction tableFunction, double y) {
        validateLinear(tableFunction);
        double[] xs = tableFunction.getArguments();
        double[] ys = tableFunction.getValues();

        if (xs.length == 0) return Double.NaN;

        if (xs.length == 1) {
            return y == ys[0] ? xs[0] : Double.NaN;
        }

        int lastSegment = xs.length - 2;
        // Segments are scanned from the left, so in a table that is not monotonic the match with
        // the smallest index wins. A flat segment returns its left x. For example, xs {0,10}, ys
        // {5,15} and y=10 give 5.
        for (int i = 0; i <= lastSegment; i++) {
            if (ys[i + 1] >= ys[i] ? y >= ys[i] && y <= ys[i + 1]
                    : y <= ys[i] && y >= ys[i + 1]) {
                double result = xs[i];
                if (ys[i] != ys[i + 1]) {
                    result += (xs[i + 1] - xs[i]) * (y - ys[i]) / (ys[i + 1] - ys[i]);
                }
                return result;
            }
        }
        // no segment contains y
        return Double.NaN;
    }

    private static void validateLinear(TableFunction tableFunction) {
        if (tableFunction.getInterpolationType() != TableFunction.INTERPOLATION_LINEAR) {
            throw new IllegalArgumentException(ErrorMessages.tableFunctionNotLinear);
        }
        if (tableFunction.getOutOfRangeAction() != TableFunction.OUTOFRANGE_NEAREST) {
            throw new IllegalArgumentException(ErrorMessages.tableFunctionNotNearest);
        }
    }
}
