package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * BuildAction builds the selected models, or all models when none is selected.
 *
 */
public class BuildAction extends AbstractSelectionListenerAction {

	/**
	 * Creates a new BuildAction.
	 *
	 * @param window the IWorkbenchWindow
	 */
	public BuildAction(IWorkbenchWindow window) {
		// The window is passed to the superclass first; initialize() then sets the id, text, icon
		// and command on top of that.
		super(window);
		initialize();
	}

	/**
	 * Initialize
	 */
	private void initialize() {
		setId("com.miremex.actions.model.BuildAction"); //$NON-NLS-1$

		setText(ActionsMessages.buildActionText);
		setToolTipText(ActionsMessages.buildActionToolTip);
		setImageDescriptor(im.findImage("icons/etool16/Build_co.gif")); //$NON-NLS-1$
		setActionDefinitionId("com.miremex.commands.BuildCommand"); //$NON-NLS-1$

		// Starts disabled; selectionChanged turns it on once any model is open.
		setEnabled(false);
	}

	/**
	 * Builds the selected models.
	 */
	public void run() {
		// Pending edits are applied before the selection is read, so the build uses them.
		ActionUtilities.applyChanges();
		Collection selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		// With nothing selected, this falls back to every open model. If that is also empty,
		// nothing runs.
		if (selectedModels.isEmpty())
			selectedModels = MireMexWorkspace.getGlobalContext().getModels();

		if (selectedModels.isEmpty()) {
			return;
		}

		// The last argument is showWarnings; this constructor always makes the job interactive.
		BuildJob job = new BuildJob(selectedModels, Display.getCurrent(), true);
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	/**
	 * Selection has changed; the action is enabled only while models are open.
	 *
	 * @param part     the IWorkbenchPart
	 * @param selection the ISelection
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		// Enablement follows whether any model is open at all, not what the selection holds.
		if (MireMexWorkspace.getGlobalContext().getModels().isEmpty())
			setEnabled(false);
		else
			setEnabled(true);
	}

}
