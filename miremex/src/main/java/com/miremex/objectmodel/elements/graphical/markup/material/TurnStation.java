/*
 * Conveyor-node element that adds one length property, the diameter, to what
 * AbstractControlledConveyorNode supplies. It names its library descriptor by a fixed class-name
 * string. setDiameter fires "Diameter", the same key the field's @Property declares, with the old
 * and new value objects.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A turn station of a conveyor network: it turns the items that pass through it.
 */
public class TurnStation extends AbstractControlledConveyorNode implements OMTurnStation {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Radius")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.DIAMETER)
	@Property("Diameter")
	private IUnitValue<Double, LengthUnits> diameter = new UnitValue<>(2.0, LengthUnits.METER);

	public TurnStation() {
		super();
	}

	public TurnStation(String name) {
		super(name);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getDiameter() {
		return diameter;
	}

	@Override
	public void setDiameter(IUnitValue<Double, LengthUnits> diameter) {
		// The old value is captured before the assignment so listeners get both; the given value
		// object is stored as passed.
		IUnitValue<Double, LengthUnits> old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	@Override
	public String getFullLibraryClassName() {
		// A string literal, so the compiler does not check that this descriptor class exists.
		return "com.miremex.libraries.material_handling.ConveyorTurnStationDescriptor";
	}
}
