/*
 * Adapts a Camera3D model element to the graphical editor as a groupable editable that can be
 * rotated about the X and Z axes. Each rotation getter and setter passes straight through to the
 * model. It reports a fixed set of property names as the ones that editing affects.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;

import java.util.Set;

public class EditableCamera3D extends AbstractGroupableEditable<Camera3D> implements IRotatableXZ {

	/**
	 * One set is shared by every instance, and getAffectedProperties returns this same object
	 * rather than a copy.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] {
			"x",
			"y",
			"Rotation X",
			"Rotation Z"
	});

	private Camera3D camera;

	public EditableCamera3D(Camera3D model) {
		super(model);
		this.camera = model;
	}

	@Override
	public float getRotationX() {
		return model.getRotationX();
	}

	@Override
	public float getRotationZ() {
		return model.getRotationZ();
	}

	@Override
	public void setRotationX(float angle) {
		model.setRotationX(angle);
	}

	@Override
	public void setRotationZ(float angle) {
		model.setRotationZ(angle);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

}
