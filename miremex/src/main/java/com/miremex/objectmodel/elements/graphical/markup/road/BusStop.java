/*
 * A bus stop whose own state is a length with a unit, defaulting to 15 meters. The offset and side
 * come from the road markup base, and its parent is typed as a road.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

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
 * A bus stop beside a road: buses stop there over its length.
 */
public class BusStop extends AbstractSideRoadMarkup<Road> implements OMBusStop {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.LENGTH)
	@Property("Length")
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
		// The given object is stored as is, with no null check, and the previous object travels in
		// the event.
		this.length = length;
		firePropertyChange("Length", old, length);
	}
}
