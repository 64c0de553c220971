/*
 * Adds a menu action that runs EGit's create-repository command, using EGit's own label, tooltip
 * and icon.
 */
package com.miremex.actions.git;

import org.eclipse.egit.ui.internal.UIIcons;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Suppresses the access warnings raised by EGit's internal UIText and UIIcons classes.
 */
@SuppressWarnings("restriction")
public class GitCreateRepositoryAction extends GitAction {

	public GitCreateRepositoryAction(IWorkbenchWindow wnd) {
		super(wnd, "org.eclipse.egit.ui.RepositoriesViewCreateRepository");
		setId("com.miremex.actions.git.CreateRepositoryAction");
		setText(UIText.RepositoriesView_linkCreate);
		setToolTipText(UIText.RepositoriesView_linkCreate);
		setImageDescriptor(UIIcons.CREATE_REPOSITORY);
	}
}
