/*
 * Tree-view delete action that inherits all behaviour from the shared delete action and only
 * groups its steps into a TreeViewCompoundCommand.
 */
package com.miremex.views.modeltree.actions;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.views.modeltree.commands.TreeViewCompoundCommand;

import org.eclipse.jface.viewers.ISelectionChangedListener;

public class DeleteAction extends com.miremex.actions.edit.DeleteAction implements ISelectionChangedListener {
    protected CompoundCommand createCompoundCommand(String cmdName) {
        return new TreeViewCompoundCommand(cmdName);
    }
}
