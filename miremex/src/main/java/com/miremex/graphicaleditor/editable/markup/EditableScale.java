/*
 * Exposes a Scale as a resizable, rotatable editable whose only real dimension is its length.
 * Height always reads as 0, and setHeight ignores its input. The origin starts as the scale
 * itself. The center delta is half the length along X and 0 along Y.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Scale;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableScale extends AbstractGraphicalEditable<Scale> implements IOriginable, IResizable, IRotatable {
	
	private OMAbstractModelElement origin;
	/**
	 * One array is reused on every getCenterDelta call, so a caller that keeps it sees it
	 * overwritten by the next call.
	 */
	private double[] centerDelta = new double[]{0, 0};
	
	public EditableScale(Scale scale) {
		super(scale);
		setOrigin(scale);
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		// Returns null, not an empty set.
		return null;
	}
	
	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getModel().getLength(), getHeight());
	}

	@Override
	public void setSize(Dimension newSize) {
		// The height of the new size is discarded, because only the length can change.
		setWidth(newSize.preciseWidth());
	}

	@Override
	public void setSize(double width, double height) {
		setWidth(width);
	}
	
	@Override
	public double getHeight() {
		return 0;
	}

	@Override
	public void setHeight(double height) {
	}

	@Override
	public double getWidth() {
		return model.getLength();
	}

	@Override
	public void setWidth(double width) {
		// A zero width is ignored so that the length never becomes 0. Negative widths are passed
		// through unchanged.
		if(width !=0){
			model.setLength(width);
		}
	}

	@Override
	public double[] getCenterDelta() {
		// A length of 200 gives a delta of (100, 0).
		centerDelta[0] = getModel().getLength()/2;
		centerDelta[1] = getHeight()/2;
		return centerDelta;
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}

	@Override
	public OMAbstractModelElement getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement origin) {
		this.origin = origin;
	}
}
