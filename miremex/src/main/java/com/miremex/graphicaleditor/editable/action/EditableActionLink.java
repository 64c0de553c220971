package com.miremex.graphicaleditor.editable.action;

import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;

/**
 * A link of an action chain between an edited block and a neighbour that is not edited: the
 * previous block and the one after it, whether the edited block is the one before or after the
 * link (its next side), and the block the neighbour is joined to when the edited blocks leave the
 * chain (the first one after the edited blocks, or the last one before them).
 */
public class EditableActionLink {

	private final EditableActionElement<?> previous;
	private final EditableActionElement<?> next;
	private final boolean nextSide;
	private final OMAbstractActionElement rejoined;

	public EditableActionLink(EditableActionElement<?> previous, EditableActionElement<?> next, boolean nextSide,
			OMAbstractActionElement rejoined) {
		this.previous = previous;
		this.next = next;
		this.nextSide = nextSide;
		this.rejoined = rejoined;
	}
}
