/*
 * Creates a new experiment in the selected model through a wizard and records it as an undoable
 * command. run first flushes pending edits and resolves the target model from the selection held
 * by AbstractNewAction. It then opens NewExperimentWizard in a modal dialog on the active window's
 * shell. Only a confirmed dialog leads to a create command on the workspace command stack, after
 * which an experiment is opened in the graphical editor and selected in the model tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.NewExperimentWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewExperimentAction extends AbstractNewAction {
  public NewExperimentAction() {
    super(ActionsMessages.NEW_EXPERIMENT, "icons/etool16/NewExperiment_wiz.gif");
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    OMModel model = getSelectedModel();
    if (model == null) {
      return;
    }

    NewExperimentWizard wizard = new NewExperimentWizard(model);

    // Instantiates the wizard container with the wizard and opens it
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    assert (workbenchWindow != null);
    Shell shell = workbenchWindow.getShell();
    assert (shell != null);
    WizardDialog dialog = new WizardDialog(shell, wizard);
    // Cancelling the dialog leaves the model untouched, since no command is built or executed.
    if (dialog.open() == Window.OK) {
      OMAbstractModelElement createdElement = wizard.getCreatedElement();
      ICommand command = PropertyChangeCommandFactory.createCreateCommand(model, createdElement);
      MireMexWorkspace.getCommandStack().execute(command);

      // The wizard returns a general model element, and only an OMExperiment gets the graphical
      // editor; any other element is just selected in the tree.
      if (createdElement instanceof OMExperiment) {
        OMExperiment simulation = (OMExperiment) createdElement;
        ShowInGEAction.openGraphicalEditor(simulation, null);
      }

      CommandUtil.getTreeView().setSelection(new StructuredSelection(createdElement));
    }
  }
}
