/*
 * Edits a statechart state as a resizable box. Width and height pass straight to the model, and
 * the reported properties are position plus size. Connecting transitions and validation come from
 * the state base classes.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;

import java.util.Set;

/**
 * Editable of a state: a box whose position is its top left corner.
 */
public class EditableState extends AbstractBaseStateEditable<OMState> implements IResizable {

	/**
	 * Position and size names, in one static set shared by every state.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Width", "Height");

	public EditableState(OMState state) {
		super(state);
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	/**
	 * Writes through with no check, so a zero or negative width reaches the model as given.
	 */
	@Override
	public void setWidth(double width) {
		model.setWidth(width);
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
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
