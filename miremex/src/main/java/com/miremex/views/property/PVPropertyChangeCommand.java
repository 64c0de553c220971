/*
 * Property-view command around a PropertyChangeCommand built from a selection, a property name and
 * a value. It is created once in the constructor, so execute, undo and redo all act on the same
 * instance.
 */
package com.miremex.views.property;

import com.miremex.objectmodel.commands.AbstractChangeCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;

import org.eclipse.jface.viewers.ISelection;

/**
 * @see PropertyChangeCommand
 */
public class PVPropertyChangeCommand extends AbstractPVCommand
{

    private AbstractChangeCommand changeCommand;

    public PVPropertyChangeCommand(ISelection selection, String propertyName, Object value)
    {
        changeCommand = new PropertyChangeCommand(selection, propertyName, value);
    }

    @Override
    public AbstractChangeCommand getChangeCommand()
    {
        return changeCommand;
    }
}
