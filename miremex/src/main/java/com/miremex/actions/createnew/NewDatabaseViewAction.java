/*
 * Creates a database view, backed by SQL, in the selected model. Every selected table becomes a
 * preselection, and a selected group as the first element becomes the default group, for a
 * selection dialog. If the dialog is confirmed, the view is named, given a view definition built
 * from the tables chosen in the dialog, and placed in the chosen group. The view is then created
 * through the command stack, opened in the table editor and selected in the tree.
 */
package com.miremex.actions.createnew;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.DatabaseManager;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DatabaseSelectionDialog;
import com.miremex.ui.ElementCreator;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewDatabaseViewAction extends AbstractNewAction {
	
	public NewDatabaseViewAction(){
		super(ActionsMessages.newDatabaseQuery, "icons/etool16/NewDatabaseQuery_wiz.gif");
	}
	
	@Override
	public void run() {
		OMModel model = getSelectedModel();
		if (model == null) {
			return;
		}
		
		//get preselected tables
		Set<OMAbstractDatabaseTable<?>> tables = new HashSet<>();
		// The stored selection is non-null here, because a null selection already made
		// getSelectedModel return null; every selected table is collected, not just the first
		// element, and the set drops duplicates.
		for (Object obj : this.selection) {
			if (obj instanceof OMAbstractDatabaseTable) {
				tables.add((OMAbstractDatabaseTable) obj);
			}
		}
		Object selectedObject = getSelectedObject();
		DatabaseGroup preselectedGroup = null;
		if (selectedObject instanceof DatabaseGroup) {
			preselectedGroup = (DatabaseGroup) selectedObject;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell shell = workbench.getActiveWorkbenchWindow().getShell();
		DatabaseSelectionDialog selectionDialog 
			= new DatabaseSelectionDialog(shell, model, preselectedGroup, tables);
		int resultID = selectionDialog.open();
		// Cancelling the dialog creates nothing.
		if (resultID != IDialogConstants.OK_ID) {
			return;
		}
		OMDatabaseView view = ElementCreator.create(OMDatabaseView.class, model.getDatabase());
		// The name typed in the dialog is only a base; the database returns a free name derived
		// from it.
		view.setName(model.getDatabase().getFreeElementName(selectionDialog.getSelectedName()));
		var db = ALDB.om(DatabaseManager.global());
		// The definition is built from the dialog's final table choice, not the preselection, and
		// includes the id column only when the GUI setting shows it.
		String definition = db.createSQLViewDefinition(selectionDialog.getSelectedTables(), DatabaseGUIUtils.isAlIdColumnShown());
		view.setDefinition(definition);
		// The group comes from the dialog, so the user may have changed the preselected one.
		view.setGroup(selectionDialog.getDatabaseGroup());
		
		ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model.getDatabase(), view);
		MireMexWorkspace.getCommandStack().execute(cmd);
		
		// The editor is opened only after the create command has run, so it shows an element
		// already in the model.
		EditorUtils.openDatabaseTableEditor(view);
		CommandUtil.selectInTreeView(view, true);
	}
}
