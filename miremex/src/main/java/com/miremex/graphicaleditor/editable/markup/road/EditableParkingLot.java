/*
 * Parking lot editable whose length is derived from the parking space count times the length each
 * space takes along the road. Both that per-space length and the width depend on whether spaces
 * are parallel or angled.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;

public class EditableParkingLot extends AbstractEditableSideRoadElement<ParkingLot> {

	public EditableParkingLot(ParkingLot model) {
		super(model);
	}

	@Override
	public double getLength() {
		return getSingleLength() * (double) model.getParkingSpaceCount();
	}

	@Override
	public void setLength(double length) {
		double singleLength = getSingleLength();
		// The length is truncated to whole spaces, with at least one space; for example, length 12
		// with 5 per space gives 2, and length 3 gives 1.
		int count = length < singleLength ? 1 : (int) (length / singleLength);
		model.setParkingSpaceCount(count);
	}

	@Override
	public double getWidth() {
		// Parallel spaces use the side-road width across the road, while angled spaces use the
		// parking space length.
		return model.getType() == ParkingTypeEnum.PARALLEL ? RoadUtilities.getSideRoadWidth((OMAbstractMarkup) getOrigin()) : RoadUtilities.getParkingSpaceLength(getOrigin(), model);
	}

	public void setAngle(int value){
		model.setDiagonalParkingAngle(value);
	}

	public double getParkingSpaceWidth() {
		return RoadUtilities.getSideRoadWidth((OMAbstractMarkup) getOrigin());
	}

	public double getSingleLength(){
		// An angled space takes width divided by sin(angle) along the road; for example, width 2.5
		// at 30 degrees takes 2.5 / 0.5 = 5.
		return model.getType() == ParkingTypeEnum.PARALLEL ? RoadUtilities.getParkingSpaceLength(getOrigin(), model) : getParkingSpaceWidth() / Math.sin(getDiagonalAngle());
	}

	public double getDiagonalAngle(){
		return Math.toRadians(ModelUtilities.calculateActualParkingAngle(model));
	}
}
