package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ActionsMessages;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools menu and projects tree: checks that the variables the selected models save in a snapshot
 * are serializable, marks the others in the Problems view and tells how many there are.
 */
public class CheckModelSnapshotSupportAction extends AbstractSelectionListenerAction {

	public CheckModelSnapshotSupportAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.file.CheckModelSnapshotSupportAction");
		setText(ActionsMessages.checkSnapshotSupportText);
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
				count += IndicatorManager.validateImplementsSerializable(agent);
			}
		}
		MessageDialog.openInformation(window.getShell(), ActionsMessages.checkSnapshotSupportText, String.format(ActionsMessages.checkSnapshotSupportResult, count));
	}
}
