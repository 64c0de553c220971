/*
 * Maps an oval's radii to a width and height for resizing; a circle uses radius X for both. The
 * affected property set and a shared zero center delta tell callers what edits change and where
 * the center lies.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableOval extends AbstractGroupableRotatableEditable<Oval> implements IResizable, IRotatable {

	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation",
			"Radius X", "Radius Y", "Line Width" });

	public EditableOval(Oval oval) {
		super(oval);
	}

	@Override
	public double getHeight() {
		// For a circle radius Y is ignored, so width and height are both twice radius X.
		if (model.isCircle()) {
			return model.getRadiusX() * 2;
		} else {
			return model.getRadiusY() * 2;
		}
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public double getWidth() {
		return model.getRadiusX() * 2;
	}

	@Override
	public void setHeight(double height) {
		if (model.isCircle()) {
			// For a circle a height change writes radius X, which changes the width too.
			model.setRadiusX(height / 2);
		} else {
			model.setRadiusY(height / 2);
		}
	}

	@Override
	public void setWidth(double width) {
		model.setRadiusX(width / 2);
	}

	@Override
	public void setSize(Dimension dimension) {
		setSize(dimension.preciseWidth(), dimension.preciseHeight());
	}

	@Override
	public void setSize(double width, double height) {
		// A circle takes the larger side, e.g. width 30 and height 50 set radius X to 25.
		if (model.isCircle()) {
			setWidth(Math.max(width, height));
		} else {
			setWidth(width);
			setHeight(height);
		}
	}

	/**
	 * Static and never written, so every oval returns the same zero offset.
	 */
	private static final double[] centerDelta = { 0, 0 };

	@Override
	public double[] getCenterDelta() {
		return centerDelta;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
