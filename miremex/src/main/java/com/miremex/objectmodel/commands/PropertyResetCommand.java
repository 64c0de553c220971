/*
 * Resets one named property on every element in a structured selection and reports the models
 * those elements belong to. The constructor hands the selection and property name to the base
 * command with a null new value, and executePropertyChange casts each selected item to
 * AbstractModelElement and asks its property source to reset the value.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Command to reset a property
 */
public class PropertyResetCommand extends AbstractChangeCommand {

    public PropertyResetCommand(ISelection selection,
                                String propertyName) {
        super(selection, propertyName, null);
    }


    /**
     * Change command execute method impl
     * Resets the property of the selected elements
     *
     */
    @Override
    protected void executePropertyChange() {
        List<?> elements = ((IStructuredSelection)selection).toList();
        for (AbstractModelElement element : (List<AbstractModelElement>)elements) {
            element.getPropertySource().resetPropertyValue(propertyName);
        }
    }

    @Override
    public Set<OMModel> getModels() {
        // The models are read from the same selection list, so the selection must be an
        // IStructuredSelection here as well.
        return ModelUtilities.getAMEModels(((IStructuredSelection)selection).toList());
    }
}
