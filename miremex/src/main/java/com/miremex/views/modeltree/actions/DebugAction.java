/*
 * Debugs the single experiment chosen in the model tree, following each selection change and
 * enabled only in a licensed product. Before debugging it applies pending changes and shows an
 * error dialog if an OMExperiment has no active object class.
 */
package com.miremex.views.modeltree.actions;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ErrorMessages2;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DebugAction extends Action implements ISelectionChangedListener {
	
	/**
	 * Starts empty rather than null, so isEnabled works before the first selection event.
	 */
	private StructuredSelection selection = new StructuredSelection();
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());


    public DebugAction() {
        setText(ActionsMessages.debugActionText);
        setImageDescriptor(imageManager.findImage("icons/etool16/Debug_co.gif"));
    }

    public void run() {
        // Pending changes are applied first so the debugged experiment reflects the latest edits.
        ActionUtilities.applyChanges();
        assert selection.size() == 1;
        Object selectedObject = selection.getFirstElement();
        // The asserts restate the isEnabled conditions; with assertions off, a wrong selection
        // fails at the cast below.
        assert selectedObject instanceof IExperiment;
        IExperiment experiment = (IExperiment) selectedObject;
        if ((experiment instanceof OMExperiment) && (((OMExperiment) experiment).getActiveObjectClass() == null)) {
            MessageDialog.openError(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    ErrorMessages2.errorTitle,
                    ErrorMessages2.debugNoActiveObjectClassMessage
            );
            return;
        }
		DebugExperimentAction.debugExperiment(experiment);
    }

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection newSelection = event.getSelection();
		if (newSelection instanceof StructuredSelection) {
			// Any selection that is not a StructuredSelection is replaced by an empty one, which
			// disables the action.
			selection = (StructuredSelection)newSelection;
		}
		else {
			selection = new StructuredSelection();
		}
	}

	public boolean isEnabled() {
		return LicenseManager.isLicensedProduct() &&
		(selection.size() == 1) && 
		(selection.getFirstElement() instanceof IExperiment);
	}
}
