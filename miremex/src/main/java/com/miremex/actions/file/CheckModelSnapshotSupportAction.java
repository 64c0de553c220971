package com.miremex.actions.file;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ActionsMessages;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools menu and projects tree: checks that the variables the selected models save in a snapshot
 * are serializable, marks the others in the Problems view and tells how many there are.
 */
public class CheckModelSnapshotSupportAction extends AbstractCheckModelAction {

	public CheckModelSnapshotSupportAction(IWorkbenchWindow window) {
		super(window, "com.miremex.actions.file.CheckModelSnapshotSupportAction", ActionsMessages.checkSnapshotSupportText,
				ActionsMessages.checkSnapshotSupportResult);
	}

	@Override
	protected int check(OMActiveObjectClass agent) {
		return IndicatorManager.validateImplementsSerializable(agent);
	}
}
