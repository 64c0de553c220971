package com.miremex.graphicaleditor.editable.action;

import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;

/**
 * Editable of a loop block (while, do-while, for); the editor copies its body into the edited
 * copy.
 */
public class EditableLoop extends EditableActionElement<AbstractLoop> {

	public EditableLoop(AbstractLoop loop) {
		super(loop);
	}
}
