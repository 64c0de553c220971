/*
 * Base for actions that run an EGit command by its id. In an unlicensed edition, run only shows a
 * notice. Otherwise it executes the command through the workbench handler service and then
 * switches to the Git perspective.
 */
package com.miremex.actions.git;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseManager;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.egit.ui.UIUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Base class for git actions
 */
public abstract class GitAction extends AbstractSimpleAction{

	/**
	 * Id of corresponding command
	 */
	private final String commandId;

	/**
	 * Constructor.
	 * @param window workbench window
	 * @param commandId id of the command to execute
	 */
	public GitAction(IWorkbenchWindow window, String commandId) {
		super(window);		
		this.commandId = commandId;
	}

	@Override
	public void run(){
		// Unlicensed editions get an information dialog, and no command runs.
		if (!LicenseManager.isLicensedEdition()){
			MessageDialog.openInformation(window.getShell(), "MireMex", ErrorMessages2.GitAction_notAvailable); 
			return;			
		}

		// The command runs before the perspective switch. A failed switch is only logged and does
		// not undo the command.
		UIUtils.executeCommand(PlatformUI.getWorkbench().getAdapter(IHandlerService.class), commandId);
		try{
			window.getWorkbench().showPerspective("com.miremex.perspectives.GitPerspective", window);
		} catch (WorkbenchException e){
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
}
