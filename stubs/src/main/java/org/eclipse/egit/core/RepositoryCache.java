package org.eclipse.egit.core;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Stand-in for EGit's repository cache (EGit is not served by a registry): the JGit repositories
 * opened in this session, one per git directory.
 */
public final class RepositoryCache {

	public static final RepositoryCache INSTANCE = new RepositoryCache();

	private final Map<File, Repository> repositories = new LinkedHashMap<>();

	private RepositoryCache() {
	}

	/**
	 * @return the repository of the git directory, opened on first use
	 */
	public synchronized Repository lookupRepository(File gitDir) throws IOException {
		File key = gitDir.getCanonicalFile();
		Repository repository = repositories.get(key);
		if (repository == null) {
			repository = new FileRepositoryBuilder().setGitDir(key).setMustExist(true).build();
			repositories.put(key, repository);
		}
		return repository;
	}

	public synchronized Repository[] getAllRepositories() {
		return repositories.values().toArray(new Repository[0]);
	}
}
