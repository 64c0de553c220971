/*
 * Imports tables from another database into the database of the first selected model. run takes
 * the model from the current selection and opens a TableImportDialog backed by a
 * DatabaseImportController. It copies the rows the user chose into the controller's settings, runs
 * the resulting import command on the workspace command stack, and then selects the imported
 * tables in the tree view. The controller is disposed in a finally block whatever the dialog
 * returns.
 */
package com.miremex.actions.database;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.ui.DatabaseImportController;
import com.miremex.ui.TableImportDialog;
import com.miremex.ui.TableImportMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The action for importing data tables from another database into the model's database
 */
public class ImportDatabaseAction extends AbstractSelectionListenerAction {

	public ImportDatabaseAction(IWorkbenchWindow window) {
		super(window);
		setText(TableImportMessages.dc);
	}
	
	@Override
	public void run() {
        // Pending changes are applied first, so the selected model reflects the latest edits
        // before the import reads it.
        ActionUtilities.applyChanges();
		OMModel selectedModel = null;
		
        List <OMModel> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        // With no model selected the action does nothing; with several, only the first is used.
        if (selectedModels.size() == 0){
            return;
        } else {
        	selectedModel = selectedModels.get(0);
        }
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		DatabaseImportController controller = new DatabaseImportController(selectedModel);
		try {
			TableImportDialog importDialog = new TableImportDialog(shell, controller);
			int dialogResult = importDialog.open();
			if (dialogResult == Dialog.OK) {
				// The settings are cleared and refilled with only the dialog's chosen entries, so
				// createImportCommand sees exactly the user's choice and none of the defaults the
				// controller may have prepared.
				controller.getSettings().getTableSettings().clear();
				for ( Entry<OMDatabaseTable, TableImportSettings> e : importDialog.getSelectedTables() ) {
					controller.getSettings().getTableSettings().put(e.getKey(), e.getValue());
				}
				
				try {
					// Running the import through the command stack makes it undoable; a
					// SQLException while building the command is only logged, and the selection
					// step below still runs.
					MireMexWorkspace.getCommandStack().execute(controller.createImportCommand(controller.getSettings()));
				} catch (SQLException e2) {
					ErrorHandlingUtils.log(e2);
				}
				selectImportedTables(selectedModel, importDialog.getSelectedTables());
			}
		} finally {
			controller.dispose();
		}
	}

	/**
	 * Selects tables in the workspace tree view that are imported into to the workspace (by name)
	 */
	private void selectImportedTables(OMModel selectedModel,
			List<Entry<OMDatabaseTable, TableImportSettings>> selectedTables) {
		// Imported tables are matched back to model tables by name, since the dialog's table
		// objects are not necessarily the ones held by the model.
		Set <String> tablesNames = selectedTables.stream()
				.map (t -> t.getKey().getName())
				.collect (Collectors.toSet());
		// The array is sized by the number of chosen entries and filled in the order the model
		// lists its tables.
		AbstractModelElement tables[] = new AbstractModelElement [selectedTables.size()];
		int count = 0;
		for (OMDatabaseTable table: selectedModel.getDatabase().getTables()) {
			if (tablesNames.contains (table.getName())) {
				tables [count++] = (AbstractModelElement) table;
			}
		}
		CommandUtil.selectInTreeView (tables, true);
	}
	
}
