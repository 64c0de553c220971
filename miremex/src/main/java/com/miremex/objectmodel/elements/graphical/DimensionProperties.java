/*
 * Plain holder for three size codes: length, width and height, each an ICodeUnitValue in length
 * units. All three start null, and the setters assign without checks or events, so changes here
 * are not announced to listeners of the owning element.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The length, width and height of the agents of an embedded object, each a code with a length unit.
 */
public class DimensionProperties implements OMDimensionProperties, OMDataObject {

	/**
	 * The wildcard leaves the code's own value type open; only the unit type is fixed.
	 */
	private ICodeUnitValue<?, LengthUnits> length;

	private ICodeUnitValue<?, LengthUnits> width;

	private ICodeUnitValue<?, LengthUnits> height;

	@Override
	public ICodeUnitValue<?, LengthUnits> getLength() {
		return length;
	}

	@Override
	public void setLength(ICodeUnitValue<?, LengthUnits> length) {
		this.length = length;
	}

	@Override
	public ICodeUnitValue<?, LengthUnits> getWidth() {
		return width;
	}

	@Override
	public void setWidth(ICodeUnitValue<?, LengthUnits> width) {
		this.width = width;
	}

	@Override
	public ICodeUnitValue<?, LengthUnits> getHeight() {
		return height;
	}

	@Override
	public void setHeight(ICodeUnitValue<?, LengthUnits> height) {
		this.height = height;
	}
}
