package com.miremex.objectmodel.elements.experiment.paramvariation;

/**
 * How a parameter of a parameter variation experiment varies: it keeps one value or runs over a range.
 */
public enum RangeVariationParamTypeEnum {
	FIXED, RANGE
}
