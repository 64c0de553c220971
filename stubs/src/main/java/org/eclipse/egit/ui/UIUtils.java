package org.eclipse.egit.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Stand-in for EGit's UI helpers (EGit is not served by a registry).
 */
public final class UIUtils {

	private UIUtils() {
	}

	/**
	 * Runs the command through the handler service; a command that is not defined, not enabled or
	 * fails is logged.
	 */
	public static void executeCommand(IHandlerService handlerService, String commandId) {
		try {
			handlerService.executeCommand(commandId, null);
		} catch (Exception e) {
			ILog.of(UIUtils.class).log(new Status(IStatus.ERROR, "org.eclipse.egit.ui", "Cannot run command " + commandId, e));
		}
	}
}
