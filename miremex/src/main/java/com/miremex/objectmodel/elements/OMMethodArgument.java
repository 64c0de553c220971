/*
 * Copyable typed method argument whose name and type are plain strings, plus a field count.
 */
package com.miremex.objectmodel.elements;

import com.miremex.util.ICopiable;

public interface OMMethodArgument extends ITypedElement, OMDataObject, ICopiable
{
	public int getFieldCount();
	
	@Override
	public String getName();
	public void setName(String name);
	@Override
	public String getType();
	public void setType(String type);
}
