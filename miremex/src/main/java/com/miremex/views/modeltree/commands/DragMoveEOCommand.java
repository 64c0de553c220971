/*
 * Undoable command that moves an embedded object, and its presentation if it has one, between two
 * orderable containers while remembering sibling positions. execute records which element follows
 * each object in the source, moves it with a plain add and then records its follower in the
 * target; redo and undo insert before those recorded followers, so repeated undo and redo
 * reproduce the same order. The followers are set only by execute, so it must run first.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;

import java.util.HashSet;
import java.util.Set;

public class DragMoveEOCommand implements ICommand {

	protected OMEmbeddedObject eo;
	protected OMEmbeddedObjectPresentation eop;
	protected IOrderableContainer sourceContainer;
	protected IOrderableContainer targetContainer;
	/**
	 * Followers recorded by execute, two for eo and two for eop, each the insertBefore anchor in
	 * the container its name says.
	 */
	protected OMAbstractModelElement nextElementInSource;
	protected OMAbstractModelElement nextElementInTarget;
	protected OMAbstractModelElement nextElementForEOPInTarget;
	protected OMAbstractModelElement nextElementForEOPInSource;

	public DragMoveEOCommand(OMEmbeddedObject eo, IOrderableContainer targetContainer) {
		this.eo = eo;
		this.eop = eo.getPresentation();
		this.sourceContainer = (IOrderableContainer)eo.getParent();
		this.targetContainer = targetContainer;
	}

	@Override
	public void execute() {
		// Read before removal, while eo still has a place in the source from which its follower
		// can be taken.
		nextElementInSource  = sourceContainer.getFollowingElement(eo);
		sourceContainer.removeModelElement(eo);
		targetContainer.addModelElement(eo);
		// Read after the add to capture where addModelElement placed eo, so redo can put it back
		// at the same spot.
		nextElementInTarget = targetContainer.getFollowingElement(eo);
		// An object without a presentation moves alone; the same null check guards every eop step
		// in execute, redo and undo.
		if (eop != null) {
			nextElementForEOPInSource  = sourceContainer.getFollowingElement(eop);
			sourceContainer.removeModelElement(eop);
			targetContainer.addModelElement(eop);
			nextElementForEOPInTarget = targetContainer.getFollowingElement(eop);
		}
		CommandUtil.getTreeView().addToSelection(eo);
	}
	
	@Override
	public String getCommandName() {
		return String.format(ActionsMessages.moveCommandName, eo.getName());
	}

	@Override
	public void redo() {
		sourceContainer.removeModelElement(eo);
		targetContainer.insertBefore(eo, nextElementInTarget);
		if (eop != null) {
			sourceContainer.removeModelElement(eop);
			targetContainer.insertBefore(eop, nextElementForEOPInTarget);
		}
		CommandUtil.getTreeView().addToSelection(eo);
	}

	@Override
	public void undo() {
		// Removing from the target before inserting into the source mirrors redo, so eo is never a
		// child of both containers.
		targetContainer.removeModelElement(eo);
		sourceContainer.insertBefore(eo, nextElementInSource);
		if (eop != null) {
			targetContainer.removeModelElement(eop);
			sourceContainer.insertBefore(eop, nextElementForEOPInSource);
		}
		CommandUtil.getTreeView().addToSelection(eo);
	}

	public final Set<OMModel> getModels() {
		Set<OMModel> models = new HashSet<OMModel>();
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement)sourceContainer));
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement)targetContainer));
		return models;
	}
}
