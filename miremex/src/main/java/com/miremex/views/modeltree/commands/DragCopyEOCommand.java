/*
 * Undoable command that copies an embedded object together with its presentation into a target
 * container. execute clones the object, reparents and renames the clone, then adds both the clone
 * and the presentation taken from it as two separate children; redo re-adds those same two objects
 * and undo removes them, so execute must come first.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.util.CloneSupport;

import java.util.Set;

public class DragCopyEOCommand implements ICommand {

	protected OMEmbeddedObject eo;
	protected OMEmbeddedObjectPresentation eop;
	/**
	 * Both clone fields stay null until execute sets them, and redo and undo reuse those
	 * instances.
	 */
	private OMEmbeddedObject clonedEO = null;
	private OMEmbeddedObjectPresentation clonedPresentation = null;
	protected OMAbstractContainerElement sourceContainer;
	protected OMAbstractContainerElement targetContainer;

	public DragCopyEOCommand(OMEmbeddedObject eo, OMAbstractContainerElement targetContainer) {
		this.eo = eo;
		this.eop = eo.getPresentation();
		this.sourceContainer = (OMAbstractContainerElement)eo.getParent();
		this.targetContainer = targetContainer;
	}

	@Override
	public void execute() {
		clonedEO = CloneSupport.clone(eo);
		clonedEO.setParent(this.targetContainer);
		clonedEO.setName(ElementCreator.generateName(clonedEO));

		// The presentation is taken from the clone rather than reused from eop, so the copy is
		// paired with the clone's own presentation object.
		clonedPresentation = clonedEO.getPresentation();
		targetContainer.addModelElement(clonedEO);
		targetContainer.addModelElement(clonedPresentation);
		CommandUtil.getTreeView().addToSelection(clonedEO);
	}

	@Override
	public String getCommandName() {
		return String.format(ActionsMessages.copyCommandName, eo.getName());
	}

	@Override
	public void redo() {
		targetContainer.addModelElement(clonedEO);
		targetContainer.addModelElement(clonedPresentation);
		CommandUtil.getTreeView().addToSelection(clonedEO);
	}

	@Override
	public void undo() {
		// Removal runs in reverse of the add order: presentation first, then the object it belongs
		// to.
		targetContainer.removeModelElement(clonedPresentation);
		targetContainer.removeModelElement(clonedEO);
	}

	public final Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(targetContainer);
	}
}
