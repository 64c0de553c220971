package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.UnitsIndication;
import com.miremex.ui.ActionsMessages;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools menu and projects tree: checks the units of the expressions of every agent type of the
 * selected models, marks each mismatch in the Problems view and tells how many it found.
 */
public class CheckModelUnitsAction extends AbstractSelectionListenerAction {

	public CheckModelUnitsAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.file.CheckModelUnitsAction");
		setText(ActionsMessages.checkModelUnitsText);
		setEnabled(false);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		setEnabled(!ActionUtilities.getSelectedModels(actualSelecton).isEmpty());
	}

	@Override
	public void run() {
		List<OMModel> models = ActionUtilities.getSelectedModels(actualSelecton);
		int count = 0;
		for (OMModel model : models) {
			for (OMActiveObjectClass agent : model.<OMActiveObjectClass>getActiveObjectClasses()) {
				count += UnitsIndication.checkAllElements(agent);
			}
		}
		MessageDialog.openInformation(window.getShell(), ActionsMessages.checkModelUnitsText, String.format(ActionsMessages.checkModelUnitsResult, count));
	}
}
