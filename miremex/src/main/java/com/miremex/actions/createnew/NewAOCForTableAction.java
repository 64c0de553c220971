/*
 * Opens the new-agent wizard preset for a selected database table: the agent gets a free name
 * built from the table's name as a Java identifier and is bound to that existing table. On OK, the
 * wizard's commands run as one compound command, and the new agent is then opened and selected in
 * the graphical editor. The wizard data's changes are applied afterwards in every case.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ModelComponent;
import com.miremex.ui.ModelLimitChecker;
import com.miremex.ui.NewAgentWizard;
import com.miremex.ui.SourceType2;
import com.miremex.ui.TableSourceOption;
import com.miremex.util.StringUtilitiesEx;

import java.util.Collection;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewAOCForTableAction extends AbstractNewAction{
	
	public NewAOCForTableAction() {
		super(ActionsMessages.newAgentType, "icons/etool16/NewActiveObject_wiz.gif");
	}

	@Override
	public void run() {
		// Assumes a stored selection, which exists only while the action is enabled; a call while
		// disabled throws NullPointerException.
		if (selection.getFirstElement() instanceof OMDatabaseTable) {
			OMDatabaseTable realTable = (OMDatabaseTable) selection.getFirstElement();
			
			// No folder is passed, and the model comes from the table itself, so the selected
			// model is never looked up.
			final NewAgentWizard wizard = new NewAgentWizard(realTable.getModel(), null, ModelLimitChecker.getInstance().getPrefix());
			final ModelComponent permanentData = wizard.getWizardData();
			try {
				// Initiate table based agent
				permanentData.name.set(realTable.getModel().getFreeElementName(StringUtilitiesEx.getJavaIdentifier(realTable.getName())));
				// These presets are set before the dialog opens, so the wizard starts from the
				// table-bound settings rather than its defaults.
				permanentData.databaseTable.set(realTable);
				permanentData.storageMode.set(TableSourceOption.USE_EXISTING_TABLE);
				permanentData.sourceKind.set(SourceType2.DATABASE_TABLE);
				permanentData.tableBound.set(true);
				
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				WizardDialog dialog = new WizardDialog(shell, wizard);
				dialog.setPageSize(780, 470);
				int resultID = dialog.open();
				if (resultID == WizardDialog.OK) {
					// Unlike NewAOCAction, no library dependency commands are added here; only the
					// wizard's own commands run.
					CompoundCommand compound = new CompoundCommand("Create agent command");
					Collection<ICommand> cmds = wizard.buildCommands();
	            	for (ICommand cmd : cmds) {
						compound.addCommand(cmd);
					}
	            	MireMexWorkspace.getCommandStack().execute(compound);
					
					OMActiveObjectClass aoc = wizard.getAgentClass();
					ShowInGEAction.openGraphicalEditor(aoc, null);
					EditorUtils.selectElement(aoc);
				}
			} finally {
				// Runs whether the wizard finishes, is cancelled or throws.
				permanentData.applyChanges();
			}
		}
	}
}
