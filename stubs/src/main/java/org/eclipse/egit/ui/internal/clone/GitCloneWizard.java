/*
 * Asks on one page for a URI and an empty target directory, then clones with JGit inside the
 * wizard's own progress dialog, registers the clone in the repository cache and the chosen group,
 * and can open the projects found one level down. Unlike EGit's clone wizard, which walks through
 * separate pages for the source, the branch selection and the destination, this stub offers no
 * choice of branches.
 */
package org.eclipse.egit.ui.internal.clone;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.ui.internal.groups.RepositoryGroup;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.BatchingProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for EGit's clone wizard (EGit is not served by a registry): one page asks for the
 * repository URI and the destination directory; finishing clones with JGit, adds the repository
 * to the repository cache and to the chosen group and, when asked, imports the Eclipse projects
 * of the working tree.
 */
public class GitCloneWizard extends Wizard {

	private final String presetUri;

	private RepositoryGroup repositoryGroup;

	private boolean showProjectImport = true;

	private Text uriText;

	private Text directoryText;

	public GitCloneWizard() {
		this(null);
	}

	public GitCloneWizard(String presetUri) {
		this.presetUri = presetUri;
		setWindowTitle("Clone Git Repository");
		setNeedsProgressMonitor(true);
	}

	public void setRepositoryGroup(RepositoryGroup repositoryGroup) {
		this.repositoryGroup = repositoryGroup;
	}

	public void setShowProjectImport(boolean showProjectImport) {
		this.showProjectImport = showProjectImport;
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("source", "Source Git Repository", null) {
			@Override
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				new Label(composite, SWT.NONE).setText("URI:");
				uriText = new Text(composite, SWT.BORDER);
				uriText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				new Label(composite, SWT.NONE).setText("Directory:");
				directoryText = new Text(composite, SWT.BORDER);
				directoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				uriText.addModifyListener(e -> validate());
				directoryText.addModifyListener(e -> validate());
				if (presetUri != null) {
					uriText.setText(presetUri);
				}
				setControl(composite);
				validate();
			}

			private void validate() {
				String uri = GitUrlChecker.sanitizeAsGitUrl(uriText.getText());
				if (!GitUrlChecker.isValidGitUrl(uri)) {
					setErrorMessage("Enter a valid Git repository URI");
				} else if (directoryText.getText().isBlank()) {
					setErrorMessage("Enter the directory to clone into");
				} else if (new File(directoryText.getText().trim()).exists()
						&& new File(directoryText.getText().trim()).list().length > 0) {
					setErrorMessage("The directory is not empty");
				} else {
					setErrorMessage(null);
				}
				setPageComplete(getErrorMessage() == null);
			}
		});
	}

	@Override
	public boolean performFinish() {
		String uri = GitUrlChecker.sanitizeAsGitUrl(uriText.getText());
		File directory = new File(directoryText.getText().trim());
		try {
			getContainer().run(true, true, monitor -> {
				try (Git git = Git.cloneRepository().setURI(uri).setDirectory(directory)
						.setProgressMonitor(new BatchingProgressMonitor() {
							@Override
							protected void onUpdate(String taskName, int workCurr, java.time.Duration duration) {
								monitor.subTask(taskName + " " + workCurr);
							}

							@Override
							protected void onEndTask(String taskName, int workCurr, java.time.Duration duration) {
							}

							@Override
							protected void onUpdate(String taskName, int workCurr, int workTotal, int percentDone,
									java.time.Duration duration) {
								monitor.subTask(taskName + " " + percentDone + "%");
							}

							@Override
							protected void onEndTask(String taskName, int workCurr, int workTotal, int percentDone,
									java.time.Duration duration) {
							}

							@Override
							public boolean isCancelled() {
								return monitor.isCanceled();
							}
						}).call()) {
					File gitDir = git.getRepository().getDirectory();
					RepositoryCache.INSTANCE.lookupRepository(gitDir);
					if (repositoryGroup != null) {
						repositoryGroup.addRepository(gitDir);
					}
					if (showProjectImport) {
						importProjects(directory);
					}
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), getWindowTitle(), String.valueOf(e.getCause().getMessage()));
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private static void importProjects(File directory) throws CoreException {
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (File child : children) {
			File projectFile = new File(child, IProjectDescription.DESCRIPTION_FILE_NAME);
			if (projectFile.isFile()) {
				IProjectDescription description = workspace.loadProjectDescription(new Path(projectFile.getAbsolutePath()));
				IProject project = workspace.getRoot().getProject(description.getName());
				if (!project.exists()) {
					project.create(description, null);
					project.open(null);
				}
			}
		}
	}
}
