/*
 * Makes a view area resizable by passing width and height straight to the model. It lists position
 * and size as the properties edits change, and its center delta is half its size.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableViewArea extends AbstractGraphicalEditable<OMViewArea> implements IResizable {

	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y", "Width",
			"Height" });

	public EditableViewArea(OMViewArea omViewArea) {
		super(omViewArea);
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension dimension) {
		// Uses Dimension's integer fields, so fractional sizes are truncated before reaching the
		// model.
		setSize(dimension.width, dimension.height);
	}

	@Override
	public void setSize(double width, double height) {
		model.setWidth(width);
		model.setHeight(height);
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
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(width);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	/**
	 * Reused per instance and rewritten on each call, e.g. an 800 by 600 area yields {400, 300}.
	 */
	private double[] centerDelta = { 0, 0 };

	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = model.getWidth() / 2;
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
	}

}
