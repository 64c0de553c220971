/*
 * Wizard that lets the user pick a configured Subversion repository or define a new one, choose
 * items, and check them out into a target folder. addPages loads the configured repositories into
 * roots. nextPageFor sends both the location page and the create page on to the selection page,
 * importing the new repository only when moving forward. performFinish runs CheckoutRunnable over
 * roots inside a progress dialog, and getCheckoutPath then reports where the checked-out folders
 * ended up.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.file.CloseAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;

public class NewLocationWizard extends Wizard {

	private SvnUrlProvider selectedLocation;
	private String location;
	private ExistingModelPage locationPage;
	private CheckoutSelectionPage selectionPage;
	private CheckoutRunnable checkoutTask;
	private CreateLocationPage createLocationPage;
	private SvnUrlProvider[] roots;

	public NewLocationWizard() {
		// Uses a "NewLocationWizard" section of the plugin's dialog settings, created on first
		// use, so the create and selection pages can keep their state between openings.
		IDialogSettings masterSettings = MireMexUIPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings settings = masterSettings
				.getSection("NewLocationWizard"); //$NON-NLS-1$
		if (settings == null)
			settings = masterSettings.addNewSection("NewLocationWizard"); //$NON-NLS-1$
		setDialogSettings(settings);

		setWindowTitle(WizardMessages.wizardTitle);
	}

	/**
	 * These descriptors are resolved when the class is first loaded and are shared with
	 * RepositoryTreeProvider for its tree images.
	 */
	public static final ImageManager imageManager = ImageManager
			.getInstance(MireMexUIPlugin.getDefault().getBundle());
	public static final ImageDescriptor wizardBanner = imageManager
			.findImage("/icons/wizban/newconnect_wizban.gif"); //$NON-NLS-1$
	public static final ImageDescriptor folderImage = imageManager.findImage(
			"FolderPending", ImageManager.ImageType.OBJECT); //$NON-NLS-1$
	public static final ImageDescriptor repositoryImage = imageManager
			.findImage("RepositoryRep", ImageManager.ImageType.OBJECT); //$NON-NLS-1$

	@Override
	public void addPages() {
		setNeedsProgressMonitor(true);
		roots = RepositoryPreferences.getInstance().getRepositories();
		// The existing-location page is added only when at least one repository is configured.
		// With none, the wizard opens on the create page.
		if (roots.length > 0) {
			locationPage = new ExistingModelPage("locationPage", //$NON-NLS-1$
					WizardMessages.locationPageTitle, wizardBanner);
			addPage(locationPage);
		}
		createLocationPage = new CreateLocationPage("createLocationPage",
				WizardMessages.locationPageTitle, wizardBanner);
		addPage(createLocationPage);
		createLocationPage.setDialogSettings(getDialogSettings());
		selectionPage = new CheckoutSelectionPage("selectionPage", //$NON-NLS-1$
				WizardMessages.selectionPageTitle, wizardBanner);
		addPage(selectionPage);
		selectionPage.setDialogSettings(getDialogSettings());
	}

	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		return this.nextPageFor(page, true);
	}

	/**
	 * next is true only when really moving forward, so setting the selection root or importing a
	 * repository happens only then; getNextPage always passes true. Choosing the blank entry on
	 * the location page leads to the create page instead.
	 */
	public IWizardPage nextPageFor(final IWizardPage page, boolean next) {
		if (page == locationPage) {
			if (locationPage.isBlankSelected()) {
				return createLocationPage;
			} else {
				if (next)
					selectionPage.setRootObject(selectedLocation);
				return selectionPage;
			}
		} else if (page == createLocationPage) {
			if (next) {
				try {
					// If the import fails or returns null, the error is reported and the selection
					// page is still shown with its previous root.
					SvnUrlWithCredentials created = createLocation();
					if (created != null) {
						selectionPage.setRootObject(created);
					}
				} catch (SVNException e) {
					SvnLocationDialog.showError(getShell(), e);
					e.printStackTrace();
				}
			}
			return selectionPage;
		} else {
			return super.getNextPage(page);
		}
	}

	private SvnUrlWithCredentials createLocation() throws SVNException {
		// Applies the page's current settings before reading its properties, and those properties
		// are then imported as a new repository.
		createLocationPage.applySettings();
		Properties p = createLocationPage.getProperties();
		return RepositoryPreferences.getInstance().importRepository(p);
	}

	@Override
	public boolean canFinish() {
		// While the selection page is showing, finishing depends only on that page being complete.
		if (getContainer().getCurrentPage() == selectionPage)
			return selectionPage.isPageComplete();
		return super.canFinish();
	}

	/**
	 * Checks out each provider into a subfolder of targetFolder named by nameOf. Each folder that
	 * is actually checked out is recorded in checkedOut.
	 */
	private class CheckoutRunnable implements IRunnableWithProgress {

		SvnUrlProvider[] selections;
		File targetFolder;
		List<File> checkedOut = new ArrayList<File>();

		public CheckoutRunnable(SvnUrlProvider[] roots, File targetFolder) {
			this.selections = roots;
			this.targetFolder = targetFolder;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			for (SvnUrlProvider item : selections) {
				try {
					String name = nameOf(item);
					monitor.beginTask(
							String.format(WizardMessages.checkoutProgress,
									name), IProgressMonitor.UNKNOWN);
					// Goes ahead when the client already has an entry for the URL. Otherwise the
					// user must confirm before the item is checked out.
					if (SvnClient.getInstance().hasAlpEntry(
							item.getRepositoryUrl())
							|| SvnLocationDialog
									.confirmSynced(
											WizardMessages.confirmTitle,
											String.format(
													WizardMessages.confirmMessage,
													name))) {
						boolean skip = false;
						File target = new File(targetFolder, name);
						// If the target folder exists and an open model lives in it, the user must
						// agree to close that model, and the folder is then deleted; refusing
						// skips the item. Closing runs through syncExec because this method runs
						// on the dialog's worker thread.
						if (target.exists()) {
							boolean modelOpened = false;
							for (final OMModel model : (Collection<OMModel>) (Collection) MireMexWorkspace
									.getGlobalContext().getModels()) {
								if (target.equals(new File(model
										.getModelFolder()))) {
									if (SvnLocationDialog
											.confirmSynced(
													WizardMessages.overwriteTitle,
													String.format(
															WizardMessages.closeModelPrompt,
															model.getName())
													)) {
										modelOpened = true;
										Display.getDefault().syncExec(
												new Runnable() {
													@Override
													public void run() {
														CloseAction
																.closeModels(Collections
																		.<OMModel> singletonList(model));
													}
												});
										try {
											CommonFileUtils
													.deleteDirectoryIfExists(target.toPath());
										} catch (UncheckedIOException e) {
											throw new InvocationTargetException(
													e);
										}
									} else {
										skip = true;
									}
									break;
								}
							}

							// A folder that no open model uses is deleted only after confirmation,
							// and only if it has content. An empty folder is kept and checked out
							// into.
							if (!skip && !modelOpened) {
								File[] content = target.listFiles();
								if (content != null && content.length > 0) {
									if (!SvnLocationDialog
											.confirmSynced(
													WizardMessages.overwriteTitle,
													String.format(
															WizardMessages.deleteFolderPrompt,
															target.getCanonicalFile()))) {
										skip = true;
									} else {
										try {
											CommonFileUtils
													.deleteDirectoryIfExists(target.toPath());
										} catch (UncheckedIOException e) {
											throw new InvocationTargetException(
													e);
										}
									}
								}
							}

						}
						if (!skip) {
							SvnClient.getInstance().checkout(
									item.getRepositoryUrl(), target, true,
									monitor);
							checkedOut.add(target);
						}
					}

				} catch (SVNCancelException e) {
					throw new InterruptedException();
				} catch (SVNException e) {
					throw new InvocationTargetException(e);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
		}

		/**
		 * Uses the last path element of the repository URL for credentialed providers, and of the
		 * label for anything else. For example, the label "models/alpha" gives "alpha". Any other
		 * provider type must be a RepositoryLocation.
		 */
		public String nameOf(SvnUrlProvider item) {
			return (item instanceof SvnUrlWithCredentials)

			? new File(((SvnUrlWithCredentials) item).getRepositoryUrl().toString()).getName()
					: new File(((RepositoryLocation) item).getLabel())
							.getName();
		}

		public File[] getCheckoutPath() {
			return checkedOut.toArray(new File[checkedOut.size()]);
		}

		public File getRoots() {
			return targetFolder;
		}

	}

	@Override
	public boolean performFinish() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		try {
			selectionPage.saveState();
			// The task is kept in a field so getCheckoutPath can read its results after the dialog
			// has closed.
			checkoutTask = new CheckoutRunnable(roots, new File(selectionPage.getTargetDir()));
			dialog.run(true, true, checkoutTask);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SVNException) {
				SvnLocationDialog.showError(getShell(), (SVNException) cause);
			} else {
				MessageDialog.openError(getShell(), DatabaseLabels.errorTitle,
						cause.getMessage());
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		return true;
	}

	/**
	 * Returns the canonical path of the single folder when exactly one was checked out, and the
	 * target folder when two or more were. It returns null when nothing was checked out, no
	 * checkout ran, or resolving the path fails.
	 */
	public String getCheckoutPath() {
		String result = null;
		try {
			if (checkoutTask != null) {
				File[] targets = checkoutTask.getCheckoutPath();
				if (targets.length == 1) {
					result = targets[0].getCanonicalPath();
				} else if (targets.length > 1) {
					result = checkoutTask.getRoots().getCanonicalPath();
				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return result;
	}

	public void setLocation(String property) {
		this.location = property;

	}

	public void setRoots(SvnUrlProvider[] providers) {
		this.roots = providers;
	}

	public SvnUrlProvider[] getRoots() {
		return this.roots;
	}
	
	public String getLocation() {
		return location;
	}

	/**
	 * This value becomes the selection root when the user leaves the location page with a
	 * non-blank choice.
	 */
	public void setSelectedLocation(SvnUrlWithCredentials selection) {
		selectedLocation = selection;
		
	}

}
