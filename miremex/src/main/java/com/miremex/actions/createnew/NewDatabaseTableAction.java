/*
 * Opens the table import wizard to create a database table in the selected model. If the selection
 * is an agent class with at least one parameter, that class is preselected in the controller. A
 * selected database group is preselected the same way. run() always resets the controller
 * afterwards, while createTableWithWizard only runs the dialog and executes the controller on OK.
 * Other callers of createTableWithWizard can therefore reuse it with their own controller.
 */
package com.miremex.actions.createnew;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ElementWizardDialog;
import com.miremex.ui.TableImportController;
import com.miremex.ui.TableImportWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewDatabaseTableAction extends AbstractNewAction {

	public NewDatabaseTableAction() {
		super(ActionsMessages.newDatabaseTable, "icons/etool16/NewDatabaseTable_wiz.gif");
	}

	@Override
	public void run() {
		final OMModel model = getSelectedModel();
		if (model == null) {
			return;
		}
		
		final List<OMActiveObjectClass> preselectedAOC = new ArrayList<OMActiveObjectClass>();
		Object selection = getSelectedObject();
		// An agent class is preselected only when it has parameters; one without parameters leaves
		// the list empty and null is passed.
		if (selection instanceof OMActiveObjectClass) {
			OMActiveObjectClass aoc = (OMActiveObjectClass) selection;
			if (aoc.getParameters().size() > 0) {
				preselectedAOC.add(aoc);
			}
		}
		
		final DatabaseGroup preselectedGroup;
		if (selection instanceof DatabaseGroup) {
			preselectedGroup = (DatabaseGroup) selection;
		} else {
			preselectedGroup = null;
		}
		// At most one agent class is ever added, so the controller receives either that class or
		// null.
		final TableImportController controller 
			= new TableImportController(model, preselectedAOC.isEmpty() ? null : preselectedAOC.get(0), preselectedGroup);
		// The controller is reset in finally, so a cancelled or failed wizard still leaves it
		// cleared.
		try {
			createTableWithWizard(controller);
        } finally {
    		controller.reset();
        }
	}

	/**
	 * Only OK runs execute. Resetting the controller afterwards is left to the caller.
	 */
	public static void createTableWithWizard(final TableImportController controller) {
	
		final TableImportWizard wizard = new TableImportWizard(controller);
		wizard.setWindowTitle(DialogMessages.newDatabaseTableTitle);
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell shell = workbench.getActiveWorkbenchWindow().getShell();
		// The 780 by 470 page size matches the agent wizard in NewAOCAction.
		WizardDialog dialog = new ElementWizardDialog(shell, wizard);
		dialog.setPageSize(780, 470);
		int resultID = dialog.open();

		if (resultID == WizardDialog.OK) {
			controller.execute();
		}
	}
}
