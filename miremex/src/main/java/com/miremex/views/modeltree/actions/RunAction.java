/*
 * Runs the single experiment chosen in the model tree, following selection changes. Pending
 * changes are applied first, and an OMExperiment without an active object class gets an error
 * dialog instead of a run. The run itself is queued on the current display, so it starts after
 * this action returns.
 */
package com.miremex.views.modeltree.actions;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RunAction extends Action implements ISelectionChangedListener {
    /**
     * Stays null until the first selection event, so run throws IllegalStateException and
     * isEnabled returns false before any selection arrives.
     */
    private StructuredSelection selection;
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public RunAction() {
        setText(ActionsMessages.runActionText);
        setImageDescriptor(imageManager.findImage("icons/etool16/Run_co.gif"));
    }

    public void run() {
        ActionUtilities.applyChanges();
        if (selection == null) {
            throw new IllegalStateException();
        }
        // Only the first element is used; a non-experiment element fails this cast.
        final IExperiment experiment = (IExperiment) selection.getFirstElement();
        if ((experiment instanceof OMExperiment) && (((OMExperiment) experiment).getActiveObjectClass() == null)) {
            MessageDialog.openError(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    ErrorMessages2.errorTitle,
                    ErrorMessages2.runNoActiveObjectClassMessage
            );
            return;
        }
        // asyncExec defers the run to a later turn of the UI event loop, with false passed as the
        // run flag.
        Display.getCurrent().asyncExec(new Runnable() {	
        	public void run() {
        		RunExperimentAction.runExperiment(experiment, false);
			}
		});
    }

    public void selectionChanged(SelectionChangedEvent event) {
        ISelection newSelection = event.getSelection();
        if (newSelection instanceof StructuredSelection) {
            selection = (StructuredSelection)newSelection;
        }
        else {
            selection = new StructuredSelection();
        }
    }

    public boolean isEnabled() {
        // Enabled only for exactly one selected element that is an IExperiment.
        if (selection == null || selection.size() != 1) {
            return false;
        }
        return selection.getFirstElement() instanceof IExperiment;
    }
}
