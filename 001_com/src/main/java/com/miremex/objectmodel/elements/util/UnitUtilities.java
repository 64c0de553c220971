package com.miremex.objectmodel.elements.util;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * Conversions between the editor's units, done by the engine's units of the same names.
 */
public final class UnitUtilities {

	private UnitUtilities() {
	}

	/**
	 * @return the value, given in {@code from}, in {@code to}; both units measure the same quantity
	 */
	@SuppressWarnings("unchecked")
	public static double convertTo(IUnitEnum from, double value, IUnitEnum to) {
		return EngineConstantEnums.getEngineUnits(from).convertTo(value, EngineConstantEnums.getEngineUnits(to));
	}
}
