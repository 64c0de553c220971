/*
 * Holds three lengths of an element, height, length and width, each as an ICodeUnitValue tied to
 * LengthUnits with a wildcard value type, with a getter and a setter for each.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.units.LengthUnits;

public interface OMDimensionProperties extends OMDataObject {

	ICodeUnitValue<?, LengthUnits> getHeight();

	void setHeight(ICodeUnitValue<?, LengthUnits> height);

	ICodeUnitValue<?, LengthUnits> getLength();

	void setLength(ICodeUnitValue<?, LengthUnits> length);

	ICodeUnitValue<?, LengthUnits> getWidth();

	void setWidth(ICodeUnitValue<?, LengthUnits> width);

}
