package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Deletes one model element, as the object model's delete command does, for the actions and
 * scripts outside the object model that create it.
 */
public class DeleteCommand extends com.miremex.objectmodel.commands.DeleteCommand {

	public DeleteCommand(OMAbstractModelElement element) {
		super(element);
	}
}
