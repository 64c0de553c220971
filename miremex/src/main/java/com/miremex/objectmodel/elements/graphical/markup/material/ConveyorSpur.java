/*
 * Places a conveyor node on a conveyor at an offset and on one side of it. The spur keeps its own
 * offset field. Its getOffset and setOffset override the inherited pair and use only that field.
 * Each setter fires its change event after storing the value.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A spur at an offset along a conveyor, on its right or left side, where other conveyors join it.
 */
public class ConveyorSpur extends AbstractConveyorNode implements OMConveyorSpur {

	/**
	 * Starts at 0; it is read and written only through the overriding accessors below.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Offset")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.OFFSET)
	@Property("Offset")
	private double offset;

	/**
	 * False by default, so a new spur sits on the left side until it is set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Offset")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ON_RIGHT_SIDE)
	@Property("On Right Side")
	private boolean onRightSide;

	public ConveyorSpur() {
		super();
	}

	public ConveyorSpur(String name) {
		super(name);
	}

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		double old = this.offset;
		this.offset = offset;
		firePropertyChange("Offset", old, offset);
	}

	@Override
	public boolean isOnRightSide() {
		return onRightSide;
	}

	@Override
	public void setOnRightSide(boolean onRightSide) {
		boolean old = this.onRightSide;
		this.onRightSide = onRightSide;
		firePropertyChange("On Right Side", old, onRightSide);
	}
}
