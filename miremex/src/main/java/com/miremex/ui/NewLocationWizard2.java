/*
 * Wizard that places a local model folder under Subversion. The user picks a saved repository or
 * defines a new one, then chooses a module name and a commit summary. performFinish imports the
 * model folder to the repository URL plus the module name, checks it back out into the same folder
 * and stores the new revision on the model. The repository page is added only when saved
 * repositories exist, and getNextPage skips the create page when a repository was chosen there.
 */
package com.miremex.ui;

import com.miremex.actions.file.OpenModelAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

import lombok.SneakyThrows;

public class NewLocationWizard2 extends Wizard implements IWizard {

	private OMModel model;
	private RepositorySelectionPage importPage;
	private CreateLocationPage createLocationPage;
	private ModuleSelectionPage modulePage;
	private ExperimentSettingsPage finishPage;
	private SvnUrlWithCredentials[] locations;

	public NewLocationWizard2(OMModel model) {
		IDialogSettings settings = MireMexUIPlugin.getDefault().getDialogSettings();
		IDialogSettings r = settings.getSection("NewLocationWizard");
		if (r == null)
			r = settings.addNewSection("NewLocationWizard");
		setDialogSettings(r);
		setNeedsProgressMonitor(true);
		setWindowTitle(WizardMessages.dc);
		this.model = model;
	}

	@Override
	public void addPages() {
		ImageDescriptor imageDescriptor = NewLocationWizard.wizardBanner;
		locations = RepositoryPreferences.getInstance().getRepositories();
		// With no saved repositories the wizard starts on the create page and importPage stays
		// null, which getNextPage and getSelectedLocation allow for.
		if (locations.length > 0) {
			importPage = new RepositorySelectionPage("importPage", WizardMessages.gj, imageDescriptor);
			importPage.setDescription(WizardMessages.if_);
			addPage(importPage);
		}

		createLocationPage = new CreateLocationPage("createLocationPage", WizardMessages.ae, imageDescriptor);
		createLocationPage.setDescription(WizardMessages.eg);
		addPage(createLocationPage);
		createLocationPage.setDialogSettings(getDialogSettings());

		ModelProvider modelHolder = new ModelProvider() {
			@Override
			public SvnUrlWithCredentials getRecentModel() {
				return getSelectedLocation();
			}

			@Override
			public OMModel getModelElement() {
				return getModel();
			}
		};

		modulePage = new ModuleSelectionPage("modulePage", WizardMessages.ne, imageDescriptor, modelHolder);
		modulePage.setDescription(WizardMessages.eg);
		addPage(modulePage);

		finishPage = new ExperimentSettingsPage("finishPage", WizardMessages.hk, imageDescriptor);
		finishPage.setDescription(WizardMessages.nh);
		addPage(finishPage);
	}

	@Override
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		// On the module page, Finish is offered when a name can be typed or one is selected, so
		// the summary page may be skipped. The finish page always allows it, and other pages fall
		// back to the default check.
		if (currentPage == modulePage) {
			if ((modulePage.isNameEditable()) || (modulePage.getSelectedName() != null)) {
				return true;
			}
			return false;
		}
		if (currentPage == finishPage)
			return true;
		return super.canFinish();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == importPage) {
			if (importPage.getSelectedRepository() == null) {
				return createLocationPage;
			}
			return modulePage;
		}
		if (page == createLocationPage)
			return modulePage;
		if (page == modulePage) {
			return finishPage;
		}
		return null;
	}

	@Override
	public boolean performFinish() {
		final boolean[] success = { true };
		try {
			// Runs forked and cannot be cancelled. The work runs off the UI thread, so every
			// dialog inside goes through syncExec, and the one-element array carries the result
			// out of the runnable.
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					SvnUrlWithCredentials location = null;
					int i;
					// repeat the import after new credentials were entered
					do {
						// i is reset on each pass and set to 1 only after new credentials are
						// entered, which makes the whole import run again. location is kept across
						// passes, so the retry uses the updated user and password.
						i = 0;
						try {
							monitor.beginTask("", 100);

							/* obtain parameters */
							if (location == null)
								location = getSelectedLocation();
							boolean existed = RepositoryPreferences.getInstance().hasRepository(location.getRepositoryUrl().toString());
							String moduleName = getModuleName();
							SVNURL url = location.getRepositoryUrl().appendPath(moduleName, false);

							/* check if another model with such name already exists */
							if (SvnClient.getInstance().exists(url)) {
								// If the module URL already exists, a warning is shown and the
								// flag is cleared, so performFinish returns false and the wizard
								// stays open without importing.
								getShell().getDisplay().syncExec(new Runnable() {
									@Override
									public void run() {
										MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
										msg.setText(WizardMessages.cg);
										msg.setMessage(WizardMessages.cm);
										msg.open();
										success[0] = false;
									}
								});
							}
							/* stop if a model with such name already exists */
							if (!success[0])
								return;

							/* add to preference if needed */
							if (!existed)
								RepositoryPreferences.getInstance().addRepository(location.getRepositoryUrl().toString(), location.getUser(), location.getPassword());

							/* import files */
							File selectedDirectory = new File(model.getModelFolder());
							// Commits the import with the finish page summary; the checkout below
							// then pulls the imported module back into that same folder.
							SVNCommitInfo info = SvnClient.getInstance().importFiles(selectedDirectory, url, finishPage.getSummary(), true);

							/* check out the imported files into the model folder */
							SvnClient.getInstance().checkout(url, selectedDirectory, true, monitor);

							// set revision
							setRevisionFromCommit(model, info);

						} catch (SVNAuthenticationException sae) {
							// If the dialog is cancelled or returns anything but a user and a
							// password, the authentication error is rethrown wrapped. The outer
							// handler then shows it as an SVN error.
							String[] user = SvnLocationDialog.openDialogSynced(location.getRepositoryUrl(), location.getUser(), location.getPassword());
							if ((user == null) || (user.length != 2)) {
								InvocationTargetException ex = new InvocationTargetException(sae);
								throw ex;
							}
							i = 1;
							SvnClient.getInstance().setCredentials(user[0], user[1]);
							location.setUser(user[0]);
							location.setPassword(user[1]);
						} catch (SVNException ex) {
							throw new InvocationTargetException(ex);
						}
					} while (i != 0);
				}
			});
		} catch (InvocationTargetException te) {
			// Any failure inside the runnable ends up here. SVN causes get the SVN error dialog
			// and others a generic one, and every cause is logged.
			success[0] = false;
			Throwable cause = te.getCause();
			if ((cause instanceof SVNException)) {
				SvnLocationDialog.showError(getShell(), (SVNException) cause);
			} else {
				MessageDialog.openError(getShell(), DatabaseLabels.ij, cause.getMessage());
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// An interruption is only logged, so the flag keeps its current value.
		return success[0];
	}

	private void setRevisionFromCommit(OMModel model, SVNCommitInfo info) {
		if (info != null) {
			// Joins the revision number, the formatted date and the author with spaces, for
			// example "42 <date> <author>" for revision 42. A null commit info leaves the model
			// unchanged.
			String revision = String.format("%s %s %s", new Object[] { Long.valueOf(info.getNewRevision()), OpenModelAction.SVN_LABEL_FORMAT.format(info.getDate()), info.getAuthor() });
			model.setSvnFileRevision(revision);
		}
	}

	/**
	 * SneakyThrows lets checked exceptions thrown in the body propagate undeclared. A repository
	 * chosen on the import page wins. Otherwise the create page's settings are applied on the UI
	 * thread, because performFinish calls this from its worker thread, and a location is built
	 * from those properties.
	 */
	@SneakyThrows
	protected SvnUrlWithCredentials getSelectedLocation() {
		if (importPage != null) {
			SvnUrlWithCredentials existing = importPage.getSelectedRepository();
			if (existing != null)
				return existing;
		}

		getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				createLocationPage.applySettings();
			}
		});
		Properties properties = createLocationPage.getProperties();
		return RepositoryPreferences.getInstance().importRepository(properties);
	}

	private String getModuleName() {
		// If no name is selected, the model's own name becomes the module name.
		String moduleName = modulePage.getSelectedName();
		if (moduleName == null)
			moduleName = model.getName();
		return moduleName;
	}

	public OMModel getModel() {
		return model;
	}
}
