package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.units.SpeedUnits;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the speed codes of old models their unit: a length per second written with the engine's
 * time function, e.g. "10 / second()", becomes the value "10" in meters per second.
 */
public class SpeedUnitsCodeConverter {

	private static final Pattern VALUE_PER_SECOND = Pattern.compile("^\\s*(.+?)\\s*/\\s*second\\(\\)\\s*$");

	/**
	 * @param unit the unit of a code that names none; null keeps such a code as it is
	 * @return the code with its unit, or null when nothing was converted
	 */
	public CodeUnitValue<SpeedUnits> convert(Model model, CodeUnitValue<SpeedUnits> code, SpeedUnits unit) {
		if (code == null || code.getCode() == null) {
			return null;
		}
		Matcher m = VALUE_PER_SECOND.matcher(code.getCode());
		if (m.matches()) {
			return new CodeUnitValue<>(m.group(1), SpeedUnits.MPS);
		}
		return unit != null && code.getUnit() == null ? code.copy(unit) : null;
	}
}
