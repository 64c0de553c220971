/*
 * Exposes library export in the main menu by handing every call to a private ExportLibraryAction.
 * That inner action holds the selection and decides enablement, so this action reports whatever it
 * decides. The main-menu and model-tree entries therefore follow the same export rule.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ExportLibraryFromMainMenuAction extends AbstractSelectionListenerAction {

	private ExportLibraryAction libraryAction;
	
	public ExportLibraryFromMainMenuAction(IWorkbenchWindow window) {
		super(window);
		configure();
		// The delegate starts disabled, so isEnabled reports false until a selection arrives.
		libraryAction = new ExportLibraryAction();
	}

	private void configure() {
		setId("com.miremex.actions.model.ExportLibraryFromMainMenuAction");
		setText(ActionsMessages.exportLibraryText);
		setImageDescriptor(im.findImage("icons/etool16/ExportLibrary_co.gif"));
		setEnabled(false);
	}
	/**
	* @see com.miremex.actions.AbstractSelectionListenerAction#run()
	*/
	@Override
	public void run() {
		libraryAction.run();
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// The part is ignored; only the selection decides enablement.
			libraryAction.selectionChanged(selection);
	}

	/**
	* @see com.miremex.actions.AbstractSelectionListenerAction#isEnabled()
	*/
	@Override
	public boolean isEnabled() {
		return libraryAction.isEnabled();
	}
}
