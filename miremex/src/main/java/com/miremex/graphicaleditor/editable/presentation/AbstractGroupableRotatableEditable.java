package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Groupable editable of an element with its own rotation: the rotation it reads and writes is the
 * element's own plus that of the groups around it.
 */
public abstract class AbstractGroupableRotatableEditable<T extends OMAbstractGraphicalElement> extends AbstractGroupableEditable<T>
		implements IRotatable {

	protected AbstractGroupableRotatableEditable(T model) {
		super(model);
	}

	private com.miremex.objectmodel.elements.graphical.IRotatable rotatableModel() {
		return (com.miremex.objectmodel.elements.graphical.IRotatable) model;
	}

	@Override
	public float getRotation() {
		return super.getRotation() + rotatableModel().getRotation();
	}

	@Override
	public void setRotation(float rotation) {
		rotatableModel().setRotation(rotation - super.getRotation());
	}
}
