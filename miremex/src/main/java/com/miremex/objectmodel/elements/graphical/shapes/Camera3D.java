/*
 * Keeps a 3D camera's two rotation values as floats, with each setter firing a property event
 * carrying the old and new value. It also keeps a code string for each rotation under the key
 * named by that field's dualWith. Both rotations start at 0.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A camera of the 3D scene at (x, y, z), turned around the x axis (tilt) and the z axis (heading).
 */
public class Camera3D extends Abstract3DShape implements OMCamera3D {

	/**
	 * A float, unlike the double fields of the other shapes here, although its widget is the
	 * double text editor.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Rotation X Code")
	@Label(LabelsRepo.ROTATION_X)
	@Property("Rotation X")
	private float rotationX;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rotation X")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Rotation Z Code")
	@Label(LabelsRepo.ROTATION_Z)
	@Property("Rotation Z")
	private float rotationZ;

	public Camera3D() {
		super();
	}

	public Camera3D(String name) {
		super(name);
	}

	@Override
	public float getRotationX() {
		return rotationX;
	}

	@Override
	public void setRotationX(float rotationX) {
		float old = this.rotationX;
		this.rotationX = rotationX;
		firePropertyChange("Rotation X", old, rotationX);
	}

	@Override
	public float getRotationZ() {
		return rotationZ;
	}

	@Override
	public void setRotationZ(float rotationZ) {
		float old = this.rotationZ;
		this.rotationZ = rotationZ;
		firePropertyChange("Rotation Z", old, rotationZ);
	}

	@Override
	public String getRotationXCode() {
		// The key matches the dualWith on rotationX, so the code text edited with that field is
		// read and written here.
		return getCode("Rotation X Code");
	}

	@Override
	public void setRotationXCode(String rotationXCode) {
		setCode("Rotation X Code", rotationXCode);
	}

	@Override
	public String getRotationZCode() {
		// Same pairing as for rotationX, under the key named by rotationZ's dualWith.
		return getCode("Rotation Z Code");
	}

	@Override
	public void setRotationZCode(String rotationZCode) {
		setCode("Rotation Z Code", rotationZCode);
	}
}
