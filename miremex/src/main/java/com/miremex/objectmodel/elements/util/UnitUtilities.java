package com.miremex.objectmodel.elements.util;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * Lengths with units of the markup as pixels at the element's scale, and back.
 */
public class UnitUtilities {

	private UnitUtilities() {
	}

	/**
	 * @return the length in pixels at the element's scale, the default value when there is none
	 */
	public static double getDoubleValue(OMAbstractModelElement element, IUnitValue<Double, LengthUnits> length, double defaultValue) {
		return length == null || length.getValue() == null ? defaultValue : ScaleUtilities.toPixels(element, length);
	}

	/**
	 * @return the pixels at the element's scale as a length in the units
	 */
	public static IUnitValue<Double, LengthUnits> getUnitValue(OMAbstractModelElement element, double pixels, LengthUnits units) {
		return ScaleUtilities.toUnits(pixels, element, units);
	}

	/**
	 * @return the length in the units converted to the other units
	 */
	public static double convertTo(LengthUnits units, double length, LengthUnits toUnits) {
		return units.convertTo(length, toUnits);
	}

	/**
	 * @return the value, given in {@code from}, in {@code to}, converted by the engine's units of the
	 *         same names; both units measure the same quantity
	 */
	@SuppressWarnings("unchecked")
	public static double convertTo(IUnitEnum from, double value, IUnitEnum to) {
		return EngineConstantEnums.getEngineUnits(from).convertTo(value, EngineConstantEnums.getEngineUnits(to));
	}

	// members used by geditor

	/**
	 * @return the length, whose code is a number, in pixels at the element's scale; the default
	 *         value when there is none or its code is not a number (an expression)
	 */
	public static double getDoubleValue(OMAbstractModelElement element, ICodeUnitValue<?, LengthUnits> length, double defaultValue) {
		if (length == null || length.getCode() == null) {
			return defaultValue;
		}
		try {
			return ScaleUtilities.toPixels(element, Double.parseDouble(length.getCode().trim()), length.getUnit());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
