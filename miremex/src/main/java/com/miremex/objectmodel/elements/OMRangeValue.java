/*
 * Copyable range with start, end and value as boxed Doubles, so any of them may be null.
 */
package com.miremex.objectmodel.elements;

import com.miremex.util.ICopiable;

public interface OMRangeValue extends OMDataObject, ICopiable
{
	public Double getStart();
	public void setStart(Double startProbability);
	
	public Double getEnd();
	public void setEnd(Double endProbability);
	
	public Double getValue();
	public void setValue(Double value);
}
