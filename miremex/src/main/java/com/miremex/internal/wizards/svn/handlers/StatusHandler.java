package com.miremex.internal.wizards.svn.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Collects the working-copy status of a model folder for the commit dialog: the changed and
 * unversioned files with their status, the missing ones, and the kind (file or folder) of each.
 */
public class StatusHandler implements ISVNStatusHandler {
	/** whether the status in the repository is read instead of the one in the working copy */
	private final boolean remote;

	private final HashMap<File, SVNStatusType> outgoingFilesMap = new HashMap<File, SVNStatusType>();
	private final List<File> missingFilesList = new ArrayList<File>();
	private final HashMap<File, SVNNodeKind> filesKindMap = new HashMap<File, SVNNodeKind>();

	public StatusHandler(boolean remote) {
		this.remote = remote;
	}

	public void handleStatus(SVNStatus status) {
		SVNStatusType type = remote ? status.getRemoteNodeStatus() : status.getNodeStatus();
		File file = status.getFile();
		if (type == null || file == null)
			return;
		filesKindMap.put(file, status.getKind());
		if (type == SVNStatusType.STATUS_MISSING) {
			missingFilesList.add(file);
		} else if (type == SVNStatusType.STATUS_MODIFIED || type == SVNStatusType.STATUS_ADDED
				|| type == SVNStatusType.STATUS_DELETED || type == SVNStatusType.STATUS_REPLACED
				|| type == SVNStatusType.STATUS_UNVERSIONED || type == SVNStatusType.STATUS_CONFLICTED) {
			outgoingFilesMap.put(file, type);
		}
	}

	public boolean hasOutGoingChanges() {
		return !outgoingFilesMap.isEmpty() || !missingFilesList.isEmpty();
	}

	public HashMap<File, SVNStatusType> getOutgoingFilesMap() {
		return outgoingFilesMap;
	}

	public List<File> getMissingFilesList() {
		return missingFilesList;
	}

	public HashMap<File, SVNNodeKind> getFilesKindMap() {
		return filesKindMap;
	}
}
