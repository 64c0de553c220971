package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.units.SpeedUnits;

/**
 * A stop line on a road that may also carry speed limit and yield signs. As a traffic light line,
 * a light can control it.
 */
public interface OMRoadStopline extends ILibraryControlledElement, ITrafficLightLine, OMAbstractRoadMarkup {
	// Region Appearance
	/** Whether the sign is the "End speed limit" sign. **/
	boolean isEndOfSpeedLimitSign();

	void setEndOfSpeedLimitSign(boolean endOfSpeedLimitSign);
	// Endregion
	
	// Region Connections
	/** The full library class name for a library controlled element. **/
	String getFullLibraryClassName();
	
	/** The input parameter name for generic library element. **/
	String getInputGenericParameterName();

	/** The junction this stop line belongs to. **/
	OMRoadJunction getJunction();

	/**
	 * The junction can be set, while the road is read only.
	 */
	void setJunction(OMRoadJunction junction);

	/** The left most lane the stop line affects. **/
	int getLeftLane();

	void setLeftLane(int leftLane);

	/** The controller for a library controlled element. **/
	OMLibraryElementController getLibraryController();

	void setLibraryController(OMLibraryElementController libraryController);

	/** The right most lane the stop line affects. **/
	int getRightLane();

	/**
	 * Lanes from the left most to the right most are affected; for a single lane both numbers are
	 * equal.
	 */
	void setRightLane(int rightLane);

	/** The road the stop line is assigned to. **/
	OMRoad getRoad();

	/** The speed limit value of the sign. **/
	IUnitValue<Double, SpeedUnits> getSpeedLimitValue();

	void setSpeedLimitValue(IUnitValue<Double, SpeedUnits> speedLimitValue);

	/** Identifies whether the road sign is the "Start speed limit" sign. **/
	boolean isStartSpeedLimitSign();

	void setStartSpeedLimitSign(boolean startSpeedLimitSign);

	/** Whether the sign is the "Yield" sign. **/
	boolean isYieldSign();

	void setYieldSign(boolean yieldSign);
	// Endregion
}
