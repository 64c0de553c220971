/*
 * Adds a menu action that runs EGit's clone-repository command, using EGit's own label, tooltip
 * and icon.
 */
package com.miremex.actions.git;

import org.eclipse.egit.ui.internal.UIIcons;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Suppresses the access warnings raised by EGit's internal UIText and UIIcons.
 */
@SuppressWarnings("restriction")
public class GitCloneRepositoryAction extends GitAction {

	public GitCloneRepositoryAction(IWorkbenchWindow wnd) {
		super(wnd, "org.eclipse.egit.ui.RepositoriesViewClone");
		setId("com.miremex.actions.git.CloneRepositoryAction");
		setText(UIText.RepositoriesView_linkClone);
		setToolTipText(UIText.RepositoriesView_linkClone);
		setImageDescriptor(UIIcons.CLONEGIT);
	}
}
