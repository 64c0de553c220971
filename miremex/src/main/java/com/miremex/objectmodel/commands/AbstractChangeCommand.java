/*
 * Base for commands that set one property on every element of a structured selection. execute
 * records each element's current value of that property, in selection order, and then calls the
 * subclass's executePropertyChange. undo writes the recorded values back, paired by position. redo
 * reapplies the change without recording again, so the values from the first execute are kept.
 * Every selection item is cast to OMAbstractModelElement.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class AbstractChangeCommand implements ICommand {

	protected final ISelection selection;
	protected final String propertyName;
	protected List<Object> oldValues;
	protected final Object newValue;

	public AbstractChangeCommand(final ISelection selection, final String propertyName, final Object newValue) {
		this.selection = selection;
		this.propertyName = propertyName;
		this.newValue = newValue;
		oldValues = null;
	}

	public String getCommandName() {
		return gc.en;
	}

	public void redo() {
		executePropertyChange();
	}

	protected void collectUndoInfo() {
		oldValues = new ArrayList<>();
		
		for ( final Object obj : (List<Object>)(Object) ((IStructuredSelection) selection).toList()) {
			oldValues.add(ModelUtilities.getPropertyValue((OMAbstractModelElement) obj, propertyName));
		}
	}

	public void undo() {
		int index = 0;
		// undo needs execute to have run first, since oldValues stays null until collectUndoInfo
		// fills it. It also relies on toList returning the elements in the same order as when the
		// values were recorded.
		for (final OMAbstractModelElement elem : (List<OMAbstractModelElement>)(Object) ((IStructuredSelection) selection).toList()) {
			ModelUtilities.setPropertyValue(elem, propertyName, oldValues.get(index));
			index++;
		}
	}

	public ISelection getSelection() {
		return selection;
	}

	public void execute() {
		collectUndoInfo();
		executePropertyChange();
	}
	
	protected abstract void executePropertyChange();


}
