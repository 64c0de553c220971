/*
 * Creates a Java class in the selected model through NewJavaClassWizard, seeded with the selected
 * folder as its package, and records the class as an undoable create command. When the wizard also
 * reports a chosen base class, run adds a package reference from the target model to where that
 * base class lives. That is the base class's library if it has one, otherwise its own model.
 * Opening the editor and selecting the class in the tree are posted to the UI thread with
 * asyncExec after the command has run.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.NewJavaClassWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewJavaClassAction extends AbstractNewAction {
  public NewJavaClassAction() {
    super(ActionsMessages.NEW_JAVA_CLASS, "icons/etool16/NewJavaClass_wiz.gif");
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    final OMModel model = getSelectedModel();
    if (model == null) {
      return;
    }

    OMFolder parentPackage = getSelectedFolder();

    NewJavaClassWizard wizard = new NewJavaClassWizard(model, parentPackage);

    // Instantiates the wizard container with the wizard and opens it
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // A missing window or shell ends run before any wizard opens, unlike the assert checks in some
    // other create actions.
    if (workbenchWindow == null) {
      return;
    }
    Shell shell = workbenchWindow.getShell();
    if (shell == null) {
      return;
    }
    WizardDialog dialog = new WizardDialog(shell, wizard);
    if (dialog.open() == Window.OK) {
      final OMJavaClass javaClass = wizard.getCreatedClass();
      ICommand command = PropertyChangeCommandFactory.createCreateCommand(model, javaClass);
      MireMexWorkspace.getCommandStack().execute(command);

      // add package reference
      final OMJavaClass baseClass = wizard.getSelectedClass();
      // The dependency is added straight to model.getDependencies(), not through a command.
      if (baseClass != null) {
        OMLibrary library = baseClass.getLibrary();
        OMModel sourceModel = baseClass.getModel();
        if (library != null) {
          PackageReference packageReference = new PackageReference(library);
          // Adding only when contains is false keeps a reference equal to an existing one out of
          // the list.
          if (!model.getDependencies().contains(packageReference)) {
            model.getDependencies().add(packageReference);
          }
        } else {
          if (sourceModel != null) {
            PackageReference packageReference = new PackageReference(sourceModel);
            // A base class from the target model itself needs no reference, so the model is never
            // made to depend on itself.
            if (model != sourceModel && !model.getDependencies().contains(packageReference)) {
              model.getDependencies().add(packageReference);
            }
          }
        }
      }

      // Deferred with asyncExec, so the editor and tree selection are handled in a later UI event,
      // after run has returned.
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
