package com.miremex.internal.wizards.svn.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Follows an update or checkout: notes whether any file changed on disk (added, deleted, updated,
 * replaced or restored) and which files came out in conflict, shows each path on the monitor and lets the monitor cancel.
 */
public class UpdateEventHandler implements ISVNEventHandler {
	private final List<File> conflictedPathsList = new ArrayList<File>();
	private boolean updated;
	private IProgressMonitor monitor;

	public void handleEvent(SVNEvent event, double progress) {
		SVNEventAction action = event.getAction();
		if (action == SVNEventAction.UPDATE_ADD || action == SVNEventAction.UPDATE_DELETE
				|| action == SVNEventAction.UPDATE_UPDATE || action == SVNEventAction.UPDATE_REPLACE
				|| action == SVNEventAction.RESTORE) {
			updated = true;
			if (event.getContentsStatus() == SVNStatusType.CONFLICTED && event.getFile() != null)
				conflictedPathsList.add(event.getFile());
		}
		if (monitor != null && event.getFile() != null)
			monitor.subTask(String.format("%s %s", action, event.getFile().getPath()));
	}

	public void checkCancelled() throws SVNCancelException {
		if (monitor != null && monitor.isCanceled())
			throw new SVNCancelException();
	}

	/**
	 * Forgets what an earlier update noted.
	 */
	public void reset() {
		conflictedPathsList.clear();
		updated = false;
		monitor = null;
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public List<File> getConflictedPathsList() {
		return conflictedPathsList;
	}

	/**
	 * @return whether the last update changed any file on disk, so the model must be read again
	 */
	public boolean updated() {
		return updated;
	}
}
