package com.miremex.actions.file;

import com.miremex.objectmodel.elements.OMModel;

import java.util.Collection;

/**
 * Interface of the base user dialog for saving models.
 * 
 * All implementations should provide:
 * 		- user selection of the saved models
 * 		- denial status
 */
public interface ISaveModelsDialog
{
	/* opens the dialog and returns the user's choice */
	int open();
	
	/* returns the accessor for the selected models */
	Collection<OMModel> getModelsToSave();
	
	/* models that should be discarded from saving */
	Collection<OMModel> getModelsToDiscard();
	
	/* user choice */
	int getReturnCode();
	
	/* denial status: user cancelling or user pushing ESC */
	default boolean isDenied()
	{
		int returnCode = getReturnCode();
		
		// 2 and -1 match CloseAction.DIALOG_CANCEL and DIALOG_ESC. Any other code, including
		// discard (1), is not a denial.
		if( returnCode == 2 || returnCode == -1 ) {
			return true;
		}
		return false;
	}
}
