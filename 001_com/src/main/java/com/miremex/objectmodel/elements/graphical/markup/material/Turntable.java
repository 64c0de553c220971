package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A turntable of a conveyor network: it turns with the item on it from one conveyor to another.
 */
public class Turntable extends AbstractControlledConveyorNode implements OMTurntable {

	private IUnitValue<Double, LengthUnits> diameter = new UnitValue<>(2.0, LengthUnits.METER);

	public Turntable() {
		super();
	}

	public Turntable(String name) {
		super(name);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getDiameter() {
		return diameter;
	}

	@Override
	public void setDiameter(IUnitValue<Double, LengthUnits> diameter) {
		IUnitValue<Double, LengthUnits> old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.ConveyorTurntableDescriptor";
	}
}
