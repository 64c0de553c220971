/*
 * Creates an options list in the selected model through DatabaseImportWizard and records it as an
 * undoable create command. If the current selection is itself an OMOptionsList it is handed to the
 * wizard, otherwise null is. The wizard's table name is pre-filled with a free name based on the
 * default options list name. On OK the wizard's options list is created through the workspace
 * command stack and selected in the model tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DatabaseImportWizard;
import com.miremex.ui.DefaultNames;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewOptionsListAction extends AbstractNewAction {
  public NewOptionsListAction() {
    super(ActionsMessages.NEW_OPTIONS_LIST, "icons/etool16/NewOptionsList_wiz.gif");
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    OMModel model = getSelectedModel();
    if (model == null) {
      return;
    }

    DatabaseImportWizard wizard;

    // The selected object can be any element, and only an OMOptionsList is passed on, so selecting
    // a folder or the model itself gives the wizard null.
    Object sel = getSelectedObject();
    if (sel instanceof OMOptionsList) {
      wizard = new DatabaseImportWizard(model, (OMOptionsList) sel);
    } else {
      wizard = new DatabaseImportWizard(model, null);
    }

    wizard.setTableName(model.getFreeElementName(DefaultNames.OPTIONS_LIST));
    // Instantiates the wizard container with the wizard and opens it
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    assert (workbenchWindow != null);
    Shell shell = workbenchWindow.getShell();
    assert (shell != null);
    WizardDialog dialog = new WizardDialog(shell, wizard);
    if (dialog.open() == Window.OK) {
      OMOptionsList optionsList = wizard.getOptionsList();

      // The create command is built for the model resolved from the selection, whichever list the
      // wizard returns.
      ICommand command = PropertyChangeCommandFactory.createCreateCommand(model, optionsList);
      MireMexWorkspace.getCommandStack().execute(command);

      CommandUtil.getTreeView().setSelection(new StructuredSelection(optionsList));
    }
  }
}
