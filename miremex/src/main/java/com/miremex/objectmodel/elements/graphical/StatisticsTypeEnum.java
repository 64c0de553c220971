/*
 * The five aggregation kinds a statistic can use; the constant names are lower case.
 */
package com.miremex.objectmodel.elements.graphical;

public enum StatisticsTypeEnum
{
	count,
	sum,
	average,
	min,
	max;
}
