/*
 * Edits a CAD drawing as a box that is moved, resized and rotated. Position and rotation go
 * through the group conversions of the base classes, while width and height pass straight to the
 * model.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;

import java.util.Set;

/**
 * Editable of a CAD drawing: like an image, a box from its position that is moved, resized and
 * rotated.
 */
public class EditableCADDrawing extends AbstractGroupableRotatableEditable<OMCADDrawing> implements IResizable, IRotatable {

	/**
	 * Rotation is listed because the inherited setter stores the drawing's own rotation: the given
	 * angle minus the rotation of its groups.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation", "Width", "Height");

	public EditableCADDrawing(OMCADDrawing drawing) {
		super(drawing);
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	/**
	 * Stored as given, with no conversion through the groups' frame, unlike the position.
	 */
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
