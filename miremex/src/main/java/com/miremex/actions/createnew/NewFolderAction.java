/*
 * Adds a new folder to the selected model without showing a dialog. run picks the parent
 * container, builds the folder there and names it. It then pushes a compound create command onto
 * the workspace command stack, selects the folder in the tree and opens it in an editor.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DefaultNames;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;

public class NewFolderAction extends AbstractNewAction {
  public NewFolderAction() {
    super(ActionsMessages.NEW_FOLDER, "icons/etool16/NewFolder_wiz.gif");
  }

  @Override
  public void run() {
    ActionUtilities.applyChanges();

    OMModel model = getSelectedModel();
    if (model == null) {
      return;
    }

    OMFolder selectedFolder = getSelectedFolder();
    // The selected folder becomes the parent if there is one, otherwise the model itself does, and
    // in that case setFolder below receives null.
    IContainer parentContainer = (selectedFolder != null) ? selectedFolder : model;
    OMFolder folder = OM8.newAME(OMFolder.class, parentContainer);

    folder.setFolder(selectedFolder);
    // The name comes from the model's getFreeElementName, starting from the default folder name.
    folder.setName(model.getFreeElementName(DefaultNames.FOLDER));

    CompoundCommand command = new CompoundCommand("Create folder command");
    command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, folder));
    // The command adds the named folder to the model, so Undo removes it again.
    MireMexWorkspace.getCommandStack().execute(command);

    CommandUtil.getTreeView().setSelection(new StructuredSelection(folder));

    EditorUtils.openElement(folder);
  }
}
