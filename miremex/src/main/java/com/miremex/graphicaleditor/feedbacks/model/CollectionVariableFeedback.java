package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.model.EditableVariable;

/**
 * Ring around a collection variable's 16 unit icon, centred on its position.
 */
public class CollectionVariableFeedback extends AuxVariableFeedback {

	public CollectionVariableFeedback(EditableVariable variable) {
		super(variable, 16);
	}
}
