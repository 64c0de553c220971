/*
 * Adapts a canvas model to the editor: width and height are read and written straight through to
 * the model, and position and rotation handling come from the groupable rotatable base.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.OMCanvas;

import java.util.Set;

/**
 * Editable of a canvas: a box from its position that is moved, resized and rotated.
 */
public class EditableCanvas extends AbstractGroupableRotatableEditable<OMCanvas> implements IResizable, IRotatable {

	/**
	 * One set shared by every instance and returned as is; it names the position, rotation and
	 * size properties that moving, resizing or rotating a canvas changes.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation", "Width", "Height");

	public EditableCanvas(OMCanvas canvas) {
		super(canvas);
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(width);
	}

	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double height) {
		model.setHeight(height);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
