package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable of an arc: a piece of the ellipse about the arc's position, from the start angle over
 * the angle (degrees). Width and height are those of the whole ellipse, twice its radii; a
 * circle's height follows its width.
 */
public class EditableArc extends AbstractGroupableRotatableEditable<Arc> implements IResizable, IRotatable {

	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation",
			"Radius X", "Radius Y", "Circle", "Start Angle", "Angle", "Line Width" });

	/** The position is the centre of the ellipse; shared by every instance. */
	private static final double[] centerDelta = { 0, 0 };

	public EditableArc(Arc arc) {
		super(arc);
	}

	@Override
	public double getWidth() {
		return model.getRadiusX() * 2;
	}

	@Override
	public double getHeight() {
		return (model.isCircle() ? model.getRadiusX() : model.getRadiusY()) * 2;
	}

	@Override
	public void setWidth(double width) {
		model.setRadiusX(width / 2);
	}

	/** For a circle this sets radius X, so the width changes as well. */
	@Override
	public void setHeight(double height) {
		if (model.isCircle()) {
			model.setRadiusX(height / 2);
		} else {
			model.setRadiusY(height / 2);
		}
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension dimension) {
		setSize(dimension.preciseWidth(), dimension.preciseHeight());
	}

	/** A circle takes the larger side. */
	@Override
	public void setSize(double width, double height) {
		if (model.isCircle()) {
			setWidth(Math.max(width, height));
		} else {
			setWidth(width);
			setHeight(height);
		}
	}

	public double getStartAngle() {
		return model.getStartAngle();
	}

	public void setStartAngle(double startAngle) {
		model.setStartAngle(startAngle);
	}

	public double getAngle() {
		return model.getAngle();
	}

	public void setAngle(double angle) {
		model.setAngle(angle);
	}

	@Override
	public double[] getCenterDelta() {
		return centerDelta;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
