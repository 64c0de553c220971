/*
 * Builds every model that is open in the global workspace context. run collects the open models,
 * applies pending changes and hands the models to a BuildJob that runs under the workbench busy
 * cursor. If that wait fails or is interrupted, the error is only logged.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * BuildAllAction builds all open models.
 *
 */
public class BuildAllAction extends AbstractSimpleAction {

	/**
	 * Creates a new BuildAllAction.
	 * @param window the IWorkbenchWindow
	 */
	public BuildAllAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.model.buildallaction");  //$NON-NLS-1$
		setText(ActionsMessages.buildAllActionText);
		setToolTipText(ActionsMessages.buildAllActionText);
		setImageDescriptor(im.findImage("icons/etool16/BuildAll_co.gif")); //$NON-NLS-1$
		modelsCountActionEnablement();
	}

	/**
	 * Builds all open models.
	 */
	public void run() {
		Collection openedModels = MireMexWorkspace.getGlobalContext().getModels();
		// With no open models the method returns before applyChanges, so nothing is applied.
		if (openedModels.isEmpty())
			return;
		ActionUtilities.applyChanges();

		// The third argument turns on the warning dialog that BuildJob shows when it refuses to
		// build during a live debug session.
		BuildJob job = new BuildJob(openedModels, Display.getCurrent(), true);
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

}
