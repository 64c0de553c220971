/*
 * Undoable command that moves a model element from its current parent to another container,
 * renaming it if its name clashes there. execute simply runs redo; undo moves it back and restores
 * the name captured at construction. Both directions leave the element in the tree view's
 * selection.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;

import java.util.HashSet;
import java.util.Set;

public class DragMoveCommand implements ICommand {

	protected OMAbstractModelElement element;
	protected IContainer sourceContainer;
	protected IContainer targetContainer;
	protected OMAbstractModelElement nextElementInSource;
	protected OMAbstractModelElement nextElementInTarget;
	/**
	 * Captured in the constructor before any rename, so undo restores the pre-move name even after
	 * several redo calls.
	 */
	private String originalName;

	public DragMoveCommand(OMAbstractModelElement element, IContainer targetContainer) {
		this.element = element;
		this.sourceContainer = (IContainer)element.getParent();
		this.targetContainer = targetContainer;
		this.originalName = element.getName();
	}

	@Override
	public void execute() {
		redo();
	}

	@Override
	public String getCommandName() {
		return String.format(ActionsMessages.moveCommandName, 
				element.getName());
	}

	@Override
	public void redo() {
		sourceContainer.removeModelElement(element);
		// Uniqueness is checked against the target's children after removal from the source, so a
		// name taken by a sibling in the target is replaced by whatever makeUniqueName returns.
		element.setName(ModelUtilities.makeUniqueName(element.getName(), targetContainer.getChildren()));
		targetContainer.addModelElement(element);
		CommandUtil.getTreeView().addToSelection(element);
	}

	@Override
	public void undo() {
		targetContainer.removeModelElement(element);
		element.setName(originalName);
		sourceContainer.addModelElement(element);
		CommandUtil.getTreeView().addToSelection(element);
	}

	public final Set<OMModel> getModels() {
		Set<OMModel> models = new HashSet<OMModel>();
		// Both containers must be OMAbstractModelElement instances for these casts to succeed.
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement)sourceContainer));
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement)targetContainer));
		return models;
	}
}
