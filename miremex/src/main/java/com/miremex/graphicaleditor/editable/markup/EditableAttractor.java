/*
 * Adapts an attractor model for the editor: rotation reads and writes go straight to the model,
 * and the properties reported as affected are its position and its rotation.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;

import java.util.Set;

/**
 * Editable of an attractor: a point in its area with a direction that the rotate handle turns.
 */
public class EditableAttractor extends AbstractGraphicalEditable<OMAttractor> implements IRotatable {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation");

	public EditableAttractor(OMAttractor attractor) {
		super(attractor);
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	/**
	 * The angle is passed to the model unchanged, with no range check or normalisation here.
	 */
	@Override
	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
