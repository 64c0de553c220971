package com.miremex.graphicaleditor.editable.action;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable of an action chart block. The block is centred horizontally on its position and hangs
 * below it, so it is resized about its top centre. While blocks are edited it keeps the links to
 * the blocks of its chain that are not edited.
 */
public class EditableActionElement<T extends OMAbstractActionElement> extends AbstractGraphicalEditable<T> implements IResizable {

	private final List<EditableActionLink> actionLinks = new ArrayList<>();

	public EditableActionElement(T element) {
		super(element);
	}

	@Override
	public T getModel() {
		return model;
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
	public double[] getCenterDelta() {
		return new double[] { 0, getHeight() / 2 };
	}

	public void addActionLink(EditableActionLink link) {
		actionLinks.add(link);
	}
}
