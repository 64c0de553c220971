/*
 * Adapts a Light3D model element to the editor as a groupable editable that can be centered and
 * rotated about X and Z. The rotation calls map onto the model's angle accessors, so rotation
 * tools treat lights through the same interface as cameras.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;

public class EditableLight3D extends AbstractGroupableEditable<Light3D> implements ICenterable, IRotatableXZ {

	private Light3D light;

	public EditableLight3D(Light3D model) {
		super(model);
		this.light = model;
	}

	@Override
	public float getRotationX() {
		return model.getAngleX();
	}

	@Override
	public float getRotationZ() {
		return model.getAngleZ();
	}

	@Override
	public void setRotationX(float angle) {
		model.setAngleX(angle);
	}

	@Override
	public void setRotationZ(float angle) {
		model.setAngleZ(angle);
	}

	/**
	 * Every light returns the same shared Utilities.ZERO_DELTA array.
	 */
	@Override
	public double[] getCenterDelta() {
		return Utilities.ZERO_DELTA;
	}
}
