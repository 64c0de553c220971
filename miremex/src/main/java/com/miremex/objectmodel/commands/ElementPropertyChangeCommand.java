/*
 * Undoable change of one named property on a model element, read and written by property name
 * through ModelUtilities. The old value is read when the command is constructed, and redo simply
 * repeats execute.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

public class ElementPropertyChangeCommand implements ICommand {
	private final OMAbstractModelElement element;
	private final String propertyName;
	private final Object oldValue;
	private final Object newValue;

	public ElementPropertyChangeCommand(OMAbstractModelElement element, String propertyName, Object newValue) {
		this.element = element;
		this.propertyName = propertyName;
		this.newValue = newValue;
		// The old value is read here and not in execute, so undo restores the value the property
		// had when the command was built, even if it changed before execute ran.
		this.oldValue = ModelUtilities.getPropertyValue(element, propertyName);
	}

	@Override
	public String getCommandName() {
		return "Edit Element Property";
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public void undo() {
		ModelUtilities.setPropertyValue(element, propertyName, oldValue);
	}

	@Override
	public void execute() {
		ModelUtilities.setPropertyValue(element, propertyName, newValue);
	}

	public Object getNewValue() {
		return newValue;
	}

    @Override
    public final Set<OMModel> getModels() {
        return ModelUtilities.getAMEModels(element);
    }
}
