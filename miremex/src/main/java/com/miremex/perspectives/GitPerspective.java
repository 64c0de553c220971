/*
 * Sets up a Git perspective with the repositories view on the left and history, staging and reflog
 * views below the editor. Each time that layout is built it also writes several Git, SSH and
 * compare preferences. A CloneCommand subclass opens the clone wizard without the project import
 * page. replaceCloneCommand activates that subclass for the repositories-view clone command, then
 * reads the activation's private state to deactivate the first handler activation listed under
 * that command.
 */
package com.miremex.perspectives;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.compare.internal.CompareUIPlugin;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.egit.ui.Activator;
import org.eclipse.egit.ui.internal.clone.GitCloneWizard;
import org.eclipse.egit.ui.internal.clone.GitUrlChecker;
import org.eclipse.egit.ui.internal.groups.RepositoryGroup;
import org.eclipse.egit.ui.internal.repository.tree.command.CloneCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jsch.internal.core.PreferenceInitializer;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public class GitPerspective implements IPerspectiveFactory {

	public static final String GIT_PERSPECTIVE_ID = "com.miremex.perspectives.GitPerspective";

	public static class AlCloneCommand extends CloneCommand {
		/**
		 * Only the one-argument constructor sets this; when it is null, the URL comes from the
		 * command parameter.
		 */
		private String cloneUrl;

		public AlCloneCommand() {
			this(null);
		}

		/**
		 * @param cloneUrl url
		 */
		public AlCloneCommand(String cloneUrl) {
			this.cloneUrl = cloneUrl;
		}

		@Override
		public Object execute(final ExecutionEvent event) {
			GitCloneWizard wizard;
			// A URL given to the constructor wins. Otherwise a repositoryUri parameter is used
			// only if it is still a valid Git URL after sanitizing. An absent or invalid one opens
			// the wizard with no URL.
			if (cloneUrl == null) {
				String uriString = event.getParameter("repositoryUri");
				if (uriString != null) {
					String sanitized = GitUrlChecker.sanitizeAsGitUrl(uriString);
					if (GitUrlChecker.isValidGitUrl(sanitized))
						wizard = new GitCloneWizard(sanitized);
					else
						wizard = new GitCloneWizard();
				} else
					wizard = new GitCloneWizard();
			} else
				wizard = new GitCloneWizard(cloneUrl);

			RepositoryGroup repositoryGroup = getSelectedRepositoryGroup(event);
			// we have to expand the group ourselves when finished
			wizard.setRepositoryGroup(repositoryGroup);
			wizard.setShowProjectImport(false);
			wizard.setHelpAvailable(false);

			WizardDialog dialog = new WizardDialog(getShell(event), wizard);
			dialog.setHelpAvailable(false);
			// The group is expanded only when the user finishes the wizard; cancelling leaves it
			// as it was. The handler always returns null.
			if (dialog.open() == Dialog.OK)
				expandRepositoryGroup(event, repositoryGroup);

			return null;
		}
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		initLayout(layout);
	}

	private void initLayout(IPageLayout layout) {
		layout.addView("org.eclipse.egit.ui.RepositoriesView", IPageLayout.LEFT, 0.3f,
				layout.getEditorArea());
		layout.getViewLayout("org.eclipse.egit.ui.RepositoriesView").setCloseable(false);

		IFolderLayout bottomRight = layout.createFolder("bottom",
				IPageLayout.BOTTOM, 0.5f, layout.getEditorArea());
		bottomRight
				.addView("org.eclipse.team.ui.GenericHistoryView");

		bottomRight.addView("org.eclipse.egit.ui.StagingView");
		bottomRight.addView("org.eclipse.egit.ui.ReflogView");

		// These writes run every time the initial layout is built and replace any stored value for
		// these keys. Both secure-store keys are set to false, and whitespace is ignored in blame
		// and compare.
		new PreferenceInitializer().initializeDefaultPreferences();
		Activator.getDefault().getPreferenceStore().setValue("Blame_IgnoreWhitespace", true);
		Activator.getDefault().getPreferenceStore().setValue("CloneWizard_StoreInSecureStore", false);
		org.eclipse.egit.core.Activator.getDefault().getPluginPreferences().setValue("core_save_credentials_in_secure_store", false);
		CompareUIPlugin.getDefault().getPreferenceStore().setValue("org.eclipse.compare.IgnoreWhitespace", true);

	}

	public static void initializeProperties() {
		new PreferenceInitializer().initializeDefaultPreferences();
	}

	public static void replaceCloneCommand() {
		IHandlerService handlerService = PlatformUI
				.getWorkbench().getAdapter(IHandlerService.class);
		String commandId = "org.eclipse.egit.ui.RepositoriesViewClone";
		// The last argument is the global flag, so this handler is activated for the clone command
		// workbench-wide.
		final IHandlerActivation activation = handlerService.activateHandler(
				commandId, new AlCloneCommand(), null, true);

		try {
			// Reads the private "context" field and looks up the list stored under
			// "legacy::handler::" plus the command ID, then deactivates its first entry. Any
			// reflection or lookup failure is printed and ignored before that deactivation runs.
			final Field field = activation.getClass().getDeclaredField(
					"context");
			field.setAccessible(true);
			final Object value = field.get(activation);
			final Method getLocal = value.getClass().getMethod("getLocal",
					String.class);

			final List<?> handlerActivations = (List<?>) getLocal
					.invoke(value, "legacy::handler::" + commandId);
			handlerService.deactivateHandler((IHandlerActivation) handlerActivations.get(0));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
