/*
 * Reports SVNKit commit events: each added, modified, deleted or replaced path is printed to
 * standard output and shown as a subtask on an Eclipse progress monitor, and the same monitor is
 * polled for cancellation. setMonitor must be called before the commit for either monitor role to
 * take effect. Without a monitor, events are only printed and cancellation never triggers.
 */
package com.miremex.internal.wizards.svn.handlers;

import com.miremex.ui.WizardMessages;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;

public class CommitEventHandler implements ISVNEventHandler {
	public void handleEvent(SVNEvent event, double progress) {
		SVNEventAction action = event.getAction();

		// Stays empty for delta-sent and unlisted actions, so with a file the subtask text is a
		// leading space plus the path, such as " /work/a.txt".
		String pathChangeType = "";

		try {
			if (action == SVNEventAction.COMMIT_MODIFIED) {
				pathChangeType = WizardMessages.fm;
				System.out.println("Sending   " + event.getFile().getCanonicalPath());
			} else if (action == SVNEventAction.COMMIT_DELETED) {
				pathChangeType = WizardMessages.hb;
				System.out.println("Deleting   " + event.getFile().getCanonicalPath());
			} else if (action == SVNEventAction.COMMIT_REPLACED) {
				pathChangeType = WizardMessages.aj;
				System.out.println("Replacing   " + event.getFile().getCanonicalPath());
			} else if (action == SVNEventAction.COMMIT_DELTA_SENT) {
				System.out.println("Transmitting file data....");
			} else if (action == SVNEventAction.COMMIT_ADDED) {
				// Added files with a binary MIME type get their own label and an "(bin)" marker in
				// the printed line.
				if (SVNProperty.isBinaryMimeType(event.getMimeType())) {
					pathChangeType = WizardMessages.ej;
					System.out.println("Adding  (bin)  " + event.getFile().getCanonicalPath());
				} else {
					pathChangeType = WizardMessages.cf;
					System.out.println("Adding         " + event.getFile().getCanonicalPath());
				}
			}
			if (monitor != null && event != null && event.getFile() != null) {
				String msg = String.format("%s %s", pathChangeType, event.getFile().getCanonicalPath());
				monitor.subTask(msg);
			}
		} catch (IOException e) {
			// A failing getCanonicalPath is printed and skips the subtask update for this event.
			e.printStackTrace();
		}
	}

	public void checkCancelled() throws SVNCancelException {
		if (monitor == null) {
			return;
		}
		if (monitor.isCanceled()) {
			// Throwing lets SVNKit abort the running commit once the monitor reports cancellation.
			throw new SVNCancelException();
		}
	}

	private IProgressMonitor monitor;

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}
}
