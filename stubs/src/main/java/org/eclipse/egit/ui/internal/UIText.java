package org.eclipse.egit.ui.internal;

/**
 * Stand-in for EGit's UI texts (EGit is not served by a registry): the labels of the repository
 * actions.
 */
public final class UIText {

	public static final String RepositoriesView_linkClone = "Clone a Git Repository";
	public static final String RepositoriesView_linkAdd = "Add a Local Git Repository";
	public static final String RepositoriesView_linkCreate = "Create a Git Repository";

	private UIText() {
	}
}
