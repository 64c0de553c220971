/*
 * Lists the four ways a custom distribution's data can be defined.
 */
package com.miremex.objectmodel.elements.graphical;

public enum CustomDistributionDefinitionTypeEnum {
	FREQUENCY_TABLE,
	OBSERVED_SAMPLES,
	RANGES,
	OPTIONS
}
