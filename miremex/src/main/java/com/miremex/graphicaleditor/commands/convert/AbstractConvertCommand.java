/*
 * Replaces one model element with a new element built by a subclass's create method, as an
 * undoable command. The constructor records the element's current parent, the element after it in
 * an ordered parent, and the target container, which is the element's level for level elements and
 * otherwise the given container. Execute and redo both run doit, which builds a fresh instance and
 * swaps it in. Undo removes that instance and reinserts the original at its recorded place.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.graphicaleditor.commands.ElementCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;

/**
 * Converts one element into another. The new element is created by method
 * {@link AbstractConvertCommand#create(OMAbstractModelElement)} and replaces the original element,
 * being added to the new container (the element's level for level elements).
 */
public abstract class AbstractConvertCommand extends ElementCommand {

	/**
	 * Parent at construction time; stays null when that parent is not an IContainer, and then doit
	 * and undo leave the tree unchanged.
	 */
	protected IContainer oldContainer;

	protected IContainer newContainer;

	/**
	 * Element after the original in an ordered parent, used by undo to reinsert the original at
	 * its former position.
	 */
	protected OMAbstractModelElement followingElement;

	/**
	 * Result of the latest create call; null before doit runs or when create returns null.
	 */
	private OMAbstractModelElement createdInstance;

	public AbstractConvertCommand(OMAbstractContainerElement container, OMAbstractModelElement element) {
		super(container, element);
		if (element instanceof ILevelElement) {
			newContainer = ((ILevelElement) element).getLevel();
		} else {
			newContainer = container;
		}
		if (element.getParent() instanceof IContainer) {
			oldContainer = (IContainer) element.getParent();
		}
		// Captured here, while the element is still in its parent, because doit removes it later.
		if (element.getParent() instanceof IOrderableContainer) {
			followingElement = ((IOrderableContainer) element.getParent()).getFollowingElement(element);
		}
	}

	@Override
	public void execute() {
		doit();
	}

	@Override
	public void redo() {
		// Redo calls create again instead of reusing the earlier instance.
		doit();
		super.redo();
	}

	@Override
	public void undo() {

		// The transaction is ended below only when this call opened it, so an outer transaction
		// stays open.
		boolean hasOwnTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			// Same guard as doit: when either value is null, nothing was swapped and nothing is
			// restored.
			if (createdInstance != null && oldContainer != null) {
				newContainer.removeModelElement(createdInstance);
				if (oldContainer instanceof IOrderableContainer) {
					((IOrderableContainer) oldContainer).insertBefore(element, followingElement);
				} else {
					oldContainer.addModelElement(element);
				}
			}
			super.undo();
		} finally {
			if (hasOwnTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	public void doit() {
		boolean hasOwnTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			// create runs even when oldContainer is null, so getCreatedInstance can return an
			// instance that was never added.
			createdInstance = create(element);
			if (createdInstance != null && oldContainer != null) {
				oldContainer.removeModelElement(element);
				newContainer.addModelElement(createdInstance);
			}
		} finally {
			if (hasOwnTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	/**
	 * Returns the replacement, or null to leave the element in place.
	 */
	abstract OMAbstractModelElement create(OMAbstractModelElement element);

	public OMAbstractModelElement getCreatedInstance() {
		return createdInstance;
	}

}
