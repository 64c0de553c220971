/*
 * Marker tying a model element's property to a text Position, with default offset and length read
 * from that position.
 */
package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.text.Position;

public interface ISourceMarker extends ICodePlace, Comparable
{

	public OMAbstractModelElement getElement();

	public String getPropertyName();

	public Position getPosition();
	
	public default int getOffset()
	{
		return getPosition().offset;
	}

	public default int getLength()
	{
		return getPosition().length;
	}

}
