/*
 * Gives a markup point a facing direction: a float rotation fired as "Rotation" on change, and
 * rotation code text kept through getCode/setCode.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A point of an area, facing some direction, where the agents that come to the area stand.
 */
public class Attractor extends AbstractMarkup implements OMAttractor {

	/**
	 * Starts at 0 for a new attractor.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	public Attractor() {
		super();
	}

	public Attractor(String name) {
		super(name);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		// Fired after the write, so listeners that read getRotation see the new value; the event
		// carries the old value too.
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public String getRotationCode() {
		return getCode("Rotation Code");
	}

	@Override
	public void setRotationCode(String rotationCode) {
		// The code text and the float are independent; setting the code does not reset the
		// rotation field.
		setCode("Rotation Code", rotationCode);
	}
}
