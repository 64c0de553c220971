/*
 * Editable stock variable whose size reads and writes go directly to the OMStockVariable's double
 * width and height.
 */
package com.miremex.graphicaleditor.editable.sd;

import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableStock extends EditableConnectableVariable {

	public EditableStock(OMStockVariable model) {
		super(model, 5);
	}

	public double[] getCenterDelta() {
		// A new array is built on every call, so a caller can change it without affecting others.
		return new double[] { 0, 0 };
	}

	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	public void setSize(Dimension newSize) {
		// Dimension's width and height are ints, so fractional sizes cannot pass through this
		// overload.
		setSize(newSize.width, newSize.height);
	}

	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public double getWidth() {
		return ((OMStockVariable) getModel()).getWidth();
	}

	public void setWidth(double width) {
		((OMStockVariable) getModel()).setWidth(width);
	}

	public double getHeight() {
		return ((OMStockVariable) getModel()).getHeight();
	}

	public void setHeight(double height) {
		((OMStockVariable) getModel()).setHeight(height);
	}
}
