package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;
import com.miremex.engine.internal.u.PolynomialApproximation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * MireMex "Table function" parameter. <br>
<br>Table function parameters allow modelers to define a set of discrete values for a parameter that
depends on some input characteristic.
 * <br><br>
 * Method {@link #get(double)} serves as function-object contained in table function parameter, value of
 * which is returned by table function parameter execution logic.
 * <p>Method {@link #getNextArgument(double)} helps an engine to handle time events appropriately.
 */
public class TableFunction implements Serializable {
    /**
     * Fixed so that serialized instances stay readable; changing it makes previously saved objects
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1850888821115257512L;

    /**
     * No interpolation type, parameter can contain only specified discrete values. If the parameter is called with
     * the argument value that is not in the list of available arguments, the runtime error will be thrown.
     */
    public static final InterpolationType INTERPOLATION_NONE = InterpolationType.INTERPOLATION_NONE;
    /**
     * Returns the value at the nearest argument at or below the input, found with indexOf.
     */
    public static final InterpolationType INTERPOLATION_STEP = InterpolationType.INTERPOLATION_STEP;
    /**
     * Specifies that the parameter uses linear interpolation.
     */
    public static final InterpolationType INTERPOLATION_LINEAR = InterpolationType.INTERPOLATION_LINEAR;
    /**
     * Specifies that the parameter uses spline interpolation. Spline interpolation produces a smooth curve
     * passing through the points defined in the parameter.
     */
    public static final InterpolationType INTERPOLATION_SPLINE = InterpolationType.INTERPOLATION_SPLINE;
    /** 
     * Specifies that the parameter uses an approximation.
     * 
     * @see #setApproximationOrder(int)
     */
    public static final InterpolationType INTERPOLATION_APPROXIMATION = InterpolationType.INTERPOLATION_APPROXIMATION;
    
    
    
    /**
     * Specifies that a runtime error should occur if the argument is out of range.
     */
    public static final OutOfRangeAction OUTOFRANGE_ERROR = OutOfRangeAction.OUTOFRANGE_ERROR;
    /**
     * Specifies that for an out-of-range argument the value at the nearest range boundary is returned.
     */
    public static final OutOfRangeAction OUTOFRANGE_NEAREST = OutOfRangeAction.OUTOFRANGE_NEAREST;
    /**
     * Specifies that a user-defined value will be returned if an out-of-range parameter value is requested.
     */
    public static final OutOfRangeAction OUTOFRANGE_CUSTOM = OutOfRangeAction.OUTOFRANGE_CUSTOM;
    /**
     * Specifies that the parameter repeats itself every time the input value is out of its range.
     * For example, the value at x = -3 is the same as at x = 7 if the parameter is defined at points from x = 2,
     * to x = 12. Please note that in order to compute the new value when the argument is out of range,
     * the function argument is limited by the range boundaries.
     */
    public static final OutOfRangeAction OUTOFRANGE_REPEAT = OutOfRangeAction.OUTOFRANGE_REPEAT;
    /**
     * Specifies that the table function will use the selected interpolation method,
     * even if input value is out of specified range.
     */
    public static final OutOfRangeAction OUTOFRANGE_EXTRAPOLATE = OutOfRangeAction.OUTOFRANGE_EXTRAPOLATE;

    private InterpolationType interpolationType;
    private OutOfRangeAction outOfRangeAction;
    // custom value for OUTOFRANGE_CUSTOM option
    private double outOfRangeDefaultValue;

    /**
     * Kept sorted ascending, with no duplicates and the same length as values; indexOf and every
     * interpolation branch rely on this. The caller's arrays are stored and sorted in place, not
     * copied.
     */
    private double[] arguments;
    private double[] values;
    /**
     * Computed only when the type is spline; the other types never read it.
     */
    private double[] secondDerivatives;
    /**
     * Not serialized; readObject rebuilds it, so it must stay derivable from arguments, values and
     * approximationOrder.
     */
    private transient PolynomialApproximation approximation;
    private int approximationOrder;

    /**
     * @deprecated Use {@link #TableFunction(double[], double[], InterpolationType, int, OutOfRangeAction, double)} instead
     */
    @Deprecated
    public TableFunction(
        double[] arguments,
        double[] values,
        InterpolationType interpolationType,
        OutOfRangeAction outOfRangeAction,
        double outOfRangeDefaultValue
    ) {
        // With order 1, the approximation type needs at least two arguments or the order check
        // throws.
        this(
            arguments,
            values,
            interpolationType,
            1, /* order for approximation */
            outOfRangeAction,
            outOfRangeDefaultValue
        );
    }

    public TableFunction(
        double[] arguments,
        double[] values,
        InterpolationType interpolationType,
        int approximationOrder,
        OutOfRangeAction outOfRangeAction,
        double outOfRangeDefaultValue
    ) {
        checkInterpolationType(interpolationType);
        this.interpolationType = interpolationType;
        if (this.interpolationType == INTERPOLATION_APPROXIMATION) {
            // The order is checked against the count before sorting; sorting keeps the length, so
            // the check still holds.
            checkApproximationOrder(approximationOrder, arguments);
        }
        this.approximationOrder = approximationOrder;

        checkOutOfRangeAction(outOfRangeAction);
        this.outOfRangeAction = outOfRangeAction;

        this.outOfRangeDefaultValue = outOfRangeDefaultValue;

        // Must run last, because it reads interpolationType and approximationOrder to decide what
        // to precompute.
        setArgumentsAndValues(arguments, values);
    }

    /**
     * Returns the value corresponding to the specified function argument.
     * @param  argument  argument
     * @return function value.  
     */
    public double get(double argument) {
        // Without interpolation only exact matches are accepted. The out-of-range action is never
        // applied, and an empty table always throws.
        if (interpolationType == INTERPOLATION_NONE) {
            if (arguments.length >= 2) {
                // indexOf gives the last point not above the argument, so only an exact hit passes
                // the equality test.
                int i = indexOf(argument);
                if (argument == arguments[i]) {
                    return values[i];
                }
            } else if (arguments.length == 1 && argument == arguments[0]) {
                return values[0];
            }
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NO_VALUE_FOR_ARGUMENT, argument));
        }

        // for interpolation it has meaning to set at least 2 values
        if (arguments.length < 2) {
            double singleResult = Double.NaN;
            if (arguments.length == 1) {
                singleResult = values[0];
                if (argument == arguments[0]) {
                    return singleResult;
                }
            }
            // A single point or an empty table is handled entirely here: every action returns or
            // throws, so the code below always sees at least two points.
            switch (outOfRangeAction)
            {
                case OUTOFRANGE_ERROR:
                    throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.ARGUMENT_OUT_OF_RANGE, argument));
                case OUTOFRANGE_NEAREST:
                case OUTOFRANGE_REPEAT:
                case OUTOFRANGE_EXTRAPOLATE:
                    // NaN when there are no values at all
                    return singleResult;
                case OUTOFRANGE_CUSTOM:
                    return outOfRangeDefaultValue;
                default:
                    break;
            }
        }


        // EXTRAPOLATE has no case in this switch, so it falls through and the interpolation
        // branches extend the end segments.
        if (argument < arguments[0] || arguments[arguments.length - 1] < argument) {
            switch (outOfRangeAction) {
                case OUTOFRANGE_ERROR:
                    throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.ARGUMENT_OUT_OF_RANGE, argument));
                case OUTOFRANGE_NEAREST:
                    return argument < arguments[0] ?
                        values[0] :
                        values[values.length - 1];
                case OUTOFRANGE_CUSTOM:
                    return outOfRangeDefaultValue;
                case OUTOFRANGE_REPEAT:
                    // Maps the argument into one period. For points 2..12 (range 10): -3 gives r =
                    // 0 and becomes 7, 25 gives r = 2 and becomes 5, and -13 gives r = -1 and
                    // becomes 7.
                    double range = arguments[arguments.length - 1] - arguments[0];
                    // The cast truncates toward zero, hence two branches. Positive quotients
                    // subtract whole periods; the others add one more period than the truncated
                    // count.
                    int r = (int) ((argument - arguments[0]) / range);
                    argument = (r > 0) ?
                        argument - r * range :
                        argument + (-r + 1) * range;
                    // A result equal to the last point is the start of the next period, so it is
                    // replaced by the first point. Example: -8 maps to 12 and becomes 2.
                    if (argument < arguments[0] || argument >= arguments[arguments.length - 1]) {
                        argument = arguments[0];
                    }
                    // continues with interpolation for the remapped argument
                    break;
                default:
                    break;
            }
        }

        switch (interpolationType) {
            case INTERPOLATION_STEP: {
                // Below the first point indexOf returns 0, so EXTRAPOLATE gives values[0] there;
                // above the last point it gives the last value.
                int i = indexOf(argument);
                return values[i];
            }
            case INTERPOLATION_LINEAR: {
                int i = indexOf(argument);
                // The last point has no segment to its right. Without extrapolation the last value
                // is returned; with it the last segment is extended. Below the range, index 0
                // already extends the first segment.
                if (i == arguments.length - 1) {
                    if (outOfRangeAction != OUTOFRANGE_EXTRAPOLATE) {
                        return values[arguments.length - 1];
                    }
                    i--;
                }

                // Example: points {0, 10} with values {0, 5} give 2 at argument 4.
                return values[i] + (values[i + 1] - values[i]) * (argument - arguments[i]) / (arguments[i + 1] - arguments[i]);
            }
            case INTERPOLATION_SPLINE: {
                int i = indexOf(argument);
                if (i == arguments.length - 1) {
                    if (outOfRangeAction != OUTOFRANGE_EXTRAPOLATE) {
                        return values[arguments.length - 1];
                    }
                    i--;
                }

                // a and b weight the left and right points and sum to 1. At argument ==
                // arguments[i], a = 1 and b = 0, so the cubic terms vanish and values[i] is
                // returned exactly.
                double h = arguments[i + 1] - arguments[i];
                double a = (arguments[i + 1] - argument) / h;
                double b =      (argument - arguments[i]) / h;

                return a * values[i] + b * values[i + 1] +
                    ((a * a * a -a) * secondDerivatives[i] + (b * b * b - b) * secondDerivatives[i + 1]) * (h * h) / 6;
            }
            case INTERPOLATION_APPROXIMATION:
                return approximation.value(argument);

            default:
                throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.UNSUPPORTED_INTERPOLATION, interpolationType));
        }
    }

    /**
     * Sets array of function arguments and corresponding function values.
     * @param arguments an array of function arguments.
     * @param values    an array of corresponding function values.
     */
    public void setArgumentsAndValues(double[] arguments, double[] values)
    {
        // The arrays are stored, not copied, and sorted in place below, so the caller's arrays are
        // reordered. Later edits to them skip sorting and spline recomputation.
        this.arguments = arguments;
        this.values = values;
        if (arguments.length != values.length) {
            throw UtilitiesError.error(EngineTexts.ARGUMENT_VALUE_COUNTS_DIFFER);
        }

        // Sorting arrays - bubble sorting
        if (arguments.length > 1) {
            // Bubble sort that swaps arguments and values together, so each value stays paired
            // with its argument. Full passes repeat until one makes no swap; the cost is quadratic
            // in the worst case.
            for (;;) {
                boolean swapped = false;
                for (int i = 0; i < arguments.length - 1; i++) {
                    if (arguments[i + 1] < arguments[i]) {
                        // Reordering arguments
                        double t = arguments[i];
                        arguments[i] = arguments[i + 1];
                        arguments[i + 1] = t;

                        // Reording values
                        t = values[i];
                        values[i] = values[i + 1];
                        values[i + 1] = t;

                        swapped = true;
                    }
                }
                if (!swapped) break;
            }

            // check arguments for duplicates
            for (int i = 0; i < arguments.length - 1; i++) {
                if (arguments[i] == arguments[i + 1]) {
                    throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.REPEATED_ARGUMENT, arguments[i]));
                }
            }
        }

        // Derived data is built only for the current type. setInterpolationType builds it when the
        // type changes later.
        if (interpolationType == INTERPOLATION_SPLINE) {
            computeSplines();
        }

        if (interpolationType == INTERPOLATION_APPROXIMATION) {
            updateApproximation();
        }
    }

    /**
     * Returns the list of function arguments as an array of double. Each argument in the list corresponds to a certain input value.
     *
     * @return an array of arguments.
     */
    public double[] getArguments() {
        return arguments;
    }

    /**
     * Returns the list of values for the function as an array of double.
     * Each value corresponds to a certain input argument.
     *
     * @return an array of values.
     */
    public double[] getValues() {
        return values;
    }

    /**
     * Returns a number of elements in the function arguments array.
     * @return number of elements in the function arguments and values arrays. 
     */
    public int getLength() {
        return arguments.length;
    }

    /**
     * Returns the next function argument after the given one,
     * or {@link Double#POSITIVE_INFINITY} if there is none.
     */
    public double getNextArgument(double argument) {
        // With fewer than two points the only possible next argument is the single point, and only
        // when it lies strictly ahead.
        if (arguments.length < 2) {
            if (arguments.length == 1 && argument < arguments[0]) {
                return arguments[0];
            }
            return Double.POSITIVE_INFINITY;
        }
        // Always returns a point strictly greater than the argument. An exact hit at arguments[i]
        // gives arguments[i + 1], because indexOf returns i.
        if (outOfRangeAction != OUTOFRANGE_REPEAT) {
            if (argument < arguments[0]) {
                return arguments[0];
            }
            if (arguments[arguments.length - 1] <= argument) {
                return Double.POSITIVE_INFINITY;
            }
            return arguments[indexOf(argument) + 1];
        }

        // Out of range REPEAT
        double correctionArgument = 0.0;
        // correctionArgument shifts the argument into the base period and is subtracted at the
        // end. The last point counts as the start of the next period, hence <=. Example for points
        // {2, 5, 12}: 25 gets shift -20 and maps to 5, so the result is 12 + 20 = 32.
        if (argument < arguments[0] || arguments[arguments.length - 1] <= argument) {
            double range = arguments[arguments.length - 1] - arguments[0];
            int r = (int) ((argument - arguments[0]) / range);
            correctionArgument = (r > 0) ? -r * range : (-r + 1) * range;
            argument = UtilitiesMath.limit(arguments[0], argument + correctionArgument, arguments[arguments.length - 1]);
            // Landing exactly on the last point means the start of the next period. Example for
            // {2, 5, 12}: -8 maps to 12 and is moved to 2 with shift 10, so the result is 5 - 10 =
            // -5.
            if (argument == arguments[arguments.length - 1]) {
                argument = arguments[0];
                correctionArgument -= range;
            }
        }

        // correct the argument if it was outside the function range
        return arguments[indexOf(argument) + 1] - correctionArgument;
    }

    /**
     * Sets interpolation type for the function.
     * @param interpolationType interpolation type (one of the INTERPOLATION_* constants).
     */
    public void setInterpolationType(InterpolationType interpolationType) {
        // The same type returns early, without rebuilding spline or approximation data.
        if (interpolationType == this.interpolationType) {
            return;
        }
        checkInterpolationType(interpolationType);

        this.interpolationType = interpolationType;
        if (arguments != null && this.interpolationType == INTERPOLATION_SPLINE) {
            computeSplines();
        }
        if (arguments != null && this.interpolationType == INTERPOLATION_APPROXIMATION) {
            // The stored order may have been set under another type, so it is checked only now,
            // against the current argument count.
            checkApproximationOrder(approximationOrder, arguments);
            updateApproximation();
        }
    }

    /**
     * Sets approximation order for the function.
     */
    public void setApproximationOrder(int approximationOrder) {
        // Checked even when the type is not approximation, so the order must always be below the
        // argument count. Example: three points allow orders 0 to 2.
        checkApproximationOrder(approximationOrder, arguments);
        if (approximationOrder == this.approximationOrder) {
            return;
        }
        this.approximationOrder = approximationOrder;

        if (interpolationType == INTERPOLATION_APPROXIMATION) {
            updateApproximation();
        }
    }

    /**
     * Gets approximation order for the function.
     */
    public int getApproximationOrder() {
        return approximationOrder;
    }

    /**
     * Rebuilds the approximation of {@link #approximationOrder} order.
     * Var {@link #arguments} should be initialized before {@link #updateApproximation()}
     * In contrast to interpolation cases such as {@link #INTERPOLATION_STEP}, {@link #INTERPOLATION_LINEAR} 
     * and {@link #INTERPOLATION_SPLINE}, there is no simple interval checking for {@link #INTERPOLATION_APPROXIMATION} case.
     *     
     * @see #get(double)
     */
    private void updateApproximation() {
        // Depends on arguments, values and approximationOrder, so it must run after all three are
        // set.
        approximation = new PolynomialApproximation(approximationOrder, arguments, values);
        approximation.value(approximationOrder);
    }

    private static void checkInterpolationType(InterpolationType interpolationType) {
        if (interpolationType == null) {
            throw UtilitiesError.dropLastFromStack(new IllegalArgumentException(
                UtilitiesError.formatSafe(EngineTexts.UNKNOWN_INTERPOLATION,
                    interpolationType,
                "INTERPOLATION_NONE, INTERPOLATION_STEP, INTERPOLATION_LINEAR, INTERPOLATION_SPLINE, INTERPOLATION_APPROXIMATION"
                )));
        }
    }

    private static void checkApproximationOrder(int approximationOrder, double[] arguments) {
        if (approximationOrder < 0 || approximationOrder >= arguments.length) {
            throw UtilitiesError.dropLastFromStack(new IllegalArgumentException(
                UtilitiesError.formatSafe(EngineTexts.APPROXIMATION_ORDER_OUT_OF_RANGE, approximationOrder, arguments.length))
            );
        }
    }

    /**
     * Returns table function's interpolation type.
     * @return table function's interpolation type (one of the INTERPOLATION_* constants)
     */
    public InterpolationType getInterpolationType() {
        return interpolationType;
    }

    /**
     * Sets an action to be executed if an out-of-range function argument occurs.
     * @param action action to be executed if an out-of-range function argument occurs.
     */
    public void setOutOfRangeAction(OutOfRangeAction action) {
        checkOutOfRangeAction(action);
        this.outOfRangeAction = action;
    }

    private void checkOutOfRangeAction(OutOfRangeAction action) {
        if (action == null) {
            throw UtilitiesError.dropLastFromStack(new IllegalArgumentException(
                UtilitiesError.formatSafe(EngineTexts.UNKNOWN_OUT_OF_RANGE_ACTION,
                    action,
                "OUTOFRANGE_ERROR, OUTOFRANGE_NEAREST, OUTOFRANGE_CUSTOM, OUTOFRANGE_REPEAT, OUTOFRANGE_EXTRAPOLATE"
                )));
        }
    }

    /**
     * Returns an action to be executed if an out-of-range function argument occurs.
     * @return action to be executed if an out-of-range function argument occurs.
     */
    public OutOfRangeAction getOutOfRangeAction() {
        return outOfRangeAction;
    }

    /**
     * Sets a default value to be used for out-of-range argument.
     * @param outOfRangeDefaultValue a default value to be used for out-of-range argument.  
     */
    public void setOutOfRangeDefaultValue(double outOfRangeDefaultValue)
    {
        this.outOfRangeDefaultValue = outOfRangeDefaultValue;
    }

    /**
     *
     * @return a default value to be used for out-of-range argument.
     */
    public double getOutOfRangeDefaultValue() {
        return outOfRangeDefaultValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(EngineTexts.TABLE_FUNCTION_LABEL);
        sb.append(TextFormats.LINE_SEPARATOR);
        switch (interpolationType) {
            case INTERPOLATION_NONE:
                sb.append(EngineTexts.INTERPOLATION_NONE_LABEL);
                break;
            case INTERPOLATION_STEP:
                sb.append(EngineTexts.INTERPOLATION_STEP_LABEL);
                break;
            case INTERPOLATION_LINEAR:
                sb.append(EngineTexts.INTERPOLATION_LINEAR_LABEL);
                break;
            case INTERPOLATION_SPLINE:
                sb.append(EngineTexts.INTERPOLATION_SPLINE_LABEL);
                break;
            case INTERPOLATION_APPROXIMATION:
                sb.append(EngineTexts.INTERPOLATION_APPROXIMATION_LABEL);
                break;
            default:
                break;
        }
        sb.append(EngineTexts.bi).append(TextFormats.LINE_SEPARATOR);

        sb.append(EngineTexts.OUT_OF_RANGE_LABEL);
        switch (outOfRangeAction) {
            case OUTOFRANGE_ERROR:
                sb.append(EngineTexts.OUT_OF_RANGE_ERROR_LABEL);
                break;
            case OUTOFRANGE_NEAREST:
                sb.append(EngineTexts.OUT_OF_RANGE_NEAREST_LABEL);
                break;
            case OUTOFRANGE_CUSTOM:
                sb.append(UtilitiesError.formatSafe(EngineTexts.OUT_OF_RANGE_CUSTOM_LABEL, outOfRangeDefaultValue));
                break;
            case OUTOFRANGE_REPEAT:
                sb.append(EngineTexts.OUT_OF_RANGE_REPEAT_LABEL);
                break;
            case OUTOFRANGE_EXTRAPOLATE:
                sb.append(EngineTexts.OUT_OF_RANGE_EXTRAPOLATE_LABEL);
                break;
            default:
                break;
        }
        sb.append(TextFormats.LINE_SEPARATOR);

        sb.append(arguments.length).append(EngineTexts.POINTS_LABEL).append(TextFormats.LINE_SEPARATOR);
        for (int i = 0; i < arguments.length; i++) {
            sb.append(UtilitiesString.format(arguments[i])).append('\t').append(UtilitiesString.format(values[i])).append(TextFormats.LINE_SEPARATOR);
        }

        return sb.toString();
    }

    @MireMexInternalAPI
    public int indexOf(double argument) {
        // binarySearch needs sorted arguments. A miss returns -(insertionPoint) - 1, so -i - 2 is
        // the index of the last point below the argument. Example for {0, 10, 20}: 15 gives 1, 25
        // gives 2, and -5 gives -1, which is clamped to 0.
        int i = Arrays.binarySearch(arguments, argument);
        if (i < 0) {
            i = -i - 2;
            if (i < 0) {
                i = 0;
            }
        }
        return i;
    }

    /**
     * Natural cubic spline, with second derivatives of zero at both ends. It solves the
     * tridiagonal system with a forward sweep and then back substitution.
     */
    private void computeSplines() {
        int n = arguments.length;
        double[] x = arguments;
        double[] y = values;

        secondDerivatives = new double[n];

        if (n < 2) {
            if (n == 1) {
                secondDerivatives[0] = 0;
            }
            return;
        }

        double p;
        double[] u = new double[n];

        secondDerivatives[0] = 0.0;
        u[0] = 0.0;
        // During the forward sweep, secondDerivatives temporarily holds elimination factors and u
        // holds the right-hand sides.
        for (int i = 1; i < n - 1; i++) {
            p = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            secondDerivatives[i] = (p - 1.0) / (p * secondDerivatives[i - 1] + 2.0);
            u[i] = (y[ i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i -1]) - p * u[i -1]) / (p * secondDerivatives[i - 1] + 2.0);
        }

        // Setting p and qn to zero makes the last second derivative zero, which is the natural end
        // condition.
        p = 0;
        double qn = 0;
        secondDerivatives[n - 1] = (p - qn * u[n - 2]) / (qn * secondDerivatives[n - 2] + 1.0);
        // Back substitution turns the stored factors into the actual second derivatives.
        for (int k = n - 2; k >= 0; k--) {
            secondDerivatives[k] = secondDerivatives[k] * secondDerivatives[k + 1] + u[k];
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // approximation is transient, so it is rebuilt here; secondDerivatives is serialized with
        // the object and needs no recomputation.
        if (interpolationType == INTERPOLATION_APPROXIMATION) {
            updateApproximation();
        }
    }

    /**
     * Creates a custom distribution according to this function.
     * For argument type {@link InterpolationType#INTERPOLATION_NONE} creates {@link CustomDistributionDiscrete}.
     * For argument type {@link InterpolationType#INTERPOLATION_STEP} and {@link InterpolationType#INTERPOLATION_LINEAR}
     * creates {@link CustomDistributionContinuous}.
     * For other {@link InterpolationType}s runtime error occurs.
     * @return custom distribution created using this function.
     *
     * @throws RuntimeException if {@link InterpolationType#INTERPOLATION_SPLINE} or {@link InterpolationType#INTERPOLATION_APPROXIMATION} is used the {@link TableFunction}.
     * @see CustomDistributionDiscrete
     * @see CustomDistributionContinuous
     */
    public CustomDistributionAbstract<Double> createCustomDistribution() {
        switch (getInterpolationType()) {
            case INTERPOLATION_NONE:
                return new CustomDistributionDiscrete(getArguments(), getValues());
            case INTERPOLATION_STEP: {
                // n points make n - 1 intervals, each with density values[i] on [arguments[i],
                // arguments[i + 1]], and the last value is dropped. Example: {0, 1, 3} with {2, 5,
                // 9} gives [0, 1] at 2 and [1, 3] at 5.
                int length = getLength() - 1;
                double[] lowerBounds = Arrays.copyOf(getArguments(), length);
                double[] upperBounds = Arrays.copyOfRange(getArguments(), 1, getArguments().length);
                double[] densities = Arrays.copyOf(getValues(), length);

                return new CustomDistributionContinuous(lowerBounds, upperBounds, densities);
            }
            case INTERPOLATION_LINEAR:
                return new CustomDistributionContinuous(getArguments(), getValues());
            case INTERPOLATION_SPLINE:
            case INTERPOLATION_APPROXIMATION:
            default:
                throw new RuntimeException(String.format(EngineTexts.INTERPOLATION_NOT_DISTRIBUTION,
                                                  getInterpolationType() == INTERPOLATION_SPLINE ?
                                                      EngineTexts.INTERPOLATION_SPLINE_LABEL :
                                                      (getInterpolationType() == INTERPOLATION_APPROXIMATION ?  EngineTexts.INTERPOLATION_APPROXIMATION_LABEL : String.valueOf(getInterpolationType()))));
        }
    }

    /**
     * Creates a custom distribution according to this function with setting custom {@link Random} implementation.
     * For argument type {@link InterpolationType#INTERPOLATION_NONE} creates {@link CustomDistributionDiscrete}.
     * For argument type {@link InterpolationType#INTERPOLATION_STEP} and {@link InterpolationType#INTERPOLATION_LINEAR}
     * creates {@link CustomDistributionContinuous}.
     *
     * @param random custom {@link Random} implementation
     * @return custom distribution created using this function.
     *
     * @throws RuntimeException if {@link InterpolationType#INTERPOLATION_SPLINE} or {@link InterpolationType#INTERPOLATION_APPROXIMATION} is used the {@link TableFunction}.
     * @see CustomDistributionDiscrete
     * @see CustomDistributionContinuous
     */
    public CustomDistributionAbstract<Double> createCustomDistribution(Random random) {
        return createCustomDistribution().setRandom(random);
    }

    public enum OutOfRangeAction {
        OUTOFRANGE_ERROR, OUTOFRANGE_NEAREST, OUTOFRANGE_CUSTOM, OUTOFRANGE_REPEAT, OUTOFRANGE_EXTRAPOLATE
    }
    public enum InterpolationType {
        INTERPOLATION_NONE, INTERPOLATION_STEP, INTERPOLATION_LINEAR, INTERPOLATION_SPLINE, INTERPOLATION_APPROXIMATION
    }
}
