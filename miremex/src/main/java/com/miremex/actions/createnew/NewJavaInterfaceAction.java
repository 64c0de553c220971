/*
 * Creates a Java interface in the selected model through NewJavaInterfaceWizard and records it as
 * an undoable create command on the workspace command stack. The wizard returns the interface as
 * an OMJavaClass. After the command runs, opening it in the Java editor and selecting it in the
 * model tree are posted to the UI thread with asyncExec. A missing model, workbench window or
 * shell ends run before anything changes.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.NewJavaInterfaceWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewJavaInterfaceAction extends AbstractNewAction {
  public NewJavaInterfaceAction() {
    super(ActionsMessages.NEW_JAVA_INTERFACE, "icons/etool16/NewJavaInterface_wiz.gif");
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    OMModel model = getSelectedModel();
    if (model == null) {
      return;
    }

    NewJavaInterfaceWizard wizard = new NewJavaInterfaceWizard(model);

    // Instantiates the wizard container with the wizard and opens it
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return;
    }
    Shell shell = workbenchWindow.getShell();
    if (shell == null) {
      return;
    }
    WizardDialog dialog = new WizardDialog(shell, wizard);
    // Only an OK result creates anything, and cancelling leaves the model unchanged.
    if (dialog.open() == Window.OK) {
      final OMJavaClass javaClass = wizard.getJavaClass();
      ICommand command = PropertyChangeCommandFactory.createCreateCommand(model, javaClass);
      MireMexWorkspace.getCommandStack().execute(command);
      // The runnable captures javaClass and workbenchWindow and reads the active page only when it
      // runs, after run has returned.
      Display.getDefault().asyncExec(new Runnable() {

        @Override
        public void run() {
          ShowInJavaEditorAction.openJavaEditor(workbenchWindow.getActivePage(), javaClass);
          CommandUtil.getTreeView().setSelection(new StructuredSelection(javaClass));
        }
      });
    }
  }
}
