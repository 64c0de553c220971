/*
 * Adapts any ICommand to AbstractSelectCommand by forwarding execute, undo, redo, name and
 * validation to it. It supplies a fixed selection given at construction, so undoing or redoing the
 * wrapped command also moves the model tree selection to those elements.
 */
package com.miremex.views.property;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ValidateOptions;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class WrappedSelectCommand extends AbstractSelectCommand
{
    private ICommand command;

    /**
     * Returned unchanged by getSelection; it drives both the model-tree sync and getModels.
     */
    private IStructuredSelection selection;

    public WrappedSelectCommand(ICommand command, IStructuredSelection selection)
    {
        this.command = command;
        this.selection = selection;
    }

    @Override
    public void execute()
    {
        command.execute();
    }

    @Override
    public String getCommandName()
    {
        return command.getCommandName();
    }

    @Override
    public void execUndo()
    {
        command.undo();
    }

    @Override
    public void execRedo()
    {
        command.redo();
    }

    @Override
    public ISelection getSelection()
    {
        return selection;
    }

    @Override
    public IStatus validate(ValidateOptions options)
    {
        return command.validate(options);
    }

}
