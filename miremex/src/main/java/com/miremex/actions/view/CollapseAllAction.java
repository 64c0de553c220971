package com.miremex.actions.view;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.modeltree.ModelTreeView;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Collapses the model tree on demand; the view may be null, in which case run does nothing.
 */
public class CollapseAllAction extends AbstractSimpleAction {
    private ModelTreeView modelTreeView;

    public CollapseAllAction(IWorkbenchWindow window, ModelTreeView modelTreeView) {
        super(window);
        this.modelTreeView = modelTreeView;
        setId("com.miremex.actions.view.CollapseAllAction");
        setText(ActionsMessages.COLLAPSE_ALL);
        setToolTipText(ActionsMessages.COLLAPSE_ALL);
        // Sets the initial enabled state once the id and labels are in place.
        modelsCountActionEnablement();
    }

    @Override
    public void run() {
        if (modelTreeView != null)
            modelTreeView.collapseAll();
    }
}
