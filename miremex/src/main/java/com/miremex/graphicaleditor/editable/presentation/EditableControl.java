package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;

import java.util.Set;

/**
 * Editable of a control (button, check box, edit box ...): a box from its position that is moved
 * and resized.
 */
public class EditableControl<T extends OMControl> extends AbstractGroupableEditable<T> implements IResizable {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Width", "Height");

	public EditableControl(T control) {
		super(control);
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
