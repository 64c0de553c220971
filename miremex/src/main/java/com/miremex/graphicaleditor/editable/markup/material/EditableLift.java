/*
 * Edits a lift model in pixels while the model stores width and depth in its own length units,
 * converting with the origin's scale. Rotation is passed straight to the model, and the editor's
 * height maps to the model's depth. The hanging-connection set is only stored here, and connect
 * and drop do nothing.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.MarkupConnectable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable for a lift. Width and depth are kept in the model's own length units, and the editor's
 * height maps to the model depth.
 */
public class EditableLift 
	extends AbstractOriginableEditable<Lift> 
	implements IResizable, IRotatable, MarkupConnectable,
	ConvweyorConnectable
{
	public EditableLift(Lift lift) {
		super(lift);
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
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		// Delegates to the double overload, which sets width first and then height.
		setSize(size.preciseWidth(), size.preciseHeight());
	}
	
	@Override
	public void setSize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}
	
	@Override
	public double getHeight() {
		// The model depth, converted to pixels with the origin's scale.
		return ScaleUtilities.toPixels(getOrigin(), model.getDepth());
	}

	@Override
	public void setHeight(double height) {
		LengthUnits units = model.getDepth().getUnit();
		// Dividing by the pixel length of one unit turns pixels into the depth's current unit. For
		// example, if one unit is 20 px, a height of 100 px becomes a depth of 5 in that same
		// unit.
		height /= ScaleUtilities.toPixels(getOrigin(), 1, units);
		model.setDepth(new UnitValue(height, units));
	}
	
	@Override
	public double getWidth() {
		return ScaleUtilities.toPixels(getOrigin(), model.getWidth());
	}

	@Override
	public void setWidth(double width) {
		LengthUnits units = model.getWidth().getUnit();
		// Same conversion as setHeight, keeping the unit of the current width.
		width /= ScaleUtilities.toPixels(getOrigin(), 1, units);
		model.setWidth(new UnitValue(width, units));
	}
	
	@Override
	public double[] getCenterDelta() {
		// A zero delta, so the lift's centre needs no offset.
		return Utilities.ZERO_DELTA;
	}
	
	@Override
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		// Stored as given, replacing the immutable empty set the field starts with.
		this.hangingConnections = hangingConnections;
	}
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();

	@Override
	public void connect(Set<OMAbstractModelElement> selectedElements) {
		
	}
	
	@Override
	public void drop(Set<OMAbstractModelElement> selectedElements) {}
}
