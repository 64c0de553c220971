/*
 * Gives a fluid storage tank two size values, diameter and height. Each is a plain double starting
 * at 0, and its setter fires a property change under the field's @Property name. Unlike Pipe and
 * BulkConveyorBelt, the tank has no point list and no segments.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A storage tank of the fluid library.
 */
public class StorageTank extends AbstractFluidMarkup implements OMStorageTank {

	/**
	 * Uses the same "Diameter" property name and label as Pipe.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DIAMETER)
	@Property("Diameter")
	private double diameter;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Diameter")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height;

	public StorageTank() {
		super();
	}

	public StorageTank(String name) {
		super(name);
	}

	@Override
	public double getDiameter() {
		return diameter;
	}

	@Override
	public void setDiameter(double diameter) {
		double old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		// There is no range check, so a zero or negative height is stored and announced like any
		// other value.
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}
}
