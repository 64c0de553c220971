/*
 * Bus stop editable whose length is read through RoadUtilities from the origin and the model, and
 * written back rounded.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;

public class EditableBusStop extends AbstractEditableSideRoadElement<BusStop> {

	public EditableBusStop(BusStop model) {
		super(model);
	}

	@Override
	public double getLength() {
		return RoadUtilities.getBusStopLength(getOrigin(), model);
	}

	@Override
	public void setLength(double length) {
		double rounded = Utilities.getRounded(length);
		// The model's existing length unit is kept, so the rounded editor value is converted into
		// the unit the stop already uses.
		LengthUnits units = model.getLength().getUnit();
		model.setLength(UnitUtilities.getUnitValue(getOrigin(), rounded, units));
	}
}
