package com.miremex.actions.cloud;

import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.javatuples.Pair;

/**
 * Signs in through the cloud's page in the system browser: a job waits while the user confirms
 * there, and onSuccess runs on the UI thread once the cloud has accepted the session.
 */
public class LoginALCloudBrowserAction extends Action {
	private final Runnable onSuccess;

	public LoginALCloudBrowserAction(Runnable onSuccess) {
		setId(getClass().getName());
		this.onSuccess = onSuccess;
	}

	@Override
	public void run() {
		Job job = new Job(DialogMessages.loggingIn) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Pair<Integer, String> result = ALCloudManager.INSTANCE.loginOAuth(monitor);
				if (ALCloudManager.INSTANCE.isAuthorized()) {
					Display.getDefault().asyncExec(onSuccess);
				} else if (!monitor.isCanceled()) {
					ErrorHandlingUtils.showErrorDialog(DialogMessages.loginFailed + " " + result.getValue0() + " " + result.getValue1());
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}
}
