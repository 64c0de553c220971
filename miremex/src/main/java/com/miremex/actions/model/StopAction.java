/*
 * A stop action tied to the global model executor. It registers as that executor's listener,
 * becomes enabled when an experiment starts and disabled when it stops, and terminates the
 * executor when run.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.ModelExecutor;

import org.eclipse.ui.IWorkbenchWindow;

public class StopAction extends AbstractSimpleAction implements ExperimentListener {

	private ModelExecutor modelExecutor;

	public StopAction(IWorkbenchWindow workbenchWindow) {
		super(workbenchWindow);
		initialize();
	}

	public StopAction() {
		initialize();
	}

	/**
	 * Both constructors call this, so each instance registers one listener and starts disabled
	 * until the executor reports a start.
	 */
	private void initialize() {
		WorkspaceContext gc = MireMexWorkspace.getGlobalContext();
		this.modelExecutor = gc.getModelExecutor();
		modelExecutor.addListener(this);
		setEnabled(false);
		setId("com.miremex.actions.model.stopaction"); //$NON-NLS-1$
		setText(ActionsMessages.stopText);
		setToolTipText(ActionsMessages.stopToolTip);
		setImageDescriptor(im.findImage("icons/etool16/Stop_co.gif")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// Terminates whatever the shared executor is running, not a specific experiment.
		modelExecutor.terminate();
	}

	public void start(IExperiment launchedExperiment) {
		setEnabled(true);
	}

	public void stop(IExperiment experiment) {
		setEnabled(false);
	}

}
