/*
 * Lists the values that getTimeWindowsMovementType returns and setTimeWindowsMovementType accepts.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

public enum TimeWindowsMovementTypeEnum {
	MOVEMENT_WITH_TIME,
	MOVEMENT_WITH_DATA
}
