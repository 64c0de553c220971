/*
 * Sets one property to one value on every element of a structured selection, and reports the
 * models that own those elements.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PropertyChangeCommand extends AbstractChangeCommand {

	public PropertyChangeCommand(ISelection selection, String propertyName, Object newValue) {
		super(selection, propertyName, newValue);
	}

	@Override
	protected void executePropertyChange() {
		// The selection must be an IStructuredSelection of model elements; each element receives
		// the same newValue.
		for (OMAbstractModelElement element : (List<OMAbstractModelElement>) ((IStructuredSelection)selection).toList()) {
			ModelUtilities.setPropertyValue(element, propertyName, newValue);
		}
	}

	@Override
	public Set<OMModel> getModels() {
		// The models come from the same selection list, so they match the elements this command
		// changes.
		return ModelUtilities.getAMEModels(((IStructuredSelection)selection).toList());
	}

}
