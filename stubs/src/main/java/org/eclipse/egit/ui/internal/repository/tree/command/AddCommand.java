package org.eclipse.egit.ui.internal.repository.tree.command;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.util.FS;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Stand-in for EGit's handler that adds a local repository (EGit is not served by a registry): asks
 * for the directory of an existing repository (its working tree or its git directory) and opens it
 * in the repository cache, whose repositories the Repositories view lists.
 */
public class AddCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		InputDialog dialog = new InputDialog(HandlerUtil.getActiveShell(event), UIText.RepositoriesView_linkAdd,
				"Directory of the repository:", "", text -> gitDirectory(text) == null ? "Not a Git repository" : null);
		if (dialog.open() == Window.OK) {
			try {
				RepositoryCache.INSTANCE.lookupRepository(gitDirectory(dialog.getValue()));
			} catch (IOException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * @return the git directory of the repository in the directory, null when it holds none
	 */
	private static File gitDirectory(String directory) {
		return directory.isBlank() ? null
				: org.eclipse.jgit.lib.RepositoryCache.FileKey.resolve(new File(directory.trim()), FS.DETECTED);
	}
}
