/*
 * Undoable command that copies a model element into a target container by cloning it. execute
 * builds the clone once, reparents and renames it and adds it; redo and undo add and remove that
 * same clone, so execute must run before either. Every add also puts the clone into the tree
 * view's selection.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.util.CloneSupport;

import java.util.Set;

public class DragCopyCommand implements ICommand {

	protected OMAbstractModelElement element;
	/**
	 * Null until execute runs; kept so redo re-adds the identical object instead of making a new
	 * clone.
	 */
	private OMAbstractModelElement clonedElement = null;
	protected OMAbstractContainerElement sourceContainer;
	protected OMAbstractContainerElement targetContainer;

	public DragCopyCommand(OMAbstractModelElement element, OMAbstractContainerElement targetContainer) {
		this.element = element;
		this.sourceContainer = (OMAbstractContainerElement)element.getParent();
		this.targetContainer = targetContainer;
	}

	@Override
	public void execute() {
		clonedElement = CloneSupport.clone(element);
		clonedElement.setParent(this.targetContainer);
		clonedElement.setName(ElementCreator.generateName(clonedElement));
		targetContainer.addModelElement(clonedElement);
		CommandUtil.getTreeView().addToSelection(clonedElement);
	}

	@Override
	public String getCommandName() {
		return String.format(ActionsMessages.copyCommandName,
				element.getName());
	}

	@Override
	public void redo() {
		targetContainer.addModelElement(clonedElement);
		CommandUtil.getTreeView().addToSelection(clonedElement);
	}

	@Override
	public void undo() {
		targetContainer.removeModelElement(clonedElement);
	}

	/**
	 * Only the target's models are reported, since the copy leaves the source container unchanged.
	 */
	public final Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(targetContainer);
	}
}
