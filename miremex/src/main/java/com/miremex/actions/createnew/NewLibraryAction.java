/*
 * Creates a library in the selected model through LibraryWizard and records it as an undoable
 * create command. The wizard is pre-filled with a name from getFreeElementName based on
 * "MyLibrary" before it opens. On confirmation the returned library is added through the workspace
 * command stack, opened in the library editor and selected in the model tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LibraryWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewLibraryAction extends AbstractNewAction {
  public NewLibraryAction() {
    super(ActionsMessages.NEW_LIBRARY, "icons/etool16/NewLibrary_wiz.gif");
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    OMModel model = getSelectedModel();
    if (model == null) {
      return;
    }

    LibraryWizard wizard = new LibraryWizard(model);
    // The name is proposed before the dialog opens, and the wizard is where the user may change
    // it.
    wizard.setLibraryName(model.getFreeElementName("MyLibrary"));

    // Instantiates the wizard container with the wizard and opens it
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // Assertions are checked only when enabled in the JVM, so these lines state an expectation
    // rather than guard the calls that follow.
    assert (workbenchWindow != null);
    Shell shell = workbenchWindow.getShell();
    assert (shell != null);
    WizardDialog dialog = new WizardDialog(shell, wizard);
    // The library object comes from the wizard, and only the create command adds it to the model.
    if (dialog.open() == Window.OK) {
      OMLibrary library = wizard.getLibrary();
      ICommand command = PropertyChangeCommandFactory.createCreateCommand(model, library);
      MireMexWorkspace.getCommandStack().execute(command);

      EditorUtils.openLibraryEditor(library);
      CommandUtil.getTreeView().setSelection(new StructuredSelection(library));
    }
  }
}
