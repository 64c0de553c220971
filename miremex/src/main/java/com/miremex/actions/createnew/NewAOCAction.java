/*
 * Creates a new agent type through a wizard for the model that owns the selected tree node.
 * Pending edits are applied first, and a license check allowing one more OMActiveObjectClass must
 * pass. On OK, the wizard's commands are gathered into one compound command, together with
 * dependency additions for library packages the model lacks. That compound command is executed,
 * and the new agent is then opened in the graphical editor and selected.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ModelComponent;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.ModelLimitChecker;
import com.miremex.ui.NewAgentWizard;

import java.util.Collection;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewAOCAction extends AbstractNewAction {

	public NewAOCAction() {
		super(ActionsMessages.newAgentType, "icons/etool16/NewActiveObject_wiz.gif");
	}

	@Override
	public void run() {
		// Pending edits are applied before the model is read, so the wizard sees current state.
		ActionUtilities.applyChanges();
		
		OMModel model = getSelectedModel();
		if (model == null) {
			return;
		}

		// The folder is null unless a folder itself is selected.
		OMFolder folder = getSelectedFolder();
		// Asks whether the model may hold one more agent class; if not, the action stops before
		// any dialog opens.
		if (!LicenseGuard.checkModel(model, OMActiveObjectClass.class, 1)) {
			return;
		}
		
		final NewAgentWizard wizard = new NewAgentWizard(model, folder, ModelLimitChecker.getInstance().getPrefix());
		// The wizard data is fetched before the dialog opens, so the finally block can apply it
		// whether the dialog was confirmed, cancelled or threw.
		final ModelComponent permanentData = wizard.getWizardData();
		try {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setPageSize(780, 470);
			int resultID = dialog.open();
			if (resultID == WizardDialog.OK) {
				// The wizard's commands and the dependency additions all go onto the command stack
				// as a single compound command.
				CompoundCommand compound = new CompoundCommand("Create agent command");
				Collection<ICommand> cmds = wizard.buildCommands();
                for (ICommand cmd : cmds) {
					compound.addCommand(cmd);
				}
                
                // Adds a dependency command only for library packages the model does not already
                // depend on, so no dependency is listed twice.
                permanentData.libraryPackages()
                    .filter(l -> !model.getDependencies().contains(l))
                    .map(l -> new ALObservableListCommandFactory(model, "Model Or Library Dependencies").createAddCommand(l))
                    .forEach(compound::addCommand);
				
				MireMexWorkspace.getCommandStack().execute(compound);
				
				// The agent class is read from the wizard only after the compound command has run.
				OMActiveObjectClass aoc = wizard.getAgentClass();
				ShowInGEAction.openGraphicalEditor(aoc, null);
				EditorUtils.selectElement(aoc);
			}
		} finally {
			permanentData.applyChanges();
		}
	}

}
