/*
 * Lets the editor resize and rotate an elevator. Sizes are in pixels on the editor side and in
 * model units on the model side, converted through ScaleUtilities with the origin's scale. The
 * editor's height maps onto the model's depth, and rotation passes through unchanged.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableElevator extends AbstractOriginableEditable<Elevator> implements IResizable,
		IRotatable {

	public EditableElevator(Elevator model) {
		super(model);
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float angle) {
		model.setRotation(angle);	
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());	
	}

	@Override
	public void setSize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	public double getHeight() {
		return ScaleUtilities.toPixels(getOrigin(), model.getDepth());
	}

	@Override
	public void setHeight(double height) {
		// The model's current depth is passed to the conversion along with the pixel value and the
		// origin.
		model.setDepth(ScaleUtilities.toUnits(height, getOrigin(), model.getDepth()));
	}

	@Override
	public double getWidth() {
		return ScaleUtilities.toPixels(getOrigin(), model.getWidth());
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(ScaleUtilities.toUnits(width, getOrigin(), model.getWidth()));
	}

	@Override
	public double[] getCenterDelta() {		
		// Returns the shared zero delta rather than half the size, unlike the density map and
		// rectangle wall editables.
		return Utilities.ZERO_DELTA;
	}	

}
