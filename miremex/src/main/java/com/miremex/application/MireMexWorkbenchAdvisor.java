/*
 * Runs the application's workbench lifecycle. At startup it resolves and checks a license through
 * one of several numeric key modes kept in LicenseKeyConfig, schedules a support-expiry reminder
 * and a delayed notification post, checks cloud authorization, and may make the running Java home
 * the default JDT runtime. At shutdown it writes the open models, libraries, expanded tree items
 * and workspace settings into the preference store, asks about unsaved models, builds models that
 * carry breakpoints and resets the license-server state. detectLicense, acquireSoftwareLicense and
 * loadLicenseFromBytes all read and rewrite the key mode and key file in LicenseKeyConfig.
 * preStartup calls detectLicense before scheduleSupportExpiryCheck, which reads the loaded license
 * content.
 */
package com.miremex.application;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.cloud.ALCloudIncompatibleDialog;
import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.CloudEntrypoint;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.ISaveModelsDialog;
import com.miremex.actions.file.ReloadModelAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.help.PurchaseSupportAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.MemoryDumpAction;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.GlobalMarkerStorage;
import com.miremex.components.Win32MouseWheelFilter;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.application.licenseserver.KeyFetchTask;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.FileUtils2;
import com.miremex.internal.util.HttpUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IUnique;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.resources.DirectoryWatcherService;
import com.miremex.objectmodel.elements.util.WorkspaceSettingsCleaner;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.preferences.WorkspaceSettingsSerializer;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseExpiredException;
import com.miremex.ui.LicenseLoadException;
import com.miremex.ui.LicenseServerException;
import com.miremex.ui.UpdateDialog;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleException2;
import com.miremex.ui.SupportExpiredDialog;
import com.miremex.ui.CustomWizardDialog;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.LicenseWizard;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;
import com.miremex.views.modeltree.ModelTreeView;
import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.internal.launching.StandardVMType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.internal.intro.impl.model.IntroModelRoot;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.UIJob;
import org.javatuples.Pair;
import org.osgi.framework.BundleException;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This workbench advisor creates the window advisor, and specifies
 * the default perspective.
 *
 */
public class MireMexWorkbenchAdvisor extends WorkbenchAdvisor {

	static {
		// Registered once when the class loads, so every folder event from the watcher service is
		// matched against whatever models are open at that moment, for the life of the process.
		DirectoryWatcherService.addEventHandler(folderName -> {
			// Both sides go through Path.of, so Path objects are compared rather than raw strings;
			// findFirst means that if two open models share a folder, only the first one in
			// getModels order is offered a reload.
			Optional<OMModel> watchedModel = MireMexWorkspace.getGlobalContext().getModels().stream().filter(model -> {
				return Path.of(model.getModelFolder()).equals(Path.of(folderName));
			}).findFirst();
			// A change in a folder that no open model uses is ignored.
			if (watchedModel.isPresent()) {
				ReloadModelAction.proposeReload(watchedModel.get());
			}
		});
	}

	/**
	 * Set by createWorkbenchWindowAdvisor; getStatusLineManager dereferences it, so it may only be
	 * called after the workbench has created a window.
	 */
	private MireMexWorkbenchWindowAdvisor windowAdvisor;

	@Override
	public String getInitialWindowPerspectiveId() {
		// Perspective opened in a new window when no saved layout is restored.
		return "com.miremex.perspectives.ModelPerspective";
	}

	@Override
	public final WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		// Only the most recently created window advisor is kept; each new window replaces the
		// previous reference.
		windowAdvisor = new MireMexWorkbenchWindowAdvisor(configurer);
		return windowAdvisor;
	}

	@Override
	public final void eventLoopException(Throwable exception) {
		// Once dispose has run, exceptions are only logged, so no error dialog opens while the
		// workbench is going away.
		if (disposed) {
			ErrorHandlingUtils.log(exception);
			return;
		}
		// Exceptions thrown below a GC-creation frame, and every NullPointerException, are only
		// logged; all other exceptions reach the dialog and then the superclass handler.
		if (isGcFrameException(exception)) {
			ErrorHandlingUtils.log(exception);
			return;
		}
		if (exception instanceof NullPointerException) {
			ErrorHandlingUtils.log(exception);
			return;
		}
		// The dialog is shown first and the default workbench handling runs afterwards, so both
		// happen for the same exception.
		ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), "Event Loop Exception", exception);
		super.eventLoopException(exception);
	}

	/**
	 * Scans every frame of the stack trace, not only the top one, so an exception raised deep
	 * inside internal_new_GC still matches; an empty trace yields false.
	 */
	private boolean isGcFrameException(Throwable exception) {
		for (final StackTraceElement stackTraceElement : exception.getStackTrace()) {
			if ("internal_new_GC".equals(stackTraceElement.getMethodName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Memento key under which saveState stores the shortened application version.
	 */
	private static final String VERSION_KEY = "version";
	/**
	 * Configurer data key through which restoreState exposes the version read from the saved
	 * workbench state.
	 */
	public static final String WORKBENCH_STATE_VERSION = "Workbench state version";
	/**
	 * Set by dispose and read by eventLoopException to stop error dialogs once disposal has begun.
	 */
	private boolean disposed;

	public void dispose() {
		disposed = true;
	}

	/**
	 * The workspace root serves as input for new workbench pages.
	 */
	public IAdaptable getDefaultPageInput() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Stores open model file names joined by '|' in the reverse of getModels iteration order,
	 * because the ListIterator starts at list.size() and walks backwards. For models A, B, C the
	 * stored value is "C|B|A". A separator is added only while another element remains, so there
	 * is no trailing '|', and no models stores "". Unlike saveOpenLibrariesList, it also calls
	 * MireMexPreferences.save.
	 */
	public static void saveOpenModelsList() {
		final StringBuilder buffer = new StringBuilder();
		Collection<OMModel> models = MireMexWorkspace.getGlobalContext().getModels();
		LinkedList<OMModel> list = new LinkedList<OMModel>(models);
		ListIterator<OMModel> itr = list.listIterator(list.size());
		while (itr.hasPrevious()) {
			OMModel model = itr.previous();
			buffer.append(model.getFileName());
			if (itr.hasPrevious()) {
				buffer.append('|');
			}
		}

		final IPreferenceStore pref = MireMexPreferences.getPreferenceStore();
		pref.setValue("MireMex.OpenModels", buffer.toString());

		MireMexPreferences.save();
	}
	
	/**
	 * Same '|' format as saveOpenModelsList but in forward order, so libraries L1, L2 become
	 * "L1|L2". It does not call MireMexPreferences.save itself, so the value is written to disk
	 * only when the store is saved later.
	 */
	public static void saveOpenLibrariesList() {
		final StringBuilder buffer = new StringBuilder();
		Iterator<OMLibrary> iterator = MireMexWorkspace.getGlobalContext().getLibraries().iterator();
		while (iterator.hasNext()) {
			OMLibrary library = iterator.next();
			buffer.append(library.getLibraryFileName());
			if (iterator.hasNext()) {
				buffer.append('|');
			}
		}

		final IPreferenceStore pref = MireMexPreferences.getPreferenceStore();
		pref.setValue("MireMex.OpenLibraries", buffer.toString());
	}
	
	/**
	 * Flushes the instance-scope preference node "com.miremex.core8"; a BackingStoreException is
	 * only printed, so shutdown continues.
	 */
	private void flushPreferences() {
		final IScopeContext context = InstanceScope.INSTANCE;
		final IEclipsePreferences node = context.getNode("com.miremex.core8");
		
		try {
			node.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false to veto shutdown when the save dialog is cancelled, saving the chosen models
	 * fails, or the user declines the update-in-progress warning. Any Throwable from the other
	 * steps is logged, and the superclass result is returned instead.
	 */
	@Override
	public final boolean preShutdown() {

		try {

			// Save workspace context
			WorkspaceContext context = MireMexWorkspace.getGlobalContext();
			
	        // The property change fires before WorkspaceSettingsSerializer runs further down, so
	        // whatever listeners put into the context at this point is included in the serialized
	        // settings.
	        flushPreferences();
	        context.firePropertyChange("Workspace Settings Before Save");
			
			StringBuilder buffer = new StringBuilder();

			// Save the expanded items ids

			buffer.delete(0, buffer.length());
			// Falls back to the first open window when no window is active; window, page and tree
			// view can all end up null, and every later use checks for that.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			IWorkbenchPage activePage = window != null ? window.getActivePage() : null;
			// The cast assumes that the view registered under this id is a ModelTreeView.
			ModelTreeView treeView = activePage != null ? (ModelTreeView) activePage.findView("com.miremex.views.modeltree.ModelTreeView") : null;
			if (treeView != null) {
				// Non-IUnique elements add no id but still get a separator. Expanded elements [A
				// with id 5, X not unique, B with id 9] produce "5||9".
				Object elements[] = treeView.getExpandedElements();
				for (int i = 0; i < elements.length; i++) {
					Object element = elements[i];
					if (element instanceof IUnique) {
						long id = ((IUnique) element).getId();
						buffer.append(id);
					}
					if (i + 1 < elements.length) {
						buffer.append('|');
					}
				}
			} else {
				// With no tree view the buffer stays empty, so the stored expanded-id list becomes
				// "".
				System.out.println("MireMexWorkbenchAdvisor.preShutdown(): treeView is closed, cannot save expanded information");
			}

			IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
			preferenceStore.setValue("MireMex.ExpandedElementIDs", buffer.toString());
			// The buffer is cleared after storing; nothing below uses it again.
			buffer.delete(0, buffer.length());

			// The context is cleaned before it is serialized into "MireMex.WorkspaceSettings".
			WorkspaceSettingsCleaner.clean(context);
			preferenceStore.setValue("MireMex.WorkspaceSettings", WorkspaceSettingsSerializer.getInstance().save(context));

			// Runs before the dirty-model collection below, so that collection sees the context as
			// it stands after this call.
			ActionUtilities.applyChanges();

			// check for unsaved models
			final Collection<OMModel> dirtyModels = ActionUtilities.collectDirtyModels(context.getModels());
			// Collects the file names of discarded models, joined by "-endOfExpression-":
			// discarding a.x and b.x gives "a.x-endOfExpression-b.x". It stays empty when there
			// are no dirty models.
			StringBuffer openUnsavedModels = new StringBuffer();
			if (dirtyModels.size() > 0) {
				
				// The parent shell is null when no workbench window was found.
				ISaveModelsDialog saveDialog = CloseAction.createSaveDialog(dirtyModels, window != null ? window.getShell() : null, true);
				saveDialog.open();

				// Cancelling returns before any later step runs, so the update warning, breakpoint
				// build, license reset and list saving are all skipped.
				if (saveDialog.isDenied()) { // dialog was cancelled
					return false;
				} else { // dialog was not cancelled
					Collection<OMModel> modelsToDiscard = saveDialog.getModelsToDiscard();
					Iterator<OMModel> iterator = modelsToDiscard.iterator();
					while (iterator.hasNext()) {
						OMModel model = iterator.next();
						// Autosave data is removed only for models the user chose to discard.
						SaveAction.deleteAutosave(model);
						openUnsavedModels.append(model.getFileName());
						if (iterator.hasNext()) {
							openUnsavedModels.append("-endOfExpression-");
						}
					}

					// we close all the editors and save the rest of the models
					if (activePage != null) {
						// Editors are closed without prompting, because the dialog above has
						// already decided which models to save or discard.
						activePage.closeAllEditors(false);
					}
					// A failed save vetoes shutdown after the editors have already been closed.
					boolean saved = SaveAction.saveModels(saveDialog.getModelsToSave(), false);
					if (!saved) {
						return false;
					}
				}
			}

			// Button index 0 means proceed; any other result, including closing the dialog, vetoes
			// shutdown.
			if (UpdateDialog.isInstalling()) {
				String[] buttons = new String[] { ActionsMessages.proceedButton, ActionsMessages.cancelButton };
				final int REVERT = 0;
				final int DEFAULT_BUTTON = 0;

				String dialogTitle = DialogMessages.updateInstallingTitle;
				String message = DialogMessages.updateInstallingMessage;

				MessageDialog dlg = new MessageDialog(
						null, // parent
						dialogTitle,
						null, // image
						message,
						MessageDialog.WARNING,
						buttons,
						DEFAULT_BUTTON);

				boolean confirmed = dlg.open() == REVERT;
				if (!confirmed) {
					return false;
				}
			}

			// build if model contains breakpoints
			Set<IResource> resources = new HashSet<IResource>();
			// Gathers the resources of every breakpoint marker into a set, so the lookup per class
			// below is a single contains call.
			IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
			for (int i = 0; i < breakpoints.length; i++) {
				final IMarker breakpointMarker = breakpoints[i].getMarker();
				final IResource resource = breakpointMarker.getResource();
				resources.add(resource);
			}

			Collection<OMModel> modelsToBuild = new LinkedList<OMModel>();
			// The labelled continue adds a model at most once: as soon as one active object
			// class's generated compilation unit carries a breakpoint, the next model is checked.
			breakpoints: for (OMModel model: context.getModels()) {
				for (OMActiveObjectClass aoc: model.getActiveObjectClasses()) {
					// Resolves the Java compilation unit generated for this class in build mode,
					// so it can be compared with the breakpoint resources.
					final IResource resource = ModelWorkSupport.tryGetJavaResource(aoc, GenerationMode.MODE_BUILD).getCompilationUnit().getResource();
					if (resources.contains(resource)) {
						modelsToBuild.add(model);
						continue breakpoints;
					}
				}
			}

			// The build runs on the calling thread with a NullProgressMonitor, so shutdown waits
			// for it to finish; the job is run even when no model needs building.
			final BuildJob buildJob = new BuildJob(modelsToBuild, Display.getDefault(), false);
			buildJob.run(new NullProgressMonitor());

			// preserve model names for unsaved models
			preferenceStore.setValue("OpenUnsavedVodels", openUnsavedModels.toString());
			
			// In key mode 3 the license-server manager is reset, and promptLicenseRetry then
			// repeats the server check until it succeeds or the user closes the dialog.
			if (LicenseKeyConfig.getKeyMode() == 3) {
				com.miremex.internal.application.licenseserver.LicenseManager.getInstance().reset();
				promptLicenseRetry();
			}
			
			// Watchers are disposed before the lists are saved.
			DirectoryWatcherService.disposeWatchers();
			GlobalMarkerStorage.saveMarkers();

			saveOpenModelsList();
			saveOpenLibrariesList();
			
			MemoryDumpAction.deleteTemp();

			// Reached only when no earlier step threw or vetoed shutdown.
			preferenceStore.setValue("MireMex.SuccessfulTermination", true);

		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		
		// Also reached after a Throwable has been logged above, so a failure while saving does not
		// block shutdown on its own.
		return super.preShutdown();
	}

	/**
	 * Runs LicenseManager.checkLicenseServer under a busy cursor. Every exception is wrapped in
	 * InvocationTargetException so busyCursorWhile passes it back here. Returns false after that
	 * failure or an interruption, otherwise true.
	 */
	private static boolean runLicenseTaskWithProgress() {
		boolean result = true;
		final IProgressService service = PlatformUI.getWorkbench().getProgressService();
		try {
			service.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					monitor.beginTask(DialogMessages.licenseCheckTaskName, IProgressMonitor.UNKNOWN);
					try {
						LicenseManager.checkLicenseServer();
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					}
				}

			});
		} catch (InvocationTargetException e) {
			result = false;
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			result = false;
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return result;
	}

	/**
	 * Compares the hardware hash stored in the key file's LData with the hash of this machine.
	 * matches starts as true, so the method returns false when HIA.createInstance returns null or
	 * when any exception occurs while reading.
	 */
	private static boolean hasHardwareMismatch() {
		boolean matches = true;
		try {
			final File keyFile = LicenseKeyConfig.getKeyFile();
			LicenseContent t = LicenseManager.readLicense(keyFile);
			LData data = (LData) t.getExtra();

			final byte[] serverHash = data.getHardwareInformationHash();
			final HIA hia = HIA.createInstance();
			if (hia != null) {
				final byte[] hash = hia.getHash();
				matches = Arrays.equals(serverHash, hash);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !matches;
	}

	/**
	 * Repeats the license-server check under a busy cursor until it succeeds or the user picks the
	 * close button. An InterruptedException is logged and ends the loop.
	 */
	private static void promptLicenseRetry() {
		boolean shouldRetry = false;
		do {
			shouldRetry = false;
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			try {
				service.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException {
						monitor.beginTask(DialogMessages.licenseCheckTaskName, IProgressMonitor.UNKNOWN);
						try {
							LicenseManager.checkLicenseServer();
						} catch (Exception e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				// Walks to the innermost cause, so the message is chosen by the root exception
				// rather than the wrappers.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				String msg = null;
				// Order matters: UnknownHostException, MalformedJsonException, ConnectException
				// and NoRouteToHostException are all IOExceptions, so each is tested before the
				// general IOException branch, which would otherwise take them.
				if (cause instanceof UnknownHostException) {
					msg = String.format(DialogMessages.unknownHostMessage, cause.getMessage());
				} else if (cause instanceof MalformedJsonException) {
					msg = DialogMessages.malformedResponseMessage;
				} else if (cause instanceof SocketTimeoutException) {
					msg = DialogMessages.timeoutMessage;
				} else if (cause instanceof GeneralSecurityException || cause instanceof ConnectException) {
					msg = DialogMessages.connectionFailedMessage;
				} else if (cause instanceof NoRouteToHostException) {
					msg = DialogMessages.noRouteToHostMessage;
				} else if (cause instanceof IOException) {
					msg = DialogMessages.ioErrorMessage;
				} else if (cause instanceof NullPointerException) {
					msg = DialogMessages.nullPointerMessage;
				}
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
				final String[] buttons = {ErrorMessages2.retryButton, ErrorMessages2.closeButton};
				// With no mapped message, the dialog shows the cause's message, or its toString
				// when the message is null.
				final MessageDialog dlg = new MessageDialog(
						null,
						new StringDecoder(new long[]{-5828330278005341300L, -6464921938275480259L}).toString(),
						null,
						msg == null ? cause.getMessage() == null ? cause.toString() : cause.getMessage() : msg,
						MessageDialog.ERROR,
						buttons, 0);
				// Index 1 is the close button; retry (index 0), or closing the window any other
				// way, runs the check again.
				shouldRetry = dlg.open() != 1;
			} catch (InterruptedException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		} while (shouldRetry);
	}

	/**
	 * Switches the intro model to its "root" page; nothing happens when the intro model is not
	 * loaded.
	 */
	private void showIntroHomePage() {
		IntroModelRoot introModel = IntroPlugin.getDefault().getIntroModelRoot();
		if (introModel != null) {
			introModel.setCurrentPageId("root");
		}
	}

	/**
	 * Turning on save-and-restore makes the workbench call saveState and restoreState below.
	 */
	public final void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		configurer.setSaveAndRestore(true);
	}

	/**
	 * Loads a plugin named by a decoded string, then runs the license, support and cloud checks in
	 * that order. It may register the Java runtime, preloads plugins, attaches the mouse wheel
	 * filter, clears the browser cache, sets a content-assist preference and finally calls the
	 * superclass. Plugin-loading failures are logged and startup continues.
	 */
	public final void preStartup() {
		try {
			MireMexApplication.loadPlugin(new StringDecoder(new long[]{7537650212774327951L, -9043643471904150863L, -5755157870330738090L, -922242089989015722L}).toString());
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		initPlaceholder();
	

		// detectLicense runs first because scheduleSupportExpiryCheck reads the license content
		// that it leaves in place.
		detectLicense();
		scheduleSupportExpiryCheck();
		checkCloudAuthorization();

		// Runtime registration happens only on macOS, or when FileUtils2 reports
		// OS_TYPE_JRE_SETUP.
		if ("macosx".equals(Platform.getOS()) || FileUtils2.getOsType() == FileUtils2.OS_TYPE_JRE_SETUP) {
			registerJavaRuntime();
		}
		
		try {
			MireMexApplication.preloadPlugins(true);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		final Display display = Display.getCurrent();
		// Display.getCurrent returns the display of the calling thread, which is the UI thread
		// during preStartup.
		Win32MouseWheelFilter.attach(display);
		clearChromiumCache();
		enableContentAssistInsert();
		// The superclass hook runs last, after all application-specific startup steps.
		super.preStartup();
	}

	/**
	 * Makes the JVM at java.home the default JDT VM install. It returns early when that folder is
	 * missing or is already the default. For each StandardVMType it reuses an install at the same
	 * location, or otherwise creates one, then sets it as default and logs the result.
	 */
	private void registerJavaRuntime() {
		String javaHome = System.getProperty("java.home"); //$NON-NLS-1$

		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java home: " + javaHome);

		File location = new File(javaHome);
		if (!location.exists()) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Not exist: " + location);
			return;
		}

		IVMInstall install = JavaRuntime.getDefaultVMInstall();
		if (install != null && location.equals(install.getInstallLocation())) {
			return;
		}

		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		for (IVMInstallType type : types) {
			if (type.getClass().equals(StandardVMType.class)) {
				// install is cleared so the search only reuses an entry of this type whose
				// location equals java.home.
				install = null;
				for (IVMInstall i : type.getVMInstalls()) {
					if (location.equals(i.getInstallLocation())) {
						install = i;
						break;
					}
				}

				if (install == null) {
					// Ids start at the current millisecond count and go up by one until unused: if
					// "1000" is taken, "1001" is tried next.
					long id = System.currentTimeMillis();
					while (type.findVMInstall(String.valueOf(id)) != null) {
						id++;
					}

					VMStandin standin = new VMStandin(type, String.valueOf(id));
					standin.setInstallLocation(location);

					standin.setName("JRE");
					// convertToRealVM turns the standin into a registered install; the name is
					// then replaced with one that shows the Java version read through IVMInstall2.
					install = standin.convertToRealVM();

					install.setName("miremex-jre [" + ((IVMInstall2) install).getJavaVersion() + "]");
				}

				try {
					JavaRuntime.setDefaultVMInstall(install, null);

					String message = String.format(
							"Default VM: %s, %s, %s\n",
							install.getClass().getSimpleName(),
							install.getName(),
							install.getInstallLocation()
					);

					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message);
				} catch (CoreException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Setting default jre failed: " + location, e);
				}
			}
		}
	}

	/**
	 * The support end date is in milliseconds; zero or a negative value means no date, and then
	 * nothing is scheduled.
	 */
	private static void scheduleSupportExpiryCheck() {
		LicenseContent content = LicenseManager.loadLicenseContent();
		long supportEndDate = ((LData) content.getExtra()).getSupportEndDate();
		if (supportEndDate > 0) {
			scheduleSupportExpiryDialog(supportEndDate);
		}
	}

	/**
	 * Schedules a UI-thread job 300000 ms (five minutes) later. If the date has passed, the
	 * support dialog is shown once, guarded by "MireMex.EndOfSupportMessageShown". Otherwise the
	 * flag is reset to false so a later expiry shows it again. Errors are only printed.
	 */
	private static void scheduleSupportExpiryDialog(final long expiryDate) {
		UIJob job = new UIJob(new StringDecoder(new long[]{-5405586332459770271L, -1190613120234501169L, -8845964155514511444L, -5875243080668811431L}).toString()) {

			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					IPreferenceStore store = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
					if (expiryDate > 0 && expiryDate < System.currentTimeMillis()) {
						if (!store.getBoolean("MireMex.EndOfSupportMessageShown")) {
							showSupportExpiredDialog();
							store.setValue("MireMex.EndOfSupportMessageShown", true);
						}
					} else {
						store.setValue("MireMex.EndOfSupportMessageShown", false);
					}
					MireMexPreferencesPlugin.getDefault().savePluginPreferences();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(300000);
	}

	/**
	 * PURCHASE opens the purchase link and shows an error dialog if that fails. PURCHASE and
	 * CANCEL both mark the message as shown. Any other choice returns without setting the flag.
	 */
	public static void showSupportExpiredDialog() {
		IPreferenceStore store = MireMexPreferencesPlugin.getDefault().getPreferenceStore();
		SupportExpiredDialog dialog = new SupportExpiredDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
		dialog.open();
		switch (dialog.getChoice()) {
		case PURCHASE:
			try {
				PurchaseSupportAction.openPurchaseLink();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.purchaseLinkError);
			}
			break;
		case CANCEL:
			break;
		default:
			return;
		}

		store.setValue("MireMex.EndOfSupportMessageShown", true);
	}

	private static void checkCloudAuthorization() {
		try {
			// Authorization is always refreshed; its result is only acted on when both the cloud
			// and private-cloud preferences are true.
			Pair<CloudEntrypoint.CheckResult, String> result = ALCloudManager.INSTANCE.updateAuthorization();

			if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud") &&
					MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UsePrivateCloud")) {
				// OK records the supported features and warns when Java version "17" is not
				// supported; NOT_FOUND always warns; any other result is ignored.
				switch (result.getValue0()) {
					case OK:
						CloudEntrypoint.setSupportedFeatures(result.getValue1());
						if (!CloudEntrypoint.isJavaVersionSupported("17")) {
							showCloudIncompatibleDialog();
						}
						break;
					case NOT_FOUND:
						showCloudIncompatibleDialog();
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	/**
	 * The dialog opens only when it reports itself active.
	 */
	private static void showCloudIncompatibleDialog() {
		ALCloudIncompatibleDialog dialog = new ALCloudIncompatibleDialog();
		if (dialog.isActive()) {
			dialog.open();
		}
	}

	/**
	 * Resolves a license for the stored key mode. Mode 0 first tries to discover a key file, then
	 * mode 1 reads a key file, 4 resolves one through resolveLicenseFile, 2 requests a dongle
	 * license, and 3 verifies data from the license-server manager. On success the preferences are
	 * saved and a notification may be sent; otherwise an error path runs.
	 */
	public final static void detectLicense() {
		LicenseKeyConfig.loadPreferences();
		int keyMode = LicenseKeyConfig.getKeyMode();

		// Mode 0 picks the newest license file as mode 1. Only if that lookup throws does it try
		// the secondary file as mode 4. If findNewestLicense returns null without throwing, the
		// mode stays 0 and no license is read below.
		if (keyMode == 0) {
			try {
				final File primaryLicense = LicenseManager.findNewestLicense();
				if (primaryLicense != null && primaryLicense.exists()) {
					keyMode = 1;
					LicenseKeyConfig.setKeyFile(primaryLicense);
					LicenseKeyConfig.setKeyMode(keyMode);
					LicenseKeyConfig.savePreferences();
				}
			} catch (Throwable ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);

				final File secondaryLicense = LicenseManager.secondaryLicenseFile();
				if (secondaryLicense != null && secondaryLicense.exists()) {
					keyMode = 4;
					LicenseKeyConfig.setKeyFile(secondaryLicense);
					LicenseKeyConfig.setKeyMode(keyMode);
					LicenseKeyConfig.savePreferences();
				}
			}
		}

		LicenseContent t = null;
		boolean showDefaultError = false;
		try {
			// When the configured file's support end date has passed, the newest license file is
			// read in its place; the configured key file is not changed.
			if (keyMode == 1) {
				t = LicenseManager.readLicense(LicenseKeyConfig.getKeyFile());

				long supportDate = ((LData) t.getExtra()).getSupportEndDate();
				if (supportDate > 0 && supportDate < new Date().getTime()) {
					t = LicenseManager.readLicense(LicenseManager.findNewestLicense());
				}
			} else if (keyMode == 4) {
				final File keyFile = resolveLicenseFile();
				t = LicenseManager.readLicense(keyFile);
			} else if (keyMode == 2) {
				t = LicenseManager.requestDongleLicense();
			} else if (keyMode == 3) {
				// The message bytes are checked against the hex signature with the application
				// public key, using an algorithm name from a decoded string; when the public key
				// is null, this check is skipped.
				License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

				byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
				byte[] bytes = DatatypeConverter.parseHexBinary(license.getMessage());
				{
					Signature s = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
					PublicKey applicationPublicKey = LicenseKeys.getPublicKey();
					if (applicationPublicKey != null) {
						s.initVerify(applicationPublicKey);
						s.update(bytes);
						boolean valid = s.verify(signature);
						if (!valid) {
							throw new Exception();
						}
					}
				}
				{
					// The license data is deserialized into LData, and the hardware hash is
					// compared when HIA is available. A mismatch throws a plain Exception, which
					// the final catch only logs, leaving t null.
					byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(licenseData));
					LData data = (LData) ois.readObject();

					final HIA hia = HIA.createInstance();
					if (hia != null) {
						final byte[] hash = hia.getHash();
						if (!Arrays.equals(hash, data.getHardwareInformationHash())) {
							throw new Exception();
						}
					}
					t = new LicenseContent();
					t.setExtra(data);
				}
				LicenseManager.validateLicense(t);
			}
		} catch (LicenseServerException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			// Results 0 and 1 invoke a static int method, found by reflection on a decoded class
			// name, with 0. Result 1 first opens support, and a failure of that call there is
			// rethrown as IllegalStateException. Result 2 runs the activation flow.
			switch (LicenseGuard.askRetry(ex)) {
				case 0:
					try {
						Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString())
								.getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class)
								.invoke(null, 0);
					} catch (Exception e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
					break;
				case 1:
					LicenseGuard.openSupport(ex);
					try {
						Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString())
								.getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class)
								.invoke(null, 0);
					} catch (Throwable e) {
						throw new IllegalStateException(e);
					}
					break;
				case 2:
					LicenseGuard.runActivationFlow();
					break;
				default:
					break;
			}
		} catch (LicenseLoadException ex) {
			// A load error shows its own dialog; t stays null, so the fallback block below also
			// runs with showDefaultError false.
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.licenseLoadError, ex);
		} catch (LicenseExpiredException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			// Expired licenses and dongle errors set showDefaultError, so the generic license
			// error dialog is shown below.
			showDefaultError = true;
		} catch (DongleException2 ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			showDefaultError = true;
		} catch (Throwable ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}

		// A license was read: preferences are saved and the notification check runs.
		if (t != null) {
			LicenseKeyConfig.savePreferences();
			sendNotificationIfNeeded();
		} else {
			try {
				if (showDefaultError) {
					MessageDialog.openError(null, DialogMessages.licenseErrorTitle, DialogMessages.licenseErrorMessage);
				} else {
					// Setting attempts to -1 makes sendNotificationIfNeeded skip the post on later
					// runs, because it returns when attempts are at or below zero.
					MireMexPreferences.getPreferenceStore().setValue("MireMex.NotificationSendAttemptsLeft", -1);
				}
			} finally {
				// Runs after the error dialog even if opening it throws. For PLE editions the
				// embedded payload is written to the primary license file through
				// loadLicenseFromBytes; success switches to mode 1, failure makes the reflective
				// int call with 0. Other editions open the license wizard.
				if (LicenseManager.isPleEdition()) {
					try {
						final File backupLicense = LicenseManager.primaryLicenseFile();
						// The payload text is turned into bytes with a charset named by a decoded
						// string, then Base64-decoded.
						byte[] bytes = Base64.decodeBase64(encodedPayload.getBytes(new StringDecoder(new long[]{-4730259157190885156L, 659957456766754451L}).toString()));
						LicenseContent result = loadLicenseFromBytes(bytes, backupLicense);
						if (result != null) {
							LicenseKeyConfig.setKeyFile(backupLicense);
							LicenseKeyConfig.setKeyMode(1);
							LicenseKeyConfig.savePreferences();
						} else {
							Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString())
									.getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class)
									.invoke(null, 0);
						}
					} catch (Throwable ex) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					}
				} else {
					showLicenseErrorDialog(false);
				}
			}
		}
	}

	/**
	 * The software license is fetched only when the trial period is valid and, if the hardware
	 * hash differs, the server check succeeds. The key file is read afterwards because
	 * acquireSoftwareLicense may replace it. For example, trial valid and no mismatch leads
	 * straight to acquisition.
	 */
	private static File resolveLicenseFile() {
		boolean isValid = false;
		if (LicenseManager.isTrialPeriodValid()) {
			isValid = true;
			if (hasHardwareMismatch()) {
				isValid = runLicenseTaskWithProgress();
			}
		}
		if (isValid) {
			acquireSoftwareLicense();
		}
		return LicenseKeyConfig.getKeyFile();
	}

	/**
	 * Writes the key bytes over licenseFile after moving any existing file to a backup, then reads
	 * the result back. A write failure restores the backup and returns null. A read failure also
	 * restores the backup and reloads the license state. Returns the parsed content or null.
	 */
	private static LicenseContent loadLicenseFromBytes(byte[] keyBytes, File licenseFile) {
		LicenseContent result = null;
		File backup = null;

		backup = backupLicenseFile(licenseFile);

		FileOutputStream stream = null;
		try { // write license key to file
			try {
				// Errors creating the parent folder are ignored; the FileOutputStream below then
				// reports the failure.
				if (!licenseFile.getParentFile().exists()) {    // no licenses root dir?
					licenseFile.getParentFile().mkdirs();
				}
			} catch (Throwable t) {
			}
			stream = new FileOutputStream(licenseFile);
			stream.write(keyBytes);
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ErrorMessages2.licenseWriteError + "\n\n" + licenseFile.getAbsolutePath(), e);
			restoreBackupFile(licenseFile, backup);
			return result;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Throwable ehh) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ehh);
			}
		}

		try { // validate
			result = LicenseManager.readLicense(licenseFile);
		} catch (LicenseServerException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		} catch (LicenseLoadException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		} catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ErrorMessages2.licenseLoadError + "\n\n" + ErrorMessages2.licenseLoadErrorDetails, ex);
		} finally {
			// Rolls back only when a backup was made; with no earlier file, backup is null and the
			// newly written file stays in place.
			if (result == null && backup != null) { // rollback
				restoreBackupFile(licenseFile, backup);
				try {
					LicenseManager.readLicense(licenseFile);
					LicenseManager.getLicenseState().reload();
				} catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Reads the current key to see whether it has expired, then fetches a new key from the server
	 * under a busy cursor. The host name falls back to "UNSPECIFIED". On success it writes the
	 * secondary license file and switches to mode 4. If the old key had expired and no new one was
	 * applied, it clears the key settings and throws.
	 */
	private static void acquireSoftwareLicense() {
		String machineName = "UNSPECIFIED";

		String userName = System.getProperty("user.name");
		try {
			machineName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}
		boolean invalidLicense = false;
		LicenseExpiredException sourceException = null;
		try {
			LicenseManager.readLicense(LicenseKeyConfig.getKeyFile());
		} catch (LicenseExpiredException e) {
			ErrorHandlingUtils.log("License expired. License will be dropped if update fails");
			sourceException = e;
			invalidLicense = true;
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}

		KeyFetchTask task = new KeyFetchTask(machineName, userName);

		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		try {
			service.busyCursorWhile(task);
			String cryptedKeyHex = task.getFirstKey();
			String serverPublicHex = task.getSecondKey();
			// The server key is checked and stored in preferences only when the task returned one.
			if (serverPublicHex != null) {
				final LData lData = new LData();
				LicenseManager.checkServerKey(lData, serverPublicHex);
				MireMexPreferences.getPreferenceStore().setValue("MireMex.ServerPublicStore", serverPublicHex);
			}
			byte[] content = DatatypeConverter.parseHexBinary(cryptedKeyHex);
			File licenseFile = LicenseManager.secondaryLicenseFile();
			LicenseContent license = loadLicenseFromBytes(content, licenseFile);
			// A write or read failure returns here, before the expired-license cleanup at the end
			// of this method.
			if (license == null) {
				return;
			}
			try {
				// The license-server manager is reset before the mode changes from 3 to 4.
				if (LicenseKeyConfig.getKeyMode() == 3) {
					com.miremex.internal.application.licenseserver.LicenseManager.getInstance().reset();
				}
				LicenseKeyConfig.setKeyMode(4);
				LicenseKeyConfig.setKeyFile(licenseFile);
				LicenseKeyConfig.savePreferences();
				LicenseManager.scheduleUpdateWindow(license);
				// Clearing the flag means the cleanup and exception below are skipped once a new
				// license is in place.
				invalidLicense = false;
			} catch (Throwable ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ErrorMessages2.licenseApplyError, ex);
			}
		} catch (InvocationTargetException e) {
			// Only the innermost cause is logged.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// Runs the server check, deletes the secondary key, resets LicenseKeyConfig to mode 0 with
		// no file and clears the modification cache. It then rethrows the original expiry, or a
		// new LicenseExpiredException when none was caught.
		if (invalidLicense) {
			runLicenseTaskWithProgress();
			removeSoftwareServerKey();
			LicenseKeyConfig.setKeyFile(null);
			LicenseKeyConfig.setKeyMode(0);
			LicenseManager.resetModificationCache();
			if (sourceException == null) {
				throw new LicenseExpiredException(DialogMessages.licenseErrorMessage, Date.from(Instant.now()));
			} else {
				throw sourceException;
			}
		}
	}

	/**
	 * Deletes the secondary license file if it exists; the boolean from delete is not checked and
	 * any error is logged.
	 */
	public static void removeSoftwareServerKey() {
		try {
			File file = LicenseManager.secondaryLicenseFile();
			if (file != null && file.exists()) {
				file.delete();
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unable to delete software server key", e);
		}
	}

	/**
	 * Deletes the current file and renames the backup into its place; the rename result is not
	 * checked.
	 */
	private static void restoreBackupFile(File licenseFile, File backup) {
		try {
			licenseFile.delete();
			backup.renameTo(licenseFile);
		} catch (Throwable e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.licenseRestoreError + "\n\n" + backup.getAbsolutePath());
		}
	}

	/**
	 * Returns null when licenseFile does not exist. Otherwise it deletes any older backup and
	 * renames the file to the backup path. Errors are logged, and the backup path is returned even
	 * if the rename did not succeed.
	 */
	private static File backupLicenseFile(File licenseFile) {
		File backup = null;
		try {
			if (licenseFile.exists()) {
				backup = LicenseManager.backupLicenseFile();
				if (backup.exists()) {
					backup.delete();
				}
				licenseFile.renameTo(backup);
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return backup;
	}

	/**
	 * Opens the license wizard with no parent shell and a hidden cancel button. When it ends
	 * cancelled or complete, it makes a reflective call with 0. On non-Linux that is a static int
	 * method of a decoded class. On Linux a no-arg static method supplies an object whose int
	 * method is invoked. Reflection failures become IllegalStateException.
	 */
	private static void showLicenseErrorDialog(boolean mandatory) {
		final LicenseWizard w = new LicenseWizard();
		w.setShowCompletion(mandatory);
		CustomWizardDialog wd = new CustomWizardDialog(null, w) {
			@Override
			protected Shell getParentShell() {
				return null;
			}
			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				super.createButtonsForButtonBar(parent);
				// The cancel button is moved to the top of its siblings' order and hidden, so only
				// the wizard's other buttons can be used.
				getButton(IDialogConstants.CANCEL_ID).moveAbove(null);
				getButton(IDialogConstants.CANCEL_ID).setVisible(false);
			}
		};
		int flag = wd.open();
		if (flag == Window.CANCEL || w.isComplete()) {
			try {
				if (!"linux".equals(Platform.getOS())) {
					final Class<?> cls = Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString());
					final Method method = cls.getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class);
					method.invoke(null, 0);
				} else {
					final Class<?> c1 = Class.forName(new StringDecoder(new long[]{-2427541825515093022L, -6490947347910659426L, 2201281835390927926L, -5850520155842091062L}).toString());
					Method m1 = c1.getMethod(new StringDecoder(new long[]{8472475099692081059L, -2307805600099225240L, -1138911730916656900L}).toString());
					Object o2 = m1.invoke(null);
					m1 = c1.getMethod(new StringDecoder(new long[]{2362498982590631450L, -4775137944358864516L}).toString(), int.class);
					m1.invoke(o2, 0);
				}
			} catch (Throwable ehh) {
				throw new IllegalStateException(ehh);
			}
		}
	}

	private void initPlaceholder() {
	}
	
	/**
	 * Delegates to the window advisor, which exists only after the first window has been created.
	 */
	public IStatusLineManager getStatusLineManager() {
		return windowAdvisor.getStatusLineManager();
	}
	
	/**
	 * Stores the version without its last dot segment, so "8.9.1" becomes "8.9". The version
	 * string needs at least one dot, because without one substring(0, -1) throws.
	 */
	@Override
	public IStatus saveState(IMemento memento) {
		String version = MireMexUIPlugin.getMireMexVersion();
		int index = version.lastIndexOf(".");
		version = version.substring(0, index);
		memento.putString(VERSION_KEY, version);
		return super.saveState(memento);
	}
	
	@Override
	public IStatus restoreState(IMemento memento) {
		String version = memento.getString(VERSION_KEY);
		// Older state without the key sets no configurer data.
		if (version != null) {
			getWorkbenchConfigurer().setData(WORKBENCH_STATE_VERSION, version);
		}
		return super.restoreState(memento);
	}
	
	/**
	 * Clears the welcome page preferences, marks every job in the DAEMON_JOB family as done,
	 * deletes memory-dump temp files and then runs the superclass hook.
	 */
	@Override
	public void postShutdown() {
		resetWelcomePageState();
		
		IJobManager jobManager = Job.getJobManager();
		Job[] allProcessorJobs = jobManager.find(MireMexDaemonJob.DAEMON_JOB);
		for (int i = 0; i < allProcessorJobs.length; i++) {
			allProcessorJobs[i].done(Status.OK_STATUS);
		}
		
		MemoryDumpAction.deleteTemp();
		super.postShutdown();
	}
	
	/**
	 * Empty strings reset the welcome page part and both example categories.
	 */
	private void resetWelcomePageState() {
		final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.LastVisitedWelcomePagePart", "");
		store.setValue("MireMex.ExamplesPageCategory", "");
		store.setValue("MireMex.ExamplesPageSubCategory", "");
	}
	
	/**
	 * Posts order and version data once per bundle version, in key modes 1, 2 or 4, while attempts
	 * remain; the count defaults to 10 when the key is absent. A missing or empty order id sets
	 * attempts to -1 for good. The post runs in a job 30000 ms later.
	 */
	private static void sendNotificationIfNeeded() {
		final String bundleVersion = MireMexApplication.getBundleVersion();
		final IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		final String pv = store.getString("MireMex.NotificationVersion");
		final int attemptsLeft = store.contains("MireMex.NotificationSendAttemptsLeft") ? store.getInt("MireMex.NotificationSendAttemptsLeft") : 10;
		// Despite its name, this flag is simply true for key modes 2, 1 and 4.
		boolean communityVersion = LicenseKeyConfig.getKeyMode() == 2 || LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4;
		if (!communityVersion || pv.equals(bundleVersion) || attemptsLeft <= 0) {
			return;
		}
		final LData lData = (LData) LicenseManager.loadLicenseContent().getExtra();
		if (lData.getOrderId() == null || "".equals(lData.getOrderId())) {
			store.setValue("MireMex.NotificationSendAttemptsLeft", -1);
			return;
		}

		final String email = store.getString("MireMex.UserEmail");
		final String earth = store.getString("UserEmail");
		final Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", lData.getOrderId());
		map.put("version", bundleVersion);
		
		// attemptsLeft is captured when the job is created, so a failure stores that value minus
		// one: 10 becomes 9, and after ten failed runs it reaches 0 and posting stops.
		Job job = new Job("") {
			public IStatus run(IProgressMonitor monitor) {
				try {
					if (LicenseKeyConfig.getKeyMode() == 2) {
						// Locking on Dongle.class keeps this dongle read from running at the same
						// time as other code that locks the same class.
						synchronized (Dongle.class) {
							Dongle originalStore = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession wrapper = new DongleSession(originalStore);
							ReadLicenseCommand response = new ReadLicenseCommand(true);
							response.setId(LicenseManager.hardwareHashBytes);
							wrapper.execute(response);
							final String dongleIdIfExists = LicenseGuard.readKeyProperty(((LData) response.getLicenseContent().getExtra()).getAdditionalInformation());
							// The dongle id is added to the map only when it is non-null and
							// non-empty.
							if (dongleIdIfExists != null && !"".equals(dongleIdIfExists)) {
								map.put("dongle", dongleIdIfExists);
							}
						}
					}
					List<BasicNameValuePair> pairs = map.entrySet().stream()
														.map(entry -> {
															return new BasicNameValuePair(entry.getKey(), entry.getValue());
														})
														.collect(Collectors.toList());
					// Both identifiers are posted under the same array-style name, the "UserEmail"
					// value first; empty values are left out.
					String name = "MireMexUserIdentificator[]";
					if (!"".equals(earth)) {
						pairs.add(new BasicNameValuePair(name, earth));
					}
					if (!"".equals(email)) {
						pairs.add(new BasicNameValuePair(name, email));
					}
					HttpUtils.postList(DialogMessages.notificationUrl, pairs);
					// Success disables further attempts and records the version, so the next run
					// returns at the version check.
					store.setValue("MireMex.NotificationSendAttemptsLeft", -1);
					store.setValue("MireMex.NotificationVersion", bundleVersion);
				} catch (Throwable t) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					store.setValue("MireMex.NotificationSendAttemptsLeft", attemptsLeft - 1);
				}
				return Status.OK_STATUS;
			}
		};
		// Job.LONG gives the post a low scheduling priority, so shorter jobs run ahead of it.
		job.setPriority(Job.LONG);
		job.schedule(30000);
	}

	private void clearChromiumCache() {
		try {
			// Cache files are removed relative to the workspace root location; any failure is only
			// logged.
			SharedUtils.deleteChromiumCacheFiles(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	private void enableContentAssistInsert() {
		IPreferenceStore store = PreferenceConstants.getPreferenceStore();
		// Turns on insertion of content-assist completions in the JDT preference store.
		store.setValue("content_assist_insert_completion", true);
	}

	/**
	 * Lets the delayed events processor catch up while the UI is idle; the processor may be null,
	 * and then only the superclass runs.
	 */
	public void eventLoopIdle(Display display) {
		MireMexDelayedEventsProcessor delayedEventsProcessor = MireMexApplication.getDelayedEventsProcessor();
		if (delayedEventsProcessor != null)
			delayedEventsProcessor.catchUp(display);
		super.eventLoopIdle(display);
	}

	/**
	 * Decoded once when the class loads; detectLicense uses it as Base64 text for the license
	 * written in the PLE fallback.
	 */
	private static final String encodedPayload = new StringDecoder(new long[]{7238294308372520735L, 9060424984696337569L, 3061072424446860458L,
            2795546812998910172L, -4968591826890201290L, 818045907212368078L, 8061702942366921487L, 741123882209604236L,
            -2317661642684439412L, -4302828465884258968L, -9042734964602924688L, -1362803721678046357L,
            -910570423952604720L, -4674079133756650320L, 1781239015561360902L, -5706053329570438176L,
            2492469616096196968L, 14618881911648408L, 7391051623668085108L, 8311042404202105988L, 7461961537601973285L,
            7241805797003924546L, -2411646188630311177L, -4079864623149079222L, -5597536618310454056L,
            -5793864990380722581L, -1313966601862539058L, 5217578062261580373L, 1619440519279584707L,
            6497593875694593858L, 3188257273018137109L, -4257586206206749577L, -8954556375149642589L,
            8808915050901839709L, -8105225451913906105L, -3103992957691565222L, 8413839059081297967L,
            -8376490939458437810L, -2621712716064697875L, -676778632651991251L, -2729539679861581372L,
            -3472980868547916275L, -5291789851864821048L, 8389793643646379361L, -1457515783722272052L,
            -6693624146705481132L, -2966232816565397785L, -2964838661922102109L, 1053172377949981130L,
            1984104775341955783L, 1098717967590741556L, -2731877593309931552L, 899452502472562484L,
            -6638821601289365437L, 1681207224952656063L, 4117511663149942197L, 4214081921927197147L,
            -7189096742549334160L, 4545584474266105404L, 6111771979424059714L, 1575433042958480238L,
            5896400402335447467L, -5481583495655743542L, 2587110818170525536L, 2066156918075119772L,
            7420690952194624637L, -5379380706637843821L, -5816419812893094690L, 1304949699500989706L,
            3888646883152984246L, 1261188906568110025L, -2031819541110464065L, 8758153668119390571L,
            8547086588541212130L, -8261319944684667984L, 2033588872678510368L, 6507726339392693749L,
            6667580602419773663L, 7409617301838744932L, 8254336680719235429L, -4934029096028897985L,
            -6867031940296263823L, 731884035048427730L, -7721253528919524325L, 7405816820950570266L,
            -5586766349045501164L, 2288127925807993039L, 5907241446837263015L, 2012221460687621445L,
            -111900685557406244L, -5242822724222102683L, -6348481773700635115L, 1177847664483520203L,
            -3309076461371611065L, -2136073626294322015L, -2935940189628335787L, -4796001730565168769L,
            -3797012019916625418L, -2658099246587536926L, -7019157399537245622L, 5438144627794935275L,
            -2329885077385639515L, -636624584543372380L, 7836946220978300736L, -7692829437047453380L,
            -5412161165042702622L, -5157289154624651642L, 8911038248923365708L, 3369281815732123216L,
            -5108670472903058077L, -8510857378528108172L, 7989519532883521069L, -83946426758263823L,
            6252805433059413482L, -1833984060691192826L, 5015276895396375464L, 3129550160145271659L,
            5926441287720912014L, -4630637128287385116L, -6235102164027063378L, 8983073809614884880L,
            5224706599182855819L, 6874600030517320107L, -551452733539157658L, 2587961606502615852L, 568259687447159839L,
            4265140834148180133L, 87970488066232103L, 9169912233324344637L, -4415606464437817570L,
            -4761288141732820080L, 1160921598697529235L, -8813943358039062123L, -1439198169353447264L,
            -1998305932737075852L, 4519560029152409414L, -656444534616648528L, 6709636044605940884L,
            4993810937096017964L, 922149725222211894L, 4271763815093991833L, 5964256276770287686L, 3972757024627960283L,
            -5389758843482413322L, 331061062849457830L, 8238711359215624281L, -5323182617031074275L,
            -7733007126379645847L, 2015828197067188126L, -8594841979587906731L, 4978847676952100157L,
            1558809979759333722L, 5665792587435897165L, 3751283546230914902L, 3327628650435678473L,
            6951150775462741413L, 2806117815546622943L, 6730126418241480444L, -2479655781609799456L,
            -2568192556060595529L, 4462385842529922076L, -2967532938788719362L, 657313084391209519L,
            -4770515177533563819L, 7039046899405593533L, 531838630560065651L, 2436821799326016028L,
            -8338261063224815513L, -6937372700549108051L, 3606972841153893562L, -847966123263010089L,
            5841781127615279090L, 1967809136586612795L, -7322900392381076202L, 8284637603681175646L,
            4503101836381990528L, -8189747046360120693L, 6545702502558112395L, 5772790258296690986L,
            7466665849229898311L, 2115702051523969054L, 4271691712428571648L, 3487035055188279666L,
            -8990122809072691558L, 373580725493963049L, 8154392261329600387L, -7917912202428623721L,
            -9196057994150119002L, 4662145171507269180L, -6727905020843000980L, -8619874645856350321L,
            8367558256784086769L, 8667833841066704320L, -8634154183704287085L, -2739107481165973664L,
            -4356493539398166218L, 6776467304536115551L, -4844741857538132853L, -4164741770830958185L,
            -4298980912939388939L, 557035704454588298L, 5697700714877737677L, -6053181155684955768L,
            298970099441222722L, -8999317812173588689L, 7320208100917748001L, -5402366945483895363L,
            8732331609428260053L, -5210579590355815384L, -2381995745794927710L, 5749294815315742530L,
            5975966502095878250L, -5098521932244633282L, -348898094932796261L, -1309933784446734465L,
            -2195477785604288741L, -685763882321357855L, -2049724222778418513L, -3489277157772881479L,
            9148470305770150922L, -1006609659439881704L, 3496551274955913381L, 5716656561535177488L,
            2601561219214304944L, 5677677175510845240L, -5656586394129370983L, 8977409331326316073L,
            -4300782251967768429L, 892018894324997533L}).toString();
	
}
