package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

public interface OMBusStop extends OMAbstractSideRoadMarkup {
	// Region Fields
	/** The length of the bus stop. **/
	IUnitValue<Double, LengthUnits> getLength();

	/**
	 * The length carries its own units, so convert before comparing it with other lengths.
	 */
	void setLength(IUnitValue<Double, LengthUnits> length);
	// Endregion
}
