/*
 * Saves every model in the workspace's global context: pending changes are applied first, then
 * SaveAction.saveModels takes over, which writes the files in a background Job and returns before
 * they are written.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchWindow;

public class SaveAllAction extends AbstractSimpleAction {

	/**
	 * Creates new Save All Action
	 * @param window - window workbench part which {@link #run()} method will refer to.
	 */
	public SaveAllAction(IWorkbenchWindow window) {
		super(window);
		setUpAction();
	}
	
	private void setUpAction(){
		setId("com.miremex.actions.file.SaveAllAction");
		setText(ActionsMessages.saveAllText);
		setToolTipText(ActionsMessages.saveAllToolTip);
		setImageDescriptor(im.findImage("icons/etool16/SaveAll_edit.gif"));
		setActionDefinitionId("com.miremex.commands.SaveAllCommand");
		// Enablement follows the number of models instead of starting disabled the way SaveAction
		// does.
		modelsCountActionEnablement();
	}
	
	@Override
	public void run() {
		ActionUtilities.applyChanges();
		Collection<OMModel> models = MireMexWorkspace.getGlobalContext().getModels();
		// The result is ignored, so models skipped at the ALP-version prompt go unreported here.
		SaveAction.saveModels(models);
	}
	

}
