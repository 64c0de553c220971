/*
 * Moves one model element from its old parent container to a new one, and back again on undo.
 * execute records, when the old parent is orderable, the element that came after it, so that undo
 * can reinsert the element at the same position instead of at the end. Either parent may be null,
 * and then the matching remove or add step is skipped. redo calls execute again, which takes that
 * position anew.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.HashSet;
import java.util.Set;

public class ChangeParentCommand implements ICommand {

	/**
	 * Old parent container.
	 */
	private IContainer oldParent;

	/**
	 * New parent container.
	 */
	private IContainer newParent;

	/**
	 * The model element to be added to another container.
	 */
	private OMAbstractModelElement element;

	/**
	 * Set only by execute; it stays null when the old parent is not orderable or the element was
	 * last, and null is then passed to insertBefore.
	 */
	private OMAbstractModelElement followingElement = null;

	/**
	 * Constructor. Takes the model element which parent needs to be changed and a new parent.
	 *
	 * @param element
	 * @param parent
	 */
	public ChangeParentCommand(OMAbstractModelElement element, IContainer parent) {
		this.newParent = parent;
		this.element = element;
		// If the element's current parent is not an IContainer, oldParent stays null, so execute
		// only adds and undo only removes.
		if (element.getParent() instanceof IContainer) {
			this.oldParent = (IContainer) element.getParent();
		}
	}


	/**
	 * Lets the caller name the old parent explicitly instead of reading it from the element.
	 */
	public ChangeParentCommand(OMAbstractModelElement element, IContainer newParent, IContainer oldParent) {
		this.newParent = newParent;
		this.element = element;
		this.oldParent = oldParent;
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public void undo() {
		if (this.newParent != null) {
			this.newParent.removeModelElement(this.element);
		}
		if (oldParent != null) {
			if (oldParent instanceof IOrderableContainer) {
				((IOrderableContainer) oldParent).insertBefore(element, followingElement);
			} else {
				oldParent.addModelElement(element);
			}

		}
	}

	@Override
	public void execute() {
		if (this.oldParent instanceof IOrderableContainer) {
			// Must be read before the removal below, while the element still has a position in
			// that container.
			followingElement = ((IOrderableContainer) oldParent).getFollowingElement(element);
		}
		if (oldParent != null) {
			oldParent.removeModelElement(element);
		}
		if (this.newParent != null) {
			this.newParent.addModelElement(element);
		}

	}

	@Override
	public String getCommandName() {
		return "";
	}
	
	@Override
	public String toString() {
		return String.format("Element: %s, New Paretn: %s, Old Parent:  %s",element, newParent, oldParent);
	}

	@Override
	public final Set<OMModel> getModels() {
		Set<OMModel> models = new HashSet<>();
		if (newParent != null) {
			// Both parents are cast to model elements; the result is the union of the models on
			// both sides of the move.
			models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement) newParent));
		}
		if (oldParent != null) {
			models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement) oldParent));
		}
		return models;
	}
}
