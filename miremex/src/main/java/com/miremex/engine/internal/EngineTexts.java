/*
 * Holds the engine's fixed English texts as string constants, grouped by topic: unit names,
 * messages and labels of custom distributions and table functions, and headings, labels and
 * messages of data sets, statistics and histograms. Texts with %s are formats whose placeholders
 * are filled in order, so each caller has to pass its arguments in the order the text names them.
 * Some texts begin or end with a space or a colon because other text is joined to them.
 */
package com.miremex.engine.internal;

/**
 * Texts of the engine's units, data and distribution classes: unit names, table headings and
 * error messages. A text with <code>%s</code> placeholders is a format.
 */
public final class EngineTexts {

	/**
	 * Only static constants live here, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private EngineTexts() {
	}

	// Time units
	public static final String MILLISECOND = "millisecond";
	public static final String SECOND = "second";
	public static final String MINUTE = "minute";
	public static final String HOUR = "hour";
	public static final String DAY = "day";
	public static final String WEEK = "week";
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String UNSUPPORTED_CALENDAR_FIELD = "Unsupported calendar field";

	// Rate units
	public static final String PER_MILLISECOND = "per millisecond";
	/**
	 * Each rate text is "per " followed by the time unit name of the same rank above, from
	 * millisecond to year.
	 */
	public static final String PER_SECOND = "per second";
	public static final String PER_MINUTE = "per minute";
	public static final String PER_HOUR = "per hour";
	public static final String PER_DAY = "per day";
	public static final String PER_WEEK = "per week";
	public static final String PER_MONTH = "per month";
	public static final String PER_YEAR = "per year";

	// Length units: full and short names
	public static final String MILLIMETER = "millimeter";
	/**
	 * Length units come in pairs: the full name, then its short form, e.g. KILOMETER "kilometer"
	 * and KILOMETER_SHORT "km".
	 */
	public static final String MILLIMETER_SHORT = "mm";
	public static final String CENTIMETER = "centimeter";
	public static final String CENTIMETER_SHORT = "cm";
	public static final String METER = "meter";
	public static final String METER_SHORT = "m";
	public static final String KILOMETER = "kilometer";
	public static final String KILOMETER_SHORT = "km";
	public static final String INCH = "inch";
	public static final String INCH_SHORT = "in";
	public static final String FOOT = "foot";
	public static final String FOOT_SHORT = "ft";
	public static final String YARD = "yard";
	public static final String YARD_SHORT = "yd";
	public static final String MILE = "mile";
	public static final String MILE_SHORT = "mi";
	public static final String NAUTICAL_MILE = "nautical mile";
	public static final String NAUTICAL_MILE_SHORT = "nmi";

	// Area units
	public static final String SQUARE_MILLIMETER = "square millimeter";
	/**
	 * Area names are the length names with "square " in front; unlike the lengths, none of them
	 * has a short form here.
	 */
	public static final String SQUARE_CENTIMETER = "square centimeter";
	public static final String SQUARE_METER = "square meter";
	public static final String SQUARE_KILOMETER = "square kilometer";
	public static final String SQUARE_INCH = "square inch";
	public static final String SQUARE_FOOT = "square foot";
	public static final String SQUARE_YARD = "square yard";
	public static final String SQUARE_MILE = "square mile";
	public static final String SQUARE_NAUTICAL_MILE = "square nautical mile";

	// Speed, acceleration and rotation speed units
	public static final String METERS_PER_SECOND = "meters per second";
	public static final String KILOMETERS_PER_HOUR = "kilometers per hour";
	public static final String FEET_PER_SECOND = "feet per second";
	public static final String FEET_PER_MINUTE = "feet per minute";
	public static final String MILES_PER_HOUR = "miles per hour";
	public static final String KNOTS = "knots";
	/**
	 * Acceleration texts are the matching speed names with " squared" added.
	 */
	public static final String METERS_PER_SECOND_SQUARED = "meters per second squared";
	public static final String FEET_PER_SECOND_SQUARED = "feet per second squared";
	public static final String ROTATIONS_PER_MINUTE = "rotations per minute";
	public static final String RADIANS_PER_SECOND = "radians per second";
	public static final String DEGREES_PER_SECOND = "degrees per second";

	// Angle units: full and short names
	public static final String TURN = "turn";
	/**
	 * TURN has no short form, while radian and degree each pair a full name with a short one.
	 */
	public static final String RADIAN = "radian";
	public static final String RADIAN_SHORT = "rad";
	public static final String DEGREE = "degree";
	public static final String DEGREE_SHORT = "deg";

	// Amount and flow rate units
	public static final String LITER = "liter";
	public static final String OIL_BARREL = "oil barrel";
	public static final String CUBIC_METER = "cubic meter";
	public static final String KILOGRAM = "kilogram";
	public static final String TON = "ton";
	/**
	 * Flow rates are the amount names, plural, with " per second"; no other time base is given for
	 * them.
	 */
	public static final String LITERS_PER_SECOND = "liters per second";
	public static final String OIL_BARRELS_PER_SECOND = "oil barrels per second";
	public static final String CUBIC_METERS_PER_SECOND = "cubic meters per second";
	public static final String KILOGRAMS_PER_SECOND = "kilograms per second";
	public static final String TONS_PER_SECOND = "tons per second";

	// Custom distributions
	public static final String SAMPLES = "samples";
	public static final String RANGES = "ranges";
	public static final String FREQUENCY_TABLE = "frequency table";
	/**
	 * Ends with a colon, so the mode is written after it; the continuous text below is built the
	 * same way.
	 */
	public static final String CUSTOM_DISCRETE_MODE = "Custom distribution, discrete, mode:";
	public static final String CUSTOM_CONTINUOUS_MODE = "Custom distribution, continuous, mode:";
	public static final String OPTIONS = "options";
	public static final String RANDOM_NOT_SET = "Random number generator is not set";
	/**
	 * One placeholder for the name of the missing value, e.g. "Random" gives "Random should not be
	 * null".
	 */
	public static final String SHOULD_NOT_BE_NULL = "%s should not be null";
	public static final String LOCATION_OUT_OF_BOUNDS = "Location is out of the bounds while scale is zero";
	public static final String WEIGHTS_SUM_ZERO = "Sum of the weights is zero";
	public static final String VALUE_FREQUENCY_COUNTS_DIFFER = "Numbers of values and frequencies differ";
	public static final String TWO_VALUES_NEEDED = "At least two values are needed";
	/**
	 * One placeholder, the offending frequency: -2 gives "Frequency should not be negative: -2".
	 */
	public static final String NEGATIVE_FREQUENCY = "Frequency should not be negative: %s";
	public static final String REPEATED_VALUE = "Values should not repeat: %s";
	public static final String RANGE_COUNTS_DIFFER = "Numbers of start points, end points and densities differ";
	public static final String NO_VALUES = "No values given";
	/**
	 * Two placeholders, the start then the end: a range from 5 to 3 gives "Range start 5 is
	 * greater than its end 3".
	 */
	public static final String RANGE_START_AFTER_END = "Range start %s is greater than its end %s";
	/**
	 * Four placeholders, start and end of the first range, then start and end of the second: [0,
	 * 2] and [1, 3] give "Ranges [0, 2] and [1, 3] overlap".
	 */
	public static final String RANGES_OVERLAP = "Ranges [%s, %s] and [%s, %s] overlap";
	public static final String NO_INTEGER_VALUES = "This distribution gives no integer values";
	/**
	 * Starts with a space so it can be appended to a name as it is, e.g. "Uniform" becomes
	 * "Uniform (discrete)".
	 */
	public static final String DISCRETE_SUFFIX = " (discrete)";

	// Table function
	public static final String NO_VALUE_FOR_ARGUMENT = "Table function has no value for the argument %s";
	/**
	 * One placeholder, the argument that fell outside the range.
	 */
	public static final String ARGUMENT_OUT_OF_RANGE = "Argument %s is out of the table function's range";
	public static final String UNSUPPORTED_INTERPOLATION = "Unsupported interpolation type: %s";
	public static final String ARGUMENT_VALUE_COUNTS_DIFFER = "Numbers of arguments and values of the table function differ";
	public static final String REPEATED_ARGUMENT = "Table function arguments should not repeat: %s";
	/**
	 * Two placeholders: the interpolation type given, then all allowed types as one string;
	 * UNKNOWN_OUT_OF_RANGE_ACTION below takes the same pair for actions.
	 */
	public static final String UNKNOWN_INTERPOLATION = "Interpolation type %s is not one of: %s";
	/**
	 * Two placeholders, the order and then the number of points; with 5 points the allowed orders
	 * are 0 to 4.
	 */
	public static final String APPROXIMATION_ORDER_OUT_OF_RANGE = "Approximation order %s should be from 0 to the number of points (%s) less 1";
	public static final String UNKNOWN_OUT_OF_RANGE_ACTION = "Out of range action %s is not one of: %s";
	public static final String INTERPOLATION_NOT_DISTRIBUTION = "Interpolation %s cannot be turned into a distribution";
	public static final String TABLE_FUNCTION_LABEL = "Table function";
	public static final String INTERPOLATION_NONE_LABEL = "Interpolation: none";
	public static final String INTERPOLATION_STEP_LABEL = "Interpolation: step";
	public static final String INTERPOLATION_LINEAR_LABEL = "Interpolation: linear";
	public static final String INTERPOLATION_SPLINE_LABEL = "Interpolation: spline";
	public static final String INTERPOLATION_APPROXIMATION_LABEL = "Interpolation: approximation";
	public static final String bi = "";
	/**
	 * Ends with a space so one of the out-of-range labels below can follow, e.g. "Out of range:
	 * nearest".
	 */
	public static final String OUT_OF_RANGE_LABEL = "Out of range: ";
	public static final String OUT_OF_RANGE_ERROR_LABEL = "error";
	public static final String OUT_OF_RANGE_NEAREST_LABEL = "nearest";
	/**
	 * One placeholder, the custom value: 7 gives "custom value 7".
	 */
	public static final String OUT_OF_RANGE_CUSTOM_LABEL = "custom value %s";
	public static final String OUT_OF_RANGE_REPEAT_LABEL = "repeat";
	public static final String OUT_OF_RANGE_EXTRAPOLATE_LABEL = "extrapolate";
	/**
	 * Starts with a space so it can be joined straight after another text without one.
	 */
	public static final String POINTS_LABEL = " points:";

	// Data sets, statistics and histograms
	public static final String CAPACITY_NOT_POSITIVE = "Capacity should be positive: %s";
	/**
	 * One placeholder, the value that was rejected.
	 */
	public static final String NOT_A_NUMBER = "Value is not a number: %s";
	public static final String INDEX_OUT_OF_RANGE = "Index out of range: %s";
	/**
	 * One placeholder, the count of items not shown: 12 gives "... and 12 more".
	 */
	public static final String MORE_ITEMS = "... and %s more";
	public static final String NO_DEFAULT_X = "No default X value: the data set takes X and Y values";
	/**
	 * Two placeholders, the new time first and the previous one second: 4 after 5 gives "Time 4 is
	 * less than the time of the previous value 5".
	 */
	public static final String TIME_BEFORE_PREVIOUS = "Time %s is less than the time of the previous value %s";
	public static final String VALUE_TOO_FAR_FROM_RANGE = "Value %s is too far from the histogram's range";
	/**
	 * The X, Y and plain range texts differ only in their first word and take no arguments.
	 */
	public static final String EMPTY_X_RANGE = "X range is empty: minimum should be less than maximum";
	public static final String EMPTY_Y_RANGE = "Y range is empty: minimum should be less than maximum";
	public static final String EMPTY_RANGE = "Range is empty: minimum should be less than maximum";
	public static final String NO_ENVELOPES = "No envelopes given";
	public static final String ENVELOPES_NOT_INCREASING = "Envelopes should increase from 0 to 1";
	public static final String INTERVAL_HEADING = "Interval";
	public static final String COUNT_HEADING = "Count";
	public static final String PDF_HEADING = "PDF";
	public static final String CDF_HEADING = "CDF";
	/**
	 * Same text as COUNT_HEADING but a separate constant, so changing one leaves the other as it
	 * is.
	 */
	public static final String COUNT_LABEL = "Count";
	public static final String MEAN_LABEL = "Mean";
	public static final String MEAN_CONFIDENCE_LABEL = "Mean confidence";
	public static final String DEVIATION_LABEL = "Deviation";
	public static final String MAX_LABEL = "Max";
	public static final String MIN_LABEL = "Min";
	public static final String SUM_LABEL = "Sum";
	public static final String INTEGRAL_LABEL = "Integral";

	// Arrays and math
	public static final String EMPTY_ARRAY = "Array should not be null or empty";
	public static final String X_VALUES_NOT_INCREASING = "X values of the data set should increase";
	public static final String LINEAR_INTERPOLATION_NEEDED = "Table function should use linear interpolation";

	// Code wizard validation
	public static final String INVALID_VALUE = "Invalid value";
	/**
	 * The last text; it and INVALID_VALUE take no arguments and are used as they stand.
	 */
	public static final String SHIFT_OUT_OF_RANGE = "Shift should be within [min, max] when stretch is zero";
}
