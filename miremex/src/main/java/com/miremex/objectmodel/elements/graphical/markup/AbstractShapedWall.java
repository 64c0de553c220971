/*
 * Adds a rotation to a wall, both as a float field fired as the "Rotation" change and as code text
 * kept through getCode/setCode under its own key.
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
 * A wall of a fixed shape (a rectangle or an oval) that can be turned around its origin.
 */
public abstract class AbstractShapedWall extends AbstractWall implements OMAbstractShapedWall {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z-Height")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	public AbstractShapedWall() {
		super();
	}

	public AbstractShapedWall(String name) {
		super(name);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		// The old value is captured before the write, so the event carries both values.
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public String getRotationCode() {
		return getCode("Rotation Code");
	}

	@Override
	public void setRotationCode(String rotationCode) {
		// Setting the code leaves the float rotation untouched.
		setCode("Rotation Code", rotationCode);
	}
}
