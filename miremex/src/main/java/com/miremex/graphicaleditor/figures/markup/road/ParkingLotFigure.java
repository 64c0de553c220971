/*
 * Figure for a parking lot, drawn by the shared side-of-road code as a saw-tooth for diagonal lots
 * and as a strip with separators otherwise; its relevant properties include the type and the
 * parking-space measures.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;

import java.util.Set;

public class ParkingLotFigure extends AbstractSideFigure {

	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y",
			"Type",
			"Offset",
			"Parking Space Length",
			"Parking Space Width",
			"Parking Space Count",
			"Parking Space Angle");

	public ParkingLotFigure(ParkingLot parkingLot) {
		super(parkingLot);
		editable = new EditableParkingLot(parkingLot);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
