/*
 * Command base that selects the command's elements in the model tree after every undo or redo.
 * Subclasses supply the real undo and redo work and the selection. getModels derives the affected
 * models from that same selection.
 */
package com.miremex.views.property;

import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.views.modeltree.ModelTreeView;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;

public abstract class AbstractSelectCommand implements ICommand
{

    @Override
    public void redo()
    {
        execRedo();
        // The sync runs after the change, so the tree selection reflects the restored state.
        syncModelTreeSelection();
    }

    @Override
    public void undo()
    {
        execUndo();
        syncModelTreeSelection();
    }

    private void syncModelTreeSelection()
    {
        // Nothing is synced when showView returns null. Any non-null result is cast to
        // ModelTreeView, so the id must name that view.
        IViewPart view = EditorUtils.showView("com.miremex.views.modeltree.ModelTreeView", 3); //$NON-NLS-1$
        if (view != null)
            ((ModelTreeView) view).setSelection(getSelection());
    }

    public abstract void execUndo();

    public abstract void execRedo();

    public abstract ISelection getSelection();

    /**
     * Returns models which are affected by this command by analyzing selection.
     * 
     * @return models
     */
    public final Set<OMModel> getModels()
    {
        ISelection selection = getSelection();
        // Only a StructuredSelection is analysed; any other selection yields the shared, immutable
        // empty set.
        if (selection instanceof StructuredSelection) {
            return ModelUtilities.getAMEModels(((StructuredSelection) selection).toList());
        }
        return Collections.emptySet();
    }

}
