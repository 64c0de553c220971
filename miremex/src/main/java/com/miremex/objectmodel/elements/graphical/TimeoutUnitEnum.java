/*
 * Units a timeout can be given in, with MODEL_TIME_UNIT set as the default.
 */
package com.miremex.objectmodel.elements.graphical;

public enum TimeoutUnitEnum {
	
	MODEL_TIME_UNIT,
	SECOND,
	MINUTE,
	HOUR,
	DAY,
	WEEK,
	MONTH,
	YEAR;
	
	public static final TimeoutUnitEnum DEFAULT_VALUE = MODEL_TIME_UNIT;
}
