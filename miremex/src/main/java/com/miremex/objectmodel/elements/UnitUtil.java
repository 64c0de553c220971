package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.AccelerationUnits;
import com.miremex.objectmodel.elements.units.AmountUnits;
import com.miremex.objectmodel.elements.units.AngleUnits;
import com.miremex.objectmodel.elements.units.AreaUnits;
import com.miremex.objectmodel.elements.units.FlowRateUnits;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.RotationSpeedUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;

public class UnitUtil {

	/**
	 * @return the unit a value of the given type takes when its type changes: the engine's base
	 *         unit of that type (the one with factor 1), <code>null</code> for {@link UnitType#NONE}
	 */
	public static IUnitEnum getDefaultUnit(UnitType unitType) {
		switch (unitType) {
		case TIME:
			return TimeUnits.SECOND;
		case RATE:
			return RateUnits.PER_SECOND;
		case LENGTH:
			return LengthUnits.METER;
		case VELOCITY:
			return SpeedUnits.MPS;
		case ACCELERATION:
			return AccelerationUnits.MPS_SQ;
		case AREA:
			return AreaUnits.SQ_METER;
		case AMOUNT:
			return AmountUnits.CUBIC_METER;
		case FLOW_RATE:
			return FlowRateUnits.CUBIC_METER_PER_SECOND;
		case ANGLE:
			return AngleUnits.RADIAN;
		case ROTATION_SPEED:
			return RotationSpeedUnits.RAD_PER_SECOND;
		default:
			return null;
		}
	}
}
