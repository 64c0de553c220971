package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools menu and projects tree: checks every agent type of the selected models, marks what it finds
 * in the Problems view and tells how many there are.
 */
public abstract class AbstractCheckModelAction extends AbstractSelectionListenerAction {

	private final String title;
	private final String resultFormat;

	protected AbstractCheckModelAction(IWorkbenchWindow window, String id, String title, String resultFormat) {
		super(window);
		this.title = title;
		this.resultFormat = resultFormat;
		setId(id);
		setText(title);
		setEnabled(false);
	}

	/**
	 * @return how many problems the check marked in the agent type
	 */
	protected abstract int check(OMActiveObjectClass agent);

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
				count += check(agent);
			}
		}
		MessageDialog.openInformation(window.getShell(), title, String.format(resultFormat, count));
	}
}
