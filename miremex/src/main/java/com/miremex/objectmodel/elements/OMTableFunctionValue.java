/*
 * One copyable table-function point: a boxed argument and value, either of which may be null.
 */
package com.miremex.objectmodel.elements;

import com.miremex.util.ICopiable;

public interface OMTableFunctionValue extends OMDataObject, ICopiable
{
	public Double getArgument();
	public void setArgument(Double argument);
	
	public Double getValue();
	public void setValue(Double value);
}
