/*
 * Tracks the current selection and, when exactly one model is selected, reveals that model's file
 * through FileUtils2 on run. selectionChanged keeps selectedModel and the enabled state in step,
 * so run does nothing unless a single model was picked.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenModelFolderAction extends AbstractSelectionListenerAction
{
    /**
     * Set only by selectionChanged; null means that zero or several models are selected.
     */
    OMModel selectedModel = null;

    public OpenModelFolderAction(IWorkbenchWindow window)
    {
        super(window);
        setId("com.miremex.actions.file.OpenModelFolderAction");
        setText(ActionsMessages.openModelFolderLabel);
        setEnabled(true);
    }

    @Override
    public void run()
    {
        if (selectedModel != null)
            FileUtils2.revealFile(selectedModel.getFileName());
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        super.selectionChanged(part, selection);
        List selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        // Two or more selected models, or none, both clear selectedModel and disable the action,
        // so run never acts on an ambiguous choice.
        if (selectedModels.size() == 1)
        {
            selectedModel = (OMModel)selectedModels.get(0);
            setEnabled(true);
        }
        else
        {
            selectedModel = null;
            setEnabled(false);
        }
    }
}
