/*
 * Extends the rectangle editable for RoundRectangle models. It adds "Arc Radius" to the affected
 * property names and exposes the model's arc radius as the corner radius.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;

import java.util.Set;

public class EditableRoundRectangle extends EditableRectangle<RoundRectangle> {

	/**
	 * Shared by all instances and returned directly by getAffectedProperties.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] {
			"x",
			"y",
			"Rotation",
			"Width",
			"Height",
			"Line Width",
			"Arc Radius"
	});

	public EditableRoundRectangle(RoundRectangle model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	public double getCornerRadius() {
		return getModel().getArcRadius();
	}
}
