package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * Editable of an element that can lie in a group. The model keeps its position relative to its
 * group (and the groups around it, each turned by its rotation); this editable reads and writes the
 * position in the editor's coordinates, and its rotation is that of the groups around it.
 */
public abstract class AbstractGroupableEditable<T extends OMAbstractGraphicalElement> extends AbstractGraphicalEditable<T>
		implements IGroupable {

	protected AbstractGroupableEditable(T model) {
		super(model);
	}

	/**
	 * The group the model lies in, or null.
	 */
	public OMGroup getModelGroup() {
		return model instanceof com.miremex.objectmodel.elements.graphical.IGroupable
				? ((com.miremex.objectmodel.elements.graphical.IGroupable) model).getGroup() : null;
	}

	@Override
	public boolean isGrouped() {
		return getModelGroup() != null;
	}

	/** The model position turned and moved by the groups around it. */
	private double[] getAbsolutePosition() {
		double[] xy = { super.getX(), super.getY() };
		Utilities.convertToAbsolute(xy, getModelGroup());
		return xy;
	}

	@Override
	public double getX() {
		return getAbsolutePosition()[0];
	}

	@Override
	public double getY() {
		return getAbsolutePosition()[1];
	}

	@Override
	public void setX(double x) {
		setPosition(x, getY());
	}

	@Override
	public void setY(double y) {
		setPosition(getX(), y);
	}

	/** Takes the position back into the groups' frame before it is stored. */
	@Override
	public void setPosition(double x, double y) {
		double[] xy = { x, y };
		Utilities.convertToRelative(xy, getModelGroup());
		super.setX(xy[0]);
		super.setY(xy[1]);
	}

	/**
	 * The rotation of the groups around the element (degrees), the sum along the chain of groups.
	 */
	public float getRotation() {
		float rotation = 0;
		for (OMGroup group = getModelGroup(); group != null; group = group.getGroup()) {
			rotation += group.getRotation();
		}
		return rotation;
	}

	/**
	 * The element has no rotation of its own: its rotation is that of its groups, which this does
	 * not change.
	 */
	public void setRotation(float rotation) {
	}
}
