package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

/**
 * Editable of a variable. Its variable type tells the feedback factory how to draw it: a
 * collection ({@link #COLLECTION_VARIABLE}), or one of the connectable kinds that
 * {@link EditableConnectableVariable} names.
 */
public class EditableVariable extends AbstractGraphicalEditable<OMVariable> {

	public static final int COLLECTION_VARIABLE = 1;

	private final int variableType;

	public EditableVariable(OMVariable model, int variableType) {
		super(model);
		this.variableType = variableType;
	}

	public int getVariableType() {
		return variableType;
	}
}
