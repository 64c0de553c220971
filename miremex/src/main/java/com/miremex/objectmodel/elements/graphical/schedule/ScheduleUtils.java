package com.miremex.objectmodel.elements.graphical.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of schedule times between milliseconds (as stored) and the units the schedule
 * shows them in, and of schedule values between value types.
 */
public class ScheduleUtils {

	private ScheduleUtils() {
	}

	/**
	 * The unit of the repeat time: weeks for a weekly schedule, the repeat interval (days or weeks)
	 * for a calendar schedule, the time units interval for a schedule in model time units.
	 */
	private static TimeUnitsIntervalEnum getRepeatTimeUnit(RepresentationTypeEnum representationType,
			RepeatTimeIntervalEnum repeatTimeInterval, TimeUnitsIntervalEnum timeUnitsInterval) {
		if (representationType == RepresentationTypeEnum.timeUnits) {
			return timeUnitsInterval;
		}
		if (representationType == RepresentationTypeEnum.calendar) {
			return repeatTimeInterval == RepeatTimeIntervalEnum.weeks ? TimeUnitsIntervalEnum.weeks : TimeUnitsIntervalEnum.days;
		}
		return TimeUnitsIntervalEnum.weeks;
	}

	/**
	 * @return the time in milliseconds expressed in the schedule's repeat time unit, whole units
	 *         only
	 */
	public static long getValueInUnits(long milliseconds, RepresentationTypeEnum representationType,
			RepeatTimeIntervalEnum repeatTimeInterval, TimeUnitsIntervalEnum timeUnitsInterval) {
		return getValueInUnits(milliseconds, getRepeatTimeUnit(representationType, repeatTimeInterval, timeUnitsInterval));
	}

	/**
	 * @return the time given in the schedule's repeat time unit, in milliseconds
	 */
	public static long getValueInMilliseconds(long value, RepresentationTypeEnum representationType,
			RepeatTimeIntervalEnum repeatTimeInterval, TimeUnitsIntervalEnum timeUnitsInterval) {
		return getValueInMilliseconds(value, getRepeatTimeUnit(representationType, repeatTimeInterval, timeUnitsInterval));
	}

	/**
	 * @return the milliseconds in whole units
	 */
	public static long getValueInUnits(long milliseconds, TimeUnitsIntervalEnum unit) {
		return milliseconds / unit.getMilliseconds();
	}

	/**
	 * @return the time given in units, in milliseconds (rounded to the nearest one)
	 */
	public static long getValueInMilliseconds(double value, TimeUnitsIntervalEnum unit) {
		return Math.round(value * unit.getMilliseconds());
	}

	/**
	 * @return new intervals with the same bounds and their values converted to the value type
	 */
	public static List<OMInterval> updateIntervalsValue(List<OMInterval> intervals, ValueTypeEnum valueType) {
		List<OMInterval> result = new ArrayList<>();
		for (OMInterval interval : intervals) {
			result.add(new Interval(interval.getStart(), interval.getEnd(), convertValue(interval.getValue(), valueType)));
		}
		return result;
	}

	/**
	 * @return new exceptions with the same bounds and recurrence and their values converted to the
	 *         value type
	 */
	public static List<OMException> updateExceptionsValue(List<OMException> exceptions, ValueTypeEnum valueType) {
		List<OMException> result = new ArrayList<>();
		for (OMException exception : exceptions) {
			result.add(new Exception(exception.isAnnually(), exception.getStart(), exception.getEnd(),
					convertValue(exception.getValue(), valueType)));
		}
		return result;
	}

	/**
	 * Converts a value the way the schedule's default value is converted when its value type
	 * changes: on/off becomes 1 or 0, a number becomes on when positive, a double is rounded to an
	 * integer. A value of another kind stays as it is.
	 */
	private static Object convertValue(Object value, ValueTypeEnum valueType) {
		switch (valueType) {
		case double_:
			if (value instanceof Boolean b)
				return b ? 1.0 : 0.0;
			if (value instanceof Integer i)
				return (double) i;
			break;
		case integer:
			if (value instanceof Boolean b)
				return b ? 1 : 0;
			if (value instanceof Double d)
				return (int) Math.round(d);
			break;
		case onOff:
			if (value instanceof Integer i)
				return i > 0;
			if (value instanceof Double d)
				return d > 0.0;
			break;
		}
		return value;
	}
}
