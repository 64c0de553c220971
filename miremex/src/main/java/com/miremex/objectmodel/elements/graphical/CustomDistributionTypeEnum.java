/*
 * Marks a custom distribution as either discrete or continuous.
 */
package com.miremex.objectmodel.elements.graphical;

public enum CustomDistributionTypeEnum {
	DISCRETE,
	CONTINUOUS
}
