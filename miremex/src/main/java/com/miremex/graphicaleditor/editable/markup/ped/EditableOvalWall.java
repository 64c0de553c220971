/*
 * Lets the editor resize and rotate an oval wall stored as two radii. Editor widths and heights
 * are halved into radii and radii are doubled back into sizes. A circle uses only the x radius for
 * both axes, so its height also reads and writes that radius. The centre delta is always zero and
 * the affected properties are a fixed set.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableOvalWall extends AbstractGraphicalEditable<OvalWall> implements IResizable, IRotatable {

	/**
	 * Shared by all instances and returned directly by getAffectedProperties.
	 */
	private final static Set<String> propertyNames = Utilities.createHashSet(new String[]{"x", "y", "Rotation", "Radius X", "Radius Y", "Line Width"});
	
	public EditableOvalWall(OvalWall model) {
		super(model);
	}	

	@Override
	public double getHeight() {
		// For a circle the y radius is ignored, so the height always equals the width.
		if (model.isCircle()) {
			return model.getRadiusX() * 2.0;
		} else {
			return model.getRadiusY() * 2.0;	
		}
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public double getWidth() {
		return model.getRadiusX() * 2.0;
	}

	@Override
	public void setHeight(double height) {
		if (model.isCircle()) {
			model.setRadiusX(height / 2.0 );
		} else {
			model.setRadiusY(height / 2.0 );	
		}
	}

	@Override
	public void setWidth(double width) {
		model.setRadiusX(width / 2. );
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());				
	}

	@Override
	public void setSize(double width, double height) {
		// A circle takes the larger side as its diameter: 40 by 30 sets the x radius to 20.
		if (model.isCircle()) {
			double max;
			setWidth((max = Math.max(width, height)));
		} else {
			setWidth(width);
			setHeight(height);	
		}
	}

	private final static double[] zeroDelta = {0.0, 0.0};
	@Override
	public double[] getCenterDelta() {
		return zeroDelta;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return propertyNames;
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float angle) {	
		model.setRotation(angle);
	}	

}
