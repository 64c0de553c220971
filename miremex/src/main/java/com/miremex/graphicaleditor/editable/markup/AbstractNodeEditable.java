package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Editable of a network node with an area (rectangle or polygon node): it keeps its origin for the
 * undo and move logic, and the rotate handle turns it; each node says what its rotation is.
 */
public abstract class AbstractNodeEditable<T extends OMAbstractGraphicalElement> extends AbstractOriginableEditable<T>
		implements IRotatable {

	protected AbstractNodeEditable(T model) {
		super(model);
	}
}
