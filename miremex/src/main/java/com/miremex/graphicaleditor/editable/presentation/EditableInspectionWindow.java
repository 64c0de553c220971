/*
 * Makes an inspection window resizable by passing width and height straight to the model. Its
 * label is cleared at construction, and its center delta is half its size.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.InspectionWindow;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableInspectionWindow extends AbstractGraphicalEditable<InspectionWindow> implements IResizable {

	public EditableInspectionWindow(InspectionWindow window) {
		super(window);
		// The label is set to null right after the superclass constructor runs.
		setLabel(null);
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension dimension) {
		// Uses the precise double values so fractional sizes pass through unchanged.
		setSize(dimension.preciseWidth(), dimension.preciseHeight());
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

	/**
	 * Reused per instance and rewritten on each call, e.g. a 200 by 100 window yields {100, 50}.
	 */
	private double[] centerDelta = { 0, 0 };

	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = model.getWidth() / 2;
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
	}

}
