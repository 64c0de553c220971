package org.eclipse.egit.ui.internal.repository.tree.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.egit.ui.internal.groups.RepositoryGroup;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Stand-in for EGit's clone handler of the Repositories view (EGit is not served by a registry):
 * the helpers its subclasses call. The Repositories view itself is not part of the stand-in.
 */
public abstract class CloneCommand extends AbstractHandler {

	@Override
	public abstract Object execute(ExecutionEvent event) throws ExecutionException;

	/**
	 * @return the repository group selected when the command ran, null when none is
	 */
	protected RepositoryGroup getSelectedRepositoryGroup(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection
				&& ((IStructuredSelection) selection).getFirstElement() instanceof RepositoryGroup) {
			return (RepositoryGroup) ((IStructuredSelection) selection).getFirstElement();
		}
		return null;
	}

	protected Shell getShell(ExecutionEvent event) {
		return HandlerUtil.getActiveShell(event);
	}

	/**
	 * Shows the group's repositories; without the Repositories view, the stand-in has no tree whose
	 * node it could expand, so nothing changes on screen.
	 */
	protected void expandRepositoryGroup(ExecutionEvent event, RepositoryGroup group) {
	}
}
