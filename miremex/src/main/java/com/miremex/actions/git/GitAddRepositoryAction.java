/*
 * Adds a menu action that runs EGit's add-repository command, using EGit's own label, tooltip and
 * icon.
 */
package com.miremex.actions.git;

import org.eclipse.egit.ui.internal.UIIcons;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Suppresses the access warnings raised by EGit's internal UIText and UIIcons.
 */
@SuppressWarnings("restriction")
public class GitAddRepositoryAction extends GitAction {

	public GitAddRepositoryAction(IWorkbenchWindow wnd) {
		super(wnd, "org.eclipse.egit.ui.RepositoriesViewAddRepository");
		setId("com.miremex.actions.git.AddRepositoryAction");
		setText(UIText.RepositoriesView_linkAdd);
		setToolTipText(UIText.RepositoriesView_linkAdd);
		setImageDescriptor(UIIcons.NEW_REPOSITORY);
	}

}
