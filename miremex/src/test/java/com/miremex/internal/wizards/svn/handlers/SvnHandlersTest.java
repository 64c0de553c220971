/*
 * Runs SVNKit against a local file-system repository in a temporary directory to check the update
 * event handler and the status handler. The first test imports a file, checks it out, edits and
 * adds files, reads status twice, then updates. The second commits a change from one working copy
 * and updates another over its own edit of the same file, which ends in conflict. The third checks
 * only how the update handler answers a cancelled progress monitor. The update handler is set on
 * the update client before the first checkout, and reset before an update so updated() tells about
 * that update alone.
 */
package com.miremex.internal.wizards.svn.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/** The handlers as SvnClient attaches them, on a local repository. */
class SvnHandlersTest {

	/**
	 * JUnit gives each test its own fresh directory, so both tests can use the same repo, seed and
	 * work names.
	 */
	@TempDir
	Path temp;

	@Test
	void statusListsTheChangesToCommitAndUpdateNotesWhatCameIn() throws Exception {
		// Registers SVNKit's file: protocol so the local repository's URL can be opened.
		FSRepositoryFactory.setup();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(temp.resolve("repo").toFile(), true, false);
		SVNClientManager manager = SVNClientManager.newInstance();
		UpdateEventHandler updateHandler = new UpdateEventHandler();
		manager.getUpdateClient().setEventHandler(updateHandler);

		File seed = Files.createDirectories(temp.resolve("seed")).toFile();
		Files.writeString(seed.toPath().resolve("Model.alp"), "<model/>");
		// Imports the seed directory's contents into the repository; the seed itself does not
		// become a working copy.
		manager.getCommitClient().doImport(seed, url, "first", null, false, false, SVNDepth.INFINITY);

		File work = temp.resolve("work").toFile();
		manager.getUpdateClient().doCheckout(url, work, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		// A checkout reports the files it adds to the same handler, so updated() is already true.
		assertTrue(updateHandler.updated());

		Files.writeString(work.toPath().resolve("Model.alp"), "<model changed='1'/>");
		File added = Files.writeString(work.toPath().resolve("notes.txt"), "new").toFile();
		// A new StatusHandler for each doStatus call keeps the two readings apart.
		StatusHandler status = new StatusHandler(false);
		// With remote false, only local changes are reported; each entry of the whole working copy
		// goes to status, and the null last argument sets no changelist filter.
		manager.getStatusClient().doStatus(work, SVNRevision.HEAD, SVNDepth.INFINITY, false, false, false, false, status, null);
		assertTrue(status.hasOutGoingChanges());
		// The edited file reads as modified and the new one as unversioned; both are outgoing and
		// keyed by their File.
		assertEquals(SVNStatusType.STATUS_MODIFIED, status.getOutgoingFilesMap().get(new File(work, "Model.alp")));
		assertEquals(SVNStatusType.STATUS_UNVERSIONED, status.getOutgoingFilesMap().get(added));
		assertEquals(SVNNodeKind.FILE, status.getFilesKindMap().get(new File(work, "Model.alp")));
		assertTrue(status.getMissingFilesList().isEmpty());

		// Deleting the file outside SVN leaves it missing, which the next status reading lists in
		// getMissingFilesList.
		Files.delete(work.toPath().resolve("Model.alp"));
		StatusHandler afterDelete = new StatusHandler(false);
		manager.getStatusClient().doStatus(work, SVNRevision.HEAD, SVNDepth.INFINITY, false, false, false, false, afterDelete, null);
		assertEquals(List.of(new File(work, "Model.alp")), afterDelete.getMissingFilesList());

		updateHandler.reset();
		assertFalse(updateHandler.updated());
		// The update brings the deleted file back from the repository; with no change on the
		// repository side there is nothing to conflict.
		manager.getUpdateClient().doUpdate(work, SVNRevision.HEAD, SVNDepth.INFINITY, false, false);
		assertTrue(updateHandler.updated(), "the missing file is restored");
		assertTrue(updateHandler.getConflictedPathsList().isEmpty());
	}

	@Test
	void aFileChangedOnBothSidesComesOutInConflict() throws Exception {
		FSRepositoryFactory.setup();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(temp.resolve("repo").toFile(), true, false);
		SVNClientManager manager = SVNClientManager.newInstance();
		UpdateEventHandler updateHandler = new UpdateEventHandler();
		manager.getUpdateClient().setEventHandler(updateHandler);
		File seed = Files.createDirectories(temp.resolve("seed")).toFile();
		Files.writeString(seed.toPath().resolve("Model.alp"), "<model name='a'/>\n");
		manager.getCommitClient().doImport(seed, url, "first", null, false, false, SVNDepth.INFINITY);
		// Two working copies of one repository let one side commit while the other holds a local
		// edit.
		File mine = temp.resolve("mine").toFile();
		File theirs = temp.resolve("theirs").toFile();
		manager.getUpdateClient().doCheckout(url, mine, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		manager.getUpdateClient().doCheckout(url, theirs, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);

		Files.writeString(theirs.toPath().resolve("Model.alp"), "<model name='b'/>\n");
		// theirs commits its edit first, while mine changes the same single line and does not
		// commit.
		manager.getCommitClient().doCommit(new File[] { theirs }, false, "theirs", null, null, false, false, SVNDepth.INFINITY);
		Files.writeString(mine.toPath().resolve("Model.alp"), "<model name='c'/>\n");

		updateHandler.reset();
		// The update merges the committed line over mine's edit of it, so the handler records the
		// file as conflicted.
		manager.getUpdateClient().doUpdate(mine, SVNRevision.HEAD, SVNDepth.INFINITY, false, false);
		assertEquals(List.of(new File(mine, "Model.alp")), updateHandler.getConflictedPathsList());
	}

	@Test
	void aCancelledMonitorStopsTheUpdate() {
		// No repository is needed: checkCancelled is called directly with the monitor set on the
		// handler.
		UpdateEventHandler handler = new UpdateEventHandler();
		NullProgressMonitor monitor = new NullProgressMonitor();
		handler.setMonitor(monitor);
		// Before cancelling the check passes; after setCanceled(true) it throws
		// SVNCancelException.
		org.junit.jupiter.api.Assertions.assertDoesNotThrow(handler::checkCancelled);
		monitor.setCanceled(true);
		org.junit.jupiter.api.Assertions.assertThrows(SVNCancelException.class, handler::checkCancelled);
	}
}
