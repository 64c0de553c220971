package org.eclipse.egit.ui.internal.repository.tree.command;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.api.Git;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Stand-in for EGit's handler that creates a repository (EGit is not served by a registry): asks
 * for a new or empty directory, makes a repository there with JGit's init and opens it in the
 * repository cache, whose repositories the Repositories view lists.
 */
public class CreateRepositoryCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		InputDialog dialog = new InputDialog(HandlerUtil.getActiveShell(event), UIText.RepositoriesView_linkCreate,
				"Directory of the new repository:", "", text -> text.isBlank() ? "Enter the directory"
						: new File(text.trim()).list() != null && new File(text.trim()).list().length > 0
								? "The directory is not empty" : null);
		if (dialog.open() == Window.OK) {
			try (Git git = Git.init().setDirectory(new File(dialog.getValue().trim())).call()) {
				RepositoryCache.INSTANCE.lookupRepository(git.getRepository().getDirectory());
			} catch (Exception e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		return null;
	}
}
