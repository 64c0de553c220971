/*
 * Lets the editor resize and rotate a group of escalators placed side by side. The editor's width
 * is the escalator length plus both landings. Its height spans all the escalators and the internal
 * balustrades between them. Both are read directly from model values, without scale conversion.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableEscalator extends AbstractOriginableEditable<EscalatorGroup> implements IResizable,
	IRotatable {

	public EditableEscalator(EscalatorGroup model) {
		super(model);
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
	public double getWidth() {
		return model.getLength() + model.getLowerLandingLength() + model.getUpperLandingLength();
	}

	@Override
	public void setWidth(double width) {
		// The landings keep their lengths, so only the escalator length absorbs a width change.
		double length = width - (model.getLowerLandingLength() + model.getUpperLandingLength());
		model.setLength(length);		
	}

	/*
	 * the general height equals escalatorWidth * nescalators plus the internal balustrades between them.
	 */
	@Override
	public double getHeight() {
		// Three escalators of width 1.0 with balustrades of 0.2 give 3 × 1.0 + 2 × 0.2 = 3.4. The
		// count comes from the origin here, while setHeight counts graphical children.
		int escalators = getOrigin().getNumberOfEscalators();
		double balustradeWidth = model.getInternalBalustradeWidth();
		double escalatorWidth = model.getWidth();
		return escalators * escalatorWidth + (escalators - 1) * balustradeWidth;
	}	

	@Override
	public void setHeight(double height) {
		// exact height definition is not possible at once.
	    int nescalators = model.getGraphicalChildren().size();
		if (nescalators == 1) {
			model.setWidth(height);
		} else {
			// The height difference is spread over the n − 1 gaps. Starting from 3.4 with three
			// escalators, a target of 3.0 takes 0.2 from each 0.2 balustrade and leaves 0. A
			// target of 2.0 gives −0.5, which is stored as 0.5, so the height grows to 4.0.
			double heightDelta = getHeight() - height;
			double internalBalustradeWidth = model.getInternalBalustradeWidth() - heightDelta / (nescalators - 1);
			// for negative cases internalBalustradeWidth < 0, but balustradeWidth remains positive.
			internalBalustradeWidth = Math.abs(internalBalustradeWidth);
			model.setInternalBalustradeWidth(internalBalustradeWidth);
		}		
	}

	private double[] centerDelta = {0.0, 0.0};
	@Override
	public double[] getCenterDelta() {
	    // Holds half of the current width and height, written into one reused array per instance.
	    centerDelta[0] = getWidth() / 2.0;
	    centerDelta[1] = getHeight() / 2.0;
		return centerDelta;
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
