/*
 * Adds to a container an element that a callback builds lazily. execute asks the callback once for
 * the element and then adds it, while redo and undo add or remove that same instance without
 * calling the callback again. If the callback returns null, redo and undo do nothing.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;

import java.util.Set;

/**
 *
 * @param <T> type of the created AME
 */
public class CreateCommandWithCallback<T extends OMAbstractModelElement> implements ICommand {

	private final IContainer container;
	private T element;
	private CommandCallback<T> callback;

	public CreateCommandWithCallback(IContainer container, CommandCallback<T> callback) {
		this.container = container;
		this.callback = callback;
	}

	@Override
	public String getCommandName() {
		// Needs execute to have run first, because element stays null until then.
		return gc.jc + element.getObjectTypeName();
	}

	@Override
	public void execute() {
		element = callback.create(container);
		// Reuses redo, so the null check and the add step exist in one place.
		redo();
	}

	@Override
	public void redo() {
		if(element != null){
			container.addModelElement(element);
		}
	}

	@Override
	public void undo() {
		if(element != null){
			container.removeModelElement(element);
		}
	}

	@Override
	public Set<OMModel> getModels() {
		// Only the container's models are reported, since the element is created inside it.
		return ModelUtilities.getAMEModels((OMAbstractModelElement) container);
	}

}
