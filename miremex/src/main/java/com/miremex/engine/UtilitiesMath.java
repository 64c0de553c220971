/*
 * Static numeric helpers: rounding, clamping, division with a fallback for non-finite quotients, a
 * Lanczos log-gamma, and a root-mean-square distance between two piecewise linear curves. Both
 * difference overloads first validate their inputs with checkSorted, and with checkLinear for a
 * table function. They then cut both curves to their shared x range and sweep the merged
 * breakpoints from left to right, integrating the squared gap segment by segment with the private
 * interpolate helper. Degenerate input, such as an empty curve or no overlap, yields 0 rather than
 * an error.
 */
package com.miremex.engine;

import com.miremex.engine.analysis.BasicDataSet;
import com.miremex.engine.internal.EngineTexts;

public interface UtilitiesMath {
    public static final double infinity = Double.POSITIVE_INFINITY;

    public static double sqr(double x) {
        return x * x;
    }

    public static boolean isFinite(double d) {
        // NaN fails both comparisons, so it counts as not finite, as do both infinities.
        return Double.NEGATIVE_INFINITY < d && d < Double.POSITIVE_INFINITY;
    }

    public static int roundToInt(double x) {
        // Halves round upward, toward positive infinity: 2.5 gives 3 and -2.5 gives -2. The int
        // cast saturates for values beyond the int range.
        return (int) Math.floor(x + 0.5);
    }

    public static double roundToDecimal(double d, int decimalPlaces) {
        double powerTen;
        // When the offset index falls outside MathConstants.POWERS_OF_TEN, the power is computed with Math.pow. For
        // example, with a power of 100, 3.14159 becomes floor(314.659) / 100 = 3.14.
        int idx = 10 + decimalPlaces;
        if (idx < 0 || idx >= MathConstants.POWERS_OF_TEN.length) {
            powerTen = Math.pow(10.0, decimalPlaces);
        } else {
            powerTen = MathConstants.POWERS_OF_TEN[idx];
        }
        return Math.floor(d * powerTen + 0.5) / powerTen;
    }

    public static double zidz(double numerator, double denominator) {
        // A quotient that is NaN (0/0) or infinite (a nonzero value over 0, or overflow) is
        // replaced by 0; any finite quotient is returned as is.
        double result = numerator / denominator;
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            return 0.0;
        }
        return result;
    }

    public static double xidz(double numerator, double denominator, double x) {
        // Same as zidz, except that a NaN or infinite quotient falls back to the caller's x.
        double result = numerator / denominator;
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            return x;
        }
        return result;
    }

    public static double limitMin(double d, double min) {
        // A NaN d fails the comparison and comes back unchanged.
        return d < min ? min : d;
    }

    public static int limitMin(int i, int min) {
        return i < min ? min : i;
    }

    public static double limitMax(double d, double max) {
        // A NaN d fails the comparison, so max is returned.
        return d < max ? d : max;
    }

    public static int limitMax(int i, int max) {
        return i < max ? i : max;
    }

    public static double limit(double min, double d, double max) {
        // A NaN d fails both comparisons and passes through unchanged.
        return d < min ? min : d > max ? max : d;
    }

    public static int limit(int min, int i, int max) {
        return i < min ? min : i > max ? max : i;
    }

    public static double gammaLog(double x) {
        // Only positive x is accepted; zero, negatives and NaN give NaN.
        if (Double.isNaN(x) || x <= 0.0) {
            return Double.NaN;
        }
        double g = 4.7421875;
        double s = 0.0;
        // Lanczos series: coefficient i over (x + i) is summed from the highest index down to 1,
        // then coefficient 0 is added on its own; g is the shift used together with this
        // coefficient table.
        for (int i = MathConstants.LANCZOS_COEFFICIENTS.length - 1; i > 0; i--) {
            s += MathConstants.LANCZOS_COEFFICIENTS[i] / (x + (double) i);
        }
        double xx = s + MathConstants.LANCZOS_COEFFICIENTS[0];
        double tmp = (x + g) + 0.5;
        // Combines (x + 0.5)·ln(x + g + 0.5) − (x + g + 0.5), the HALF_LOG_TWO_PI term and
        // ln(series / x) into ln Γ(x).
        double lg = ((x + 0.5) * Math.log(tmp) - tmp) + MathConstants.HALF_LOG_TWO_PI + Math.log(xx / x);
        return lg;
    }

    public static double quantum(double d, double q) {
        // Truncates d toward zero to a multiple of q: d = 7.3 and q = 2 give 2·3 = 6, and d = -7.3
        // gives -6. A q of zero or less returns d unchanged.
        return q > 0.0 ? q * ((int) (d / q)) : d;
    }

    // Root-mean-square difference of the two piecewise linear curves over their common x range
    public static double difference(BasicDataSet ds, TableFunction tf) {
        // The checks run before anything else, so an unsorted data set or a non-linear table
        // function throws even when the result would have been 0.
        checkSorted(ds);
        checkLinear(tf);
        if (ds.size() == 0) {
            return 0.0;
        }
        double[] tf_args = tf.getArguments();
        if (tf_args.length == 0) {
            return 0.0;
        }
        int n = ds.size();
        // u is the later of the two starts and v the earlier of the two ends. With ds on [0, 10]
        // and tf on [2, 8], u = 2 and v = 8.
        double u = Math.max(ds.getX(0), tf_args[0]);
        double v = Math.min(ds.getX(n - 1), tf_args[tf_args.length - 1]);
        if (u >= v) {
            return 0.0;
        }
        double[] tf_values = tf.getValues();
        double prev_sample = Double.NaN;
        double prev_func = Double.NaN;
        double prev_x;
        // Aligns both curves at the later start: the curve that begins there supplies its first
        // value, and the other curve is interpolated at that x between its bracketing points.
        if (ds.getX(0) > tf_args[0]) {
            prev_x = ds.getX(0);
            prev_sample = ds.getY(0);
            for (int i = 1; i < tf_args.length; i++) {
                if (tf_args[i] >= prev_x) {
                    prev_func = interpolate(prev_x, tf_args[i - 1], tf_values[i - 1], tf_args[i], tf_values[i]);
                    break;
                }
            }
        } else if (tf_args[0] > ds.getX(0)) {
            prev_x = tf_args[0];
            prev_func = tf_values[0];
            for (int i2 = 1; i2 < n; i2++) {
                if (ds.getX(i2) >= prev_x) {
                    prev_sample = interpolate(prev_x, ds.getX(i2 - 1), ds.getY(i2 - 1), ds.getX(i2), ds.getY(i2));
                    break;
                }
            }
        } else {
            prev_x = tf_args[0];
            prev_sample = ds.getY(0);
            prev_func = tf_values[0];
        }
        // A value still NaN means no point of the other curve reached prev_x, and the method
        // returns 0.
        if (Double.isNaN(prev_func) || Double.isNaN(prev_sample)) {
            return 0.0;
        }
        int i3 = 0;
        int j = 0;
        double sum = 0.0;
        // prev_x and the two curve values there form the sweep state, and i3 and j point at each
        // curve's next candidate breakpoint. Points at or behind prev_x are skipped; otherwise the
        // nearer breakpoint closes the segment and the other curve is interpolated at it. Each
        // candidate lies within its own curve's range, so next_x never passes v.
        while (i3 < n && j < tf_args.length && prev_x < v) {
            double x1 = ds.getX(i3);
            double x2 = tf_args[j];
            if (x1 <= prev_x) {
                i3++;
            } else if (x2 <= prev_x) {
                j++;
            } else {
                double next_x = 0.0;
                double u2 = 0.0;
                double v2 = 0.0;
                if (x1 < x2) {
                    next_x = x1;
                    u2 = ds.getY(i3);
                    v2 = interpolate(x1, prev_x, prev_func, x2, tf_values[j]);
                    i3++;
                } else if (x2 < x1) {
                    next_x = x2;
                    v2 = tf_values[j];
                    u2 = interpolate(x2, prev_x, prev_sample, x1, ds.getY(i3));
                    j++;
                } else {
                    next_x = x1;
                    u2 = ds.getY(i3);
                    v2 = tf_values[j];
                    i3++;
                    j++;
                }
                // On a segment where the gap runs linearly from a to b, the integral of its square
                // is (a² + ab + b²)·Δx / 3. For a = 1, b = 3 and Δx = 2 this adds (1 + 3 + 9)·2 /
                // 3 = 26/3.
                double a = prev_func - prev_sample;
                double b = v2 - u2;
                double val = (a * (a + b) + sqr(b)) * (next_x - prev_x);
                sum += val / 3.0;
                prev_x = next_x;
                prev_sample = u2;
                prev_func = v2;
            }
        }
        // Dividing by the overlap width turns the integral into a mean square, so the square root
        // is in y units.
        return Math.sqrt(sum / (v - u));
    }

    // Root-mean-square difference of the two piecewise linear curves over their common x range
    public static double difference(BasicDataSet ds1, BasicDataSet ds2) {
        // Same sweep as the table-function overload, with the second data set's points in place of
        // the table's arguments and values.
        checkSorted(ds1);
        checkSorted(ds2);
        if (ds1.size() == 0) {
            return 0.0;
        }
        if (ds2.size() == 0) {
            return 0.0;
        }
        int n1 = ds1.size();
        int n2 = ds2.size();
        double u = Math.max(ds1.getX(0), ds2.getX(0));
        double v = Math.min(ds1.getX(n1 - 1), ds2.getX(n2 - 1));
        if (u >= v) {
            return 0.0;
        }
        double prev_sample1 = Double.NaN;
        double prev_sample2 = Double.NaN;
        double prev_x;
        if (ds1.getX(0) > ds2.getX(0)) {
            prev_x = ds1.getX(0);
            prev_sample1 = ds1.getY(0);
            for (int i = 1; i < n2; i++) {
                if (ds2.getX(i) >= prev_x) {
                    prev_sample2 = interpolate(prev_x, ds2.getX(i - 1), ds2.getY(i - 1), ds2.getX(i), ds2.getY(i));
                    break;
                }
            }
        } else if (ds2.getX(0) > ds1.getX(0)) {
            prev_x = ds2.getX(0);
            prev_sample2 = ds2.getY(0);
            for (int i2 = 1; i2 < n1; i2++) {
                if (ds1.getX(i2) >= prev_x) {
                    prev_sample1 = interpolate(prev_x, ds1.getX(i2 - 1), ds1.getY(i2 - 1), ds1.getX(i2), ds1.getY(i2));
                    break;
                }
            }
        } else {
            prev_x = ds1.getX(0);
            prev_sample1 = ds1.getY(0);
            prev_sample2 = ds2.getY(0);
        }
        if (Double.isNaN(prev_sample2) || Double.isNaN(prev_sample1)) {
            return 0.0;
        }
        int i3 = 0;
        int j = 0;
        double sum = 0.0;
        while (i3 < n1 && j < n2 && prev_x < v) {
            double x1 = ds1.getX(i3);
            double x2 = ds2.getX(j);
            if (x1 <= prev_x) {
                i3++;
            } else if (x2 <= prev_x) {
                j++;
            } else {
                double u2 = 0.0;
                double s1 = 0.0;
                double s2 = 0.0;
                if (x1 < x2) {
                    u2 = x1;
                    s1 = ds1.getY(i3);
                    s2 = interpolate(x1, prev_x, prev_sample2, x2, ds2.getY(j));
                    i3++;
                } else if (x2 < x1) {
                    u2 = x2;
                    s2 = ds2.getY(j);
                    s1 = interpolate(x2, prev_x, prev_sample1, x1, ds1.getY(i3));
                    j++;
                } else {
                    u2 = x1;
                    s1 = ds1.getY(i3);
                    s2 = ds2.getY(j);
                    i3++;
                    j++;
                }
                double a = prev_sample2 - prev_sample1;
                double b = s2 - s1;
                double val = (a * (a + b) + sqr(b)) * (u2 - prev_x);
                sum += val / 3.0;
                prev_x = u2;
                prev_sample1 = s1;
                prev_sample2 = s2;
            }
        }
        return Math.sqrt(sum / (v - u));
    }

    /**
     * Requires strictly increasing x, so an equal neighbour also throws; this keeps the
     * interpolate calls here away from zero-width intervals.
     */
    private static void checkSorted(BasicDataSet ds) {
        if (ds.size() == 0) {
            return;
        }
        double prev = ds.getX(0);
        int n = ds.size();
        for (int i = 1; i < n; i++) {
            double x = ds.getX(i);
            if (x <= prev) {
                throw new RuntimeException(EngineTexts.X_VALUES_NOT_INCREASING);
            }
            prev = x;
        }
    }

    private static void checkLinear(TableFunction tf) {
        // Only linear tables qualify, because the segment formula assumes each curve is straight
        // between breakpoints.
        if (tf.getInterpolationType() != TableFunction.INTERPOLATION_LINEAR) {
            throw new RuntimeException(EngineTexts.LINEAR_INTERPOLATION_NEEDED);
        }
    }

    public static double atan2fast(double y, double x) {
        // Both arguments are narrowed to float before FastAngle.atan2 runs.
        return FastAngle.atan2((float) y, (float) x);
    }

    private static double interpolate(double t, double t1, double v1, double t2, double v2) {
        // Value at t on the straight line through (t1, v1) and (t2, v2). t need not lie between t1
        // and t2, but t1 must differ from t2.
        return v1 + (((v2 - v1) * (t - t1)) / (t2 - t1));
    }
}
