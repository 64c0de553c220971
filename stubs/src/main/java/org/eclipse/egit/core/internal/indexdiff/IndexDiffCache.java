package org.eclipse.egit.core.internal.indexdiff;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;

/**
 * Stand-in for EGit's index diff cache (EGit is not served by a registry): one entry per
 * repository.
 */
public final class IndexDiffCache {

	public static final IndexDiffCache INSTANCE = new IndexDiffCache();

	private final Map<Repository, IndexDiffCacheEntry> entries = new HashMap<>();

	private IndexDiffCache() {
	}

	public synchronized IndexDiffCacheEntry getIndexDiffCacheEntry(Repository repository) {
		return entries.computeIfAbsent(repository, IndexDiffCacheEntry::new);
	}
}
