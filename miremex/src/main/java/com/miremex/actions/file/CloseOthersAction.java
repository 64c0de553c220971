package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action which handles the close others functionality in the files menu
 * allowing to close all except for the selected models.
 *
 */
public class CloseOthersAction extends AbstractSelectionListenerAction
{		
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		super.selectionChanged(part, selection);
		
		setEnabled(hasOtherModels());		
	}	
	
	/**
	 * True when something is selected but not every model is. The check compares counts only, not
	 * which models are selected.
	 */
	private boolean hasOtherModels(){
		List<OMModel> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		if (selectedModels.size() > 0
				&& selectedModels.size() != MireMexWorkspace.getGlobalContext().getModels().size())
		{
			return true;	
		}
		else{
			return false;
		}
	}
	
	/**
	 * Creates a new instance of the action.
	 * 
	 * @param window the window this action will operate against.
	 */
	public CloseOthersAction(IWorkbenchWindow window)
	{
		super(window);

		setId("com.miremex.actions.file.CloseOthersAction");
		setText(ActionsMessages.closeOthersText);
		setToolTipText(ActionsMessages.closeOthersTooltip);	
		
		// Enablement is computed once here from the current selection, and again on each selection
		// change.
		setEnabled(hasOtherModels());	
	}
	
	
	/**
	 * Runs the action
	 */
	public void run()
	{
		ActionUtilities.applyChanges();
		
		List<OMModel> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		List<OMModel> otherModels = new ArrayList<OMModel>();
		
		//select models to be closed (all except for the selected ones)
		for (OMModel omModel : (Collection<OMModel>) (Collection) MireMexWorkspace.getGlobalContext().getModels()) {
			// Selected models are never closed or prompted for, even if dirty.
			if (!selectedModels.contains(omModel)) {
				otherModels.add(omModel);
			}
		}
		CloseAction.closeWithSavePrompt(otherModels);
		
		// Stays disabled until the next selection change recomputes it.
		setEnabled(false);
	}
}
