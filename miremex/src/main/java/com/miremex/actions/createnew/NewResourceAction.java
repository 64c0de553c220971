/*
 * Adds an external file as a resource to the model reached from the current tree selection. run
 * needs a selection whose first element is an ITreeNode from which extractModel can reach a model.
 * It then shows an open-file dialog on the active window's shell, and the chosen path becomes a
 * NewResourceCommand executed on the workspace command stack. A missing selection, model, window
 * or shell, or a cancelled dialog, returns without change.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionsMessages;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewResourceAction extends AbstractNewAction {
  public NewResourceAction() {
    setText(ActionsMessages.NEW_RESOURCE);
    setImageDescriptor(im.findImage("icons/obj16/folder_ob.gif"));
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    if (selection == null) {
      return;
    }

    Object obj = selection.getFirstElement();
    if (obj == null || !(obj instanceof ITreeNode)) {
      return;
    }

    OMModel sourceModel = extractModel(obj);
    if (sourceModel == null) {
      return;
    }

    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      return;
    }
    Shell shell = workbenchWindow.getShell();
    if (shell == null) {
      return;
    }

    FileDialog dialog = new FileDialog(shell, SWT.OPEN);
    String encodedPath = dialog.open();
    // FileDialog.open returns null when the user cancels the dialog.
    if (encodedPath == null) {
      return;
    }

    Path decodedPath = Paths.get(encodedPath);
    NewResourceCommand command = new NewResourceCommand(sourceModel, decodedPath);
    MireMexWorkspace.getCommandStack().execute(command);
  }
}
