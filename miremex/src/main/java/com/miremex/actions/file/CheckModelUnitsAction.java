package com.miremex.actions.file;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.support.indication.UnitsIndication;
import com.miremex.ui.ActionsMessages;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools menu and projects tree: checks the units of the expressions of every agent type of the
 * selected models, marks each mismatch in the Problems view and tells how many it found.
 */
public class CheckModelUnitsAction extends AbstractCheckModelAction {

	public CheckModelUnitsAction(IWorkbenchWindow window) {
		super(window, "com.miremex.actions.file.CheckModelUnitsAction", ActionsMessages.checkModelUnitsText,
				ActionsMessages.checkModelUnitsResult);
	}

	@Override
	protected int check(OMActiveObjectClass agent) {
		return UnitsIndication.checkAllElements(agent);
	}
}
