/*
 * Adds an already built element to a container; undo removes it again and gives the element back
 * the parent it had when the command was constructed. The reported models cover the container and
 * that original parent.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;

import java.util.HashSet;
import java.util.Set;

public class CreateCommand implements ICommand {

	private final IContainer container;
	private final OMAbstractModelElement element;
	private final OMAbstractModelElement originalParent;

	protected CreateCommand(IContainer container, OMAbstractModelElement element) {
		this.container = container;
		this.element = element;
		// The parent is captured at construction, before execute adds the element anywhere, and
		// may be null.
		this.originalParent = element.getParent();
	}

	@Override
	public void execute() {
		this.container.addModelElement(element);
	}

	@Override
	public String getCommandName() {
		// The name is gc.jc followed by the element's type name.
		return gc.jc + element.getObjectTypeName();
	}

	@Override
	public void redo() {
		this.execute();
	}

	@Override
	public void undo() {
		container.removeModelElement(element);
		// Restores the parent captured at construction, which may be null for a newly built
		// element.
		element.setParent(originalParent);
	}

	@Override
	public final Set<OMModel> getModels() {
		Set<OMModel> models = new HashSet<>();
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement) container));

		if (originalParent != null) {
			models.addAll(ModelUtilities.getAMEModels(originalParent));
		}

		return models;
	}

	public OMAbstractModelElement getElementInstance() {
        return element;
    }


}
