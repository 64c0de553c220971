/*
 * Holds the orientation setting of a radio-button group control, on top of the list-of-values
 * behaviour it inherits. The setter reports each change under "Orientation", the same name the
 * field's @Property annotation gives it.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A group of radio buttons, one a value.
 */
public class RadioButtons extends ListOfValuesControl implements OMRadioButtons {

	/**
	 * Defaults to VERTICAL, so a new group answers true from isVertical until the orientation is
	 * changed.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Link To")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ORIENTATION)
	@Property("Orientation")
	private OrientationEnum orientation = OrientationEnum.VERTICAL;


	public RadioButtons() {
		super();
	}

	@Override
	public OrientationEnum getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(OrientationEnum orientation) {
		OrientationEnum old = this.orientation;
		this.orientation = orientation;
		firePropertyChange("Orientation", old, orientation);
	}

	/**
	 * Only VERTICAL counts; a null orientation also gives false.
	 */
	@Override
	public boolean isVertical() {
		return orientation == OrientationEnum.VERTICAL;
	}
}
