package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the time codes of old models their unit: a code that multiplies a value by a time unit
 * function of the engine, e.g. "5 * minute()", becomes the value "5" in minutes.
 */
public class TimeUnitsCodeConverter {

	private static final String UNIT = "(millisecond|second|minute|hour|day|week|month|year)\\(\\)";
	private static final Pattern VALUE_TIMES_UNIT = Pattern.compile("^\\s*(.+?)\\s*\\*\\s*" + UNIT + "\\s*$");
	private static final Pattern UNIT_TIMES_VALUE = Pattern.compile("^\\s*" + UNIT + "\\s*\\*\\s*(.+?)\\s*$");
	private static final Pattern UNIT_ONLY = Pattern.compile("^\\s*" + UNIT + "\\s*$");

	/**
	 * @param unit the unit of a code that names none; null keeps such a code as it is
	 * @return the code with its unit, or null when nothing was converted
	 */
	public CodeUnitValue<TimeUnits> convert(Model model, CodeUnitValue<TimeUnits> code, TimeUnits unit) {
		if (code == null || code.getCode() == null) {
			return null;
		}
		String text = code.getCode();
		Matcher m;
		if ((m = VALUE_TIMES_UNIT.matcher(text)).matches()) {
			return new CodeUnitValue<>(m.group(1), toUnit(m.group(2)));
		}
		if ((m = UNIT_TIMES_VALUE.matcher(text)).matches()) {
			return new CodeUnitValue<>(m.group(2), toUnit(m.group(1)));
		}
		if ((m = UNIT_ONLY.matcher(text)).matches()) {
			return new CodeUnitValue<>("1", toUnit(m.group(1)));
		}
		return unit != null && unit != code.getUnit() ? code.copy(unit) : null;
	}

	private static TimeUnits toUnit(String function) {
		return TimeUnits.valueOf(function.toUpperCase(Locale.ROOT));
	}
}
