/*
 * Lets the editor resize and rotate a rectangular wall, passing width, height and rotation
 * straight to the model with no unit conversion. The centre delta is half the current size, and
 * the affected properties are a fixed set.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableRectangleWall extends AbstractGraphicalEditable<RectangleWall> implements IResizable, IRotatable {

	/**
	 * Shared by all instances and returned as is by getAffectedProperties.
	 */
	private final static Set<String> propertyNames = Utilities.createHashSet(new String[]{"x", "y", "Rotation", "Width", "Height", "Line Width"});

	public EditableRectangleWall(RectangleWall model) {
		super(model);
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());				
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
		return propertyNames;
	}

	/**
	 * Refilled on each call and returned itself, so an earlier result changes with later calls. A
	 * 10 by 4 wall gives {5, 2}.
	 */
	private double[] centerDelta = {0.0, 0.0};
	@Override
	public double[] getCenterDelta() {				
		centerDelta[0] = model.getWidth() / 2.0; 
		centerDelta[1] = model.getHeight() / 2.0;
		return centerDelta;
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float angle) {	
		model.setRotation( angle );
	}

}
