package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A bus stop beside a road: buses stop there over its length.
 */
public class BusStop extends AbstractSideRoadMarkup<Road> implements OMBusStop {

	private IUnitValue<Double, LengthUnits> length = new UnitValue<>(15.0, LengthUnits.METER);

	public BusStop() {
		super();
	}

	public BusStop(String name) {
		super(name);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getLength() {
		return length;
	}

	@Override
	public void setLength(IUnitValue<Double, LengthUnits> length) {
		IUnitValue<Double, LengthUnits> old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}
}
