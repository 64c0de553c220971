package org.eclipse.egit.core.internal.indexdiff;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;

/**
 * Stand-in for EGit's index diff cache entry (EGit is not served by a registry): the differences
 * between HEAD, the index and the working tree of one repository, computed with JGit.
 */
public class IndexDiffCacheEntry {

	private final Repository repository;

	private volatile IndexDiff indexDiff;

	IndexDiffCacheEntry(Repository repository) {
		this.repository = repository;
	}

	/**
	 * @return the last computed differences, null before the first refresh
	 */
	public IndexDiff getIndexDiff() {
		return indexDiff;
	}

	/**
	 * @return a job that computes the differences again
	 */
	public Job createRefreshResourcesAndIndexDiffJob() {
		return Job.create("Refreshing git index of " + repository.getDirectory(), (IProgressMonitor monitor) -> {
			try {
				IndexDiff diff = new IndexDiff(repository, Constants.HEAD, new FileTreeIterator(repository));
				diff.diff();
				indexDiff = diff;
				return Status.OK_STATUS;
			} catch (IOException e) {
				return new Status(IStatus.ERROR, "org.eclipse.egit.core", e.getMessage(), e);
			}
		});
	}
}
