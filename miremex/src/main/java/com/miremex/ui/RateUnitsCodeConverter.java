package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.units.RateUnits;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the rate codes of old models their unit: a code that divides a value by a time unit
 * function of the engine, e.g. "2 / hour()", becomes the value "2" per hour.
 */
public class RateUnitsCodeConverter {

	private static final Pattern VALUE_PER_UNIT = Pattern
			.compile("^\\s*(.+?)\\s*/\\s*(millisecond|second|minute|hour|day|week|month|year)\\(\\)\\s*$");

	/**
	 * @param unit the unit of a code that names none; null keeps such a code as it is
	 * @return the code with its unit, or null when nothing was converted
	 */
	public CodeUnitValue<RateUnits> convert(Model model, CodeUnitValue<RateUnits> code, RateUnits unit) {
		if (code == null || code.getCode() == null) {
			return null;
		}
		Matcher m = VALUE_PER_UNIT.matcher(code.getCode());
		if (m.matches() && !hasTopLevelSum(m.group(1))) {
			return new CodeUnitValue<>(m.group(1), RateUnits.valueOf("PER_" + m.group(2).toUpperCase(Locale.ROOT)));
		}
		return unit != null && unit != code.getUnit() ? code.copy(unit) : null;
	}

	private static boolean hasTopLevelSum(String s) {
		int depth = 0;
		boolean inString = false;
		char prev = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\')) {
				inString = !inString;
			} else if (inString) {
				continue;
			} else if (c == '(' || c == '[') {
				depth++;
			} else if (c == ')' || c == ']') {
				depth--;
			} else if ((c == '+' || c == '-') && depth == 0
					&& (Character.isLetterOrDigit(prev) || prev == ')' || prev == ']' || prev == '_' || prev == '.')
					&& !((prev == 'e' || prev == 'E') && i >= 2 && s.charAt(i - 1) == prev
							&& (Character.isDigit(s.charAt(i - 2)) || s.charAt(i - 2) == '.'))) {
				return true;
			}
			if (!Character.isWhitespace(c)) {
				prev = c;
			}
		}
		return false;
	}
}
