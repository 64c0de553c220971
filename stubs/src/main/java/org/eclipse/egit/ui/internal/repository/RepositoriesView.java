package org.eclipse.egit.ui.internal.repository;

import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for EGit's Repositories view (EGit is not served by a registry), which the Git perspective
 * places by its id org.eclipse.egit.ui.RepositoriesView: a list of the git directories of the
 * repositories opened in this session (a clone is opened when it is made), read again whenever the
 * view gets the focus.
 */
public class RepositoriesView extends ViewPart {

	private List list;

	@Override
	public void createPartControl(Composite parent) {
		list = new List(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		refresh();
	}

	@Override
	public void setFocus() {
		refresh();
		list.setFocus();
	}

	private void refresh() {
		list.removeAll();
		for (Repository repository : RepositoryCache.INSTANCE.getAllRepositories()) {
			list.add(repository.getDirectory().getPath());
		}
	}
}
