/*
 * Property-view command that forwards execution, undo, redo, selection and command name to one
 * change command from the subclass. It inherits model-tree selection sync after undo and redo from
 * AbstractSelectCommand.
 */
package com.miremex.views.property;

import com.miremex.objectmodel.commands.AbstractChangeCommand;

import org.eclipse.jface.viewers.ISelection;

public abstract class AbstractPVCommand extends AbstractSelectCommand
{
    @Override
    public void execute()
    {
        getChangeCommand().execute();
    }

    @Override
    public void execRedo()
    {
        getChangeCommand().redo();
    }

    @Override
    public void execUndo()
    {
        getChangeCommand().undo();
    }

    @Override
    public ISelection getSelection()
    {
        return getChangeCommand().getSelection();
    }

    @Override
    public String getCommandName()
    {
        return getChangeCommand().getCommandName();
    }

    /**
     * Every forwarding method calls this again. They act on the same command only if it returns
     * one stored instance, as PVPropertyChangeCommand does.
     */
    public abstract AbstractChangeCommand getChangeCommand();

}
