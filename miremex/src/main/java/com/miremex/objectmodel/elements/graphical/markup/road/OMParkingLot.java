package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;

public interface OMParkingLot extends OMAbstractSideRoadMarkup {
	// Region Fields
	/** The number of parking spaces. **/
	int getParkingSpaceCount();

	void setParkingSpaceCount(int parkingSpaceCount);

	/** The length of parking space. **/
	IUnitValue<Double, LengthUnits> getParkingSpaceLength();

	void setParkingSpaceLength(IUnitValue<Double, LengthUnits> parkingSpaceLength);

	/** The type of the parking space. **/
	ParkingTypeEnum getType();

	/**
	 * The type decides whether the diagonal angle is used.
	 */
	void setType(ParkingTypeEnum type);

	/** The angle of the diagonal parking space. **/
	int getDiagonalParkingAngle();

	/**
	 * Only meaningful when the type is DIAGONAL.
	 */
	void setDiagonalParkingAngle(int diagonalParkingAngle);

	/** Determines whether vehicles forcefully leave the parking lot at some point of time. **/
	boolean isForceLeaving();

	void setForceLeaving(boolean forceLeaving);

	/** The maximum time vehicle is allowed to stay in this parking lot. **/
	IUnitValue<Double, TimeUnits> getForceLeavingTimeout();

	/**
	 * Only meaningful when force leaving is turned on.
	 */
	void setForceLeavingTimeout(IUnitValue<Double, TimeUnits> forceLeavingTimeout);
	// Endregion
}
