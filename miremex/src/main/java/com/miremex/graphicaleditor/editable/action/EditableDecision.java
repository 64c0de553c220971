package com.miremex.graphicaleditor.editable.action;

import com.miremex.objectmodel.elements.graphical.action.Decision;

/**
 * Editable of a decision block; the editor copies its branches into the edited copy.
 */
public class EditableDecision extends EditableActionElement<Decision> {

	public EditableDecision(Decision decision) {
		super(decision);
	}
}
