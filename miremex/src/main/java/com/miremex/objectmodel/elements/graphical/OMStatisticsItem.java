/*
 * A model element that describes one statistic: an expression string, a condition string and an
 * aggregation kind taken from StatisticsTypeEnum.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMStatisticsItem extends NotEngineClass, OMAbstractModelElement
{
	public String getCondition();

	public void setCondition(String condition);

	public String getExpression();

	public void setExpression(String expression);

	public StatisticsTypeEnum getType();

	public void setType(StatisticsTypeEnum type);

	/**
	 * This count can only be read; the interface declares no setter for it.
	 */
	public int getFieldCount();
}
