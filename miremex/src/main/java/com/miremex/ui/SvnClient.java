/*
 * Wraps one SVNKit SVNClientManager in a lazily created, process-wide singleton that serves
 * checkout, info, status, import, commit, add, delete, update and conflict resolution. The commit,
 * update and working-copy clients each get one long-lived event handler at construction. Methods
 * that take a progress monitor hand it to the commit or update handler before the call, and
 * checkout and update reset the update handler first. setCredentials installs an authentication
 * manager for all later calls and keeps the plain values for the getters.
 */
package com.miremex.ui;

import com.miremex.internal.wizards.svn.handlers.CommitEventHandler;
import com.miremex.internal.wizards.svn.handlers.InfoHandler;
import com.miremex.internal.wizards.svn.handlers.StatusHandler;
import com.miremex.internal.wizards.svn.handlers.UpdateEventHandler;
import com.miremex.internal.wizards.svn.handlers.WCEventHandler;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public final class SvnClient
{
	private static SvnClient instance;
	
	private CommitEventHandler commitHandler;
	private UpdateEventHandler updateHandler;
	private WCEventHandler wcHandler;
	
	private SVNClientManager clientManager;
	
	private String username = "";
	private String password = "";
	
	private SvnClient()
	{
		this.commitHandler = new CommitEventHandler();
		this.updateHandler = new UpdateEventHandler();
		this.wcHandler = new WCEventHandler();

		// createDefaultOptions(true) loads options from the default configuration directory in
		// read-only mode.
		this.clientManager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true));
		this.clientManager.getCommitClient().setEventHandler(commitHandler);
		this.clientManager.getUpdateClient().setEventHandler(updateHandler);
		this.clientManager.getWCClient().setEventHandler(wcHandler);
	}
	
	/**
	 * Synchronized so that two threads cannot each create a client on first use; the instance is
	 * never replaced afterwards.
	 */
	public static synchronized SvnClient getInstance()
	{
		if (instance == null)
		{
			instance = new SvnClient();
		}
		return instance;
	}
	
	/**
	 * Until this runs, getUsername and getPassword return empty strings.
	 */
	public void setCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
		clientManager.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(username, password));
	}
	
	/**
	 * Gets all locations that are located at the svnurl directory
	 * @param svnurl
	 * @return locations at specified address
	 * @throws SVNException
	 */
	public List<RepositoryLocation> getLocations(SVNURL svnurl) throws SVNException
	{
		InfoHandler handler = new InfoHandler();
		// IMMEDIATES makes doInfo report the URL itself and its direct children at HEAD, and the
		// handler collects them as locations.
		clientManager.getWCClient().doInfo(svnurl, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.IMMEDIATES, handler);
		
		return handler.getLocations();
	}
	
	/**
	 * Runs the same one-level info query as getLocations; only the answer taken from the handler
	 * differs.
	 */
	public boolean hasAlpEntry(SVNURL svnurl) throws SVNException
	{
		InfoHandler handler = new InfoHandler();
		clientManager.getWCClient().doInfo(svnurl, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.IMMEDIATES, handler);

		return handler.hasAlp();
	}
	
	/**
	 * Checks out the HEAD revision of svnurl into dst
	 * @param svnurl
	 * @param dst
	 * @param force whether to check out recursively
	 * @param monitor
	 * @return SVN revision number
	 * @throws SVNException
	 */
	public long checkout(SVNURL svnurl, File dst, boolean force, IProgressMonitor monitor) throws SVNException
	{
		// The shared handler is reset first so that this checkout's events are not mixed with
		// those of an earlier operation.
		updateHandler.reset();
		updateHandler.setMonitor(monitor);
		
		SVNUpdateClient updateClient = clientManager.getUpdateClient();
	    updateClient.setIgnoreExternals(false);
	    // fromRecurse maps true to INFINITY and false to FILES, so force controls recursion; the
	    // final true allows checking out over unversioned files already in dst.
	    long someIntValue = updateClient.doCheckout(svnurl, dst, 
	    		SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.fromRecurse(force), true);
	    
		return someIntValue;
	}
	
	/**
	 * Returns null instead of throwing when the query fails, so callers must check for null.
	 */
	public SVNInfo getInfo(File path)
	{
		SVNInfo info = null;
		try
		{
			info = clientManager.getWCClient().doInfo(path, SVNRevision.WORKING);
		}
		catch (SVNException e)
		{
		}
		
		return info;
	}
	
	public StatusHandler getStatus(File path) throws SVNException
	{
		StatusHandler statusHandler = new StatusHandler(false);
		// Walks the whole tree without contacting the repository, leaves out ignored entries and
		// reports only entries with something to report.
		clientManager.getStatusClient().doStatus(path, SVNRevision.HEAD, SVNDepth.INFINITY, false, false, false, true, statusHandler, null);
		return statusHandler;
	}
	
	public boolean isModified(File path) throws SVNException
	{
		// Compares only against STATUS_MODIFIED, so added, deleted or conflicted entries return
		// false.
		SVNStatus status = clientManager.getStatusClient().doStatus(path, false);
		SVNStatusType statusType = status.getNodeStatus();
		return statusType == SVNStatusType.STATUS_MODIFIED;
	}
	
	/**
	 * Checks if there is any entry on svnurl
	 * @param svnurl
	 * @return true if svnurl exists
	 */
	public boolean exists(SVNURL svnurl)
	{
		// Any SVNException, including a network or authentication failure, is read as the URL not
		// existing.
		try
		{
			clientManager.getWCClient().doGetProperty(svnurl, null, SVNRevision.HEAD, SVNRevision.HEAD);
		}
		catch (SVNException ex)
		{
			return false;
		}
		return true;
	}
	
	public SVNCommitInfo importFiles(File src, SVNURL url, String comment, boolean force) throws SVNException
	{
		// Honours global ignores, skips unknown node types, and uses force to decide recursion as
		// checkout does.
		return clientManager.getCommitClient().doImport(src, url, comment, null, true, true, SVNDepth.fromRecurse(force));
	}
	
	public SVNCommitInfo commitFiles(File[] paths, String comment, IProgressMonitor monitor) throws SVNException
	{
		commitHandler.setMonitor(monitor);
		// EMPTY depth commits only the listed paths themselves, not their children, and keepLocks
		// false releases locks on commit.
		return clientManager.getCommitClient().doCommit(paths, false, comment, null, null, false, false, SVNDepth.EMPTY);
	}
	
	public void addFile(File path, IProgressMonitor monitor) throws SVNException
	{
		commitHandler.setMonitor(monitor);
		// Schedules only path itself, not its contents, with force and parent creation turned off.
		clientManager.getWCClient().doAdd(path, false, false, false, SVNDepth.EMPTY, false, false);
	}
	
	public void deleteFile(File path, IProgressMonitor monitor) throws SVNException
	{
		commitHandler.setMonitor(monitor);
		// force and dryRun are both false, so the deletion is really scheduled and is not forced
		// over local changes.
		clientManager.getWCClient().doDelete(path, false, false);
	}
	
	public UpdateEventHandler updateFile(File path, IProgressMonitor monitor) throws SVNException
	{
		updateHandler.reset();
		updateHandler.setMonitor(monitor);
		// Returns the shared handler so the caller can read what this update reported; the next
		// reset clears it.
		clientManager.getUpdateClient().doUpdate(path, SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
		return updateHandler;
	}
	
	public void resolveConflict(File path, SVNConflictChoice choice) throws SVNException
	{
		// Marks only the given path resolved, using the chosen version.
		clientManager.getWCClient().doResolve(path, SVNDepth.EMPTY, choice);
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
