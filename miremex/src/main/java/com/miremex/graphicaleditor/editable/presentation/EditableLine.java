/*
 * Makes a line editable as a pointable, groupable item whose origin element can be swapped.
 * Rotation requests are accepted but have no effect.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointableDifference;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;

public class EditableLine extends AbstractGroupableEditable<Line> implements IOriginable, IPointableDifference,
		IRotatable {

	/**
	 * Origin reference, set from the constructor argument and replaceable through setOrigin apart
	 * from the inherited model.
	 */
	private Line line;

	public EditableLine(Line line) {
		super(line);

		this.line = line;
	}

	@Override
	public float getRotation() {
		return super.getRotation();
	}

	/**
	 * Empty body: a rotation value passed in is dropped and the line stays as it is.
	 */
	@Override
	public void setRotation(float rotation) {
	}

	@Override
	public OMAbstractModelElement getOrigin() {
		return line;
	}

	@Override
	public void setOrigin(OMAbstractModelElement element) {
		this.line = (Line) element;
	}

}
