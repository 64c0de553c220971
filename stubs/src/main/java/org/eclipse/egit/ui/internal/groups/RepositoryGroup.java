package org.eclipse.egit.ui.internal.groups;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EGit's repository group (EGit is not served by a registry): a named set of git
 * directories.
 */
public class RepositoryGroup {

	private final String name;

	private final List<File> repositoryDirectories = new ArrayList<>();

	public RepositoryGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<File> getRepositoryDirectories() {
		return repositoryDirectories;
	}

	public void addRepository(File gitDir) {
		if (!repositoryDirectories.contains(gitDir)) {
			repositoryDirectories.add(gitDir);
		}
	}
}
