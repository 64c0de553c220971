/*
 * Defines an editor action whose run method opens an information message dialog on the editor's
 * shell.
 */
package com.miremex.actions.zoom;

import com.miremex.actions.AbstractEditorAction;

import org.eclipse.jface.dialogs.MessageDialog;

public class ZoomToFitAction extends AbstractEditorAction
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		MessageDialog.openInformation( getEditor().getSite().getShell(),
	            "Information", "This action is not implemented yet" );
	}
}
