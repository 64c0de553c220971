/*
 * Runs a model build as a progress runnable. For each model, dependencies that are not yet built
 * go first; then the model's sources are generated, its Eclipse project is compiled incrementally,
 * and its Java indicators are refreshed on the UI thread. In interactive mode the job refuses to
 * build during a live debug session, clears and then updates the status line with the elapsed
 * time, and refreshes error ticks in open Java editors. It may also open the problem view after a
 * failure. Cancellation is checked between stages through OperationCanceledException, and the
 * static build methods work without a job instance.
 */
package com.miremex.actions.model;

import com.miremex.ActiveViewerContainer;
import com.miremex.ImageManager;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.AL8SourceManager;
import com.miremex.completionstub.CompletionStub;
import com.miremex.completionstub.CompletionStubFileCreator;
import com.miremex.internal.util.EditorUtils;
import com.miremex.internal.util.ProgressMonitorWrapper2;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.RunModes;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;
import com.miremex.views.fulljava.JavaEditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditorErrorTickUpdater;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Build job to be performed
 */
public class BuildJob implements IRunnableWithProgress {

	private Collection<OMModel> models; /** models collection */
	private Display display; /** the display */
	private final boolean interactive; /** Flag of interactive mode */
	private final boolean showWarnings; /** Flag of showing warnings */
	/**
	 * Set in the constructor only in interactive mode and null otherwise; refreshEditorErrorTicks
	 * reads it and is called only when interactive is true.
	 */
	private IWorkbenchPage workbenchPage;
	private static Image buildErrorImage; /** status line error icon, created once on the UI thread */

	/**
	 * The active page is resolved at construction time, so building an interactive job needs an
	 * active workbench window.
	 */
	public BuildJob(Collection<OMModel> models, Display display, boolean interactive, boolean showWarnings) {
		this.models = models;
		this.display = display;
		this.workbenchPage = interactive ? getActivePage() : null;
		this.interactive = interactive;
		this.showWarnings = showWarnings;

		ActiveViewerContainer.setKeepOffsetFlag(true);
	}

	/**
	 * Always interactive; showWarnings only controls the dialog shown when a build is refused
	 * during debugging.
	 */
	public BuildJob(Collection<OMModel> models, Display display, boolean showWarnings) {
		this(models, display, true, showWarnings);
	}

	private IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Run the build
	 * @param monitor the IProgressMonitor
	 */
	public void run(IProgressMonitor monitor) {
		if (interactive) {
			IProcess debugTarget = DebugUITools.getCurrentProcess();
			// A build is refused only when a debug context exists and the current process is still
			// running; an absent or terminated process lets the build go ahead.
			if (null != DebugUITools.getDebugContext() && null != debugTarget && !debugTarget.isTerminated()) {
				if (showWarnings) {
					// The warning is posted asynchronously, so run returns without waiting for the
					// dialog to close.
					display.asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(display.getActiveShell(), "Miremex", ErrorMessages2.buildWhileDebuggingWarning); //$NON-NLS-1$
						}
					});
				}

				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
						"BuildJob: Attempt to build the model while debugging.");   //$NON-NLS-1$
				return;
			}
		}
		// done sits in finally so the monitor is closed even when buildModels throws.
		try {
			monitor.beginTask(ErrorMessages2.buildTaskName, IProgressMonitor.UNKNOWN);

			buildModels(models, monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Writes stubs into a new temporary directory, one subdirectory per model name, logs a summary
	 * and then deletes the directory. Only the generator calls are timed, not the file writes; for
	 * example, a total of 2500000 ns is logged as 2.5 ms. An IOException is logged, and if it
	 * happens before the last step the directory is left in place.
	 */
	private static void generateCompletionStubs(Collection<OMModel> models) {
		try {
			final Path rootDir = Files.createTempDirectory("completion_stubs");
			long genTimeNs = 0;
			for (OMModel model : models) {
				final long beforeGen = System.nanoTime();
				final List fileDataList = CompletionStub.GENERATOR.generateFiles(model);
				genTimeNs += System.nanoTime() - beforeGen;
				CompletionStubFileCreator.createFiles(rootDir.resolve(model.getName()), fileDataList);
			}
			Logger.info("\n-------------------------------------------------------\n" +
					"-------------------------------------------------------\n" +
					"-------------------------------------------------------\n" +
					"--- TEST COMPLETION STUBS CREATED IN " + rootDir + "\n" +
					"--- Models: " + models.size() + " : " + models + "\n" +
					"--- Total generation time, ms: " + (double) genTimeNs / 1e6 + "\n" +
					"-------------------------------------------------------\n" +
					"-------------------------------------------------------\n" +
					"-------------------------------------------------------");
			CommonFileUtils.deleteDirectory(rootDir);
		} catch (IOException e) {
			Logger.log(e);
		}
	}

	/**
	 * Build this model.
	 *
	 * @param omModel the OMModel
	 * @return true if the model was builded successfully
	 */
	public static boolean build(OMModel omModel, IProgressMonitor monitor) {
		// Without an experiment there is no main class, and DEFAULT mode rebuilds only
		// dependencies that are not yet marked built.
		return build(omModel, null, RunModes.DEFAULT, monitor);
	}

	/**
	 * Build this model.
	 *
	 * @param omModel the OMModel
	 * @return true if the model was builded successfully
	 */
	public static boolean build(OMModel omModel, IExperiment experiment, RunModes runMode, IProgressMonitor monitor) {
		// Only a simulation experiment supplies a main active object class; any other experiment,
		// or null, leaves it null for source rendering.
		OMActiveObjectClass mainClass = null;
		if (experiment instanceof OMSimulationExperiment) {
			mainClass = ((OMSimulationExperiment) experiment).getActiveObjectClass();
		}

		// Dependencies are built before the model itself: all of them with FORCE_REBUILD,
		// otherwise only those not marked built. Their results are ignored, so the return value
		// reflects only omModel's own indicator update.
		for (OMModel dependentModel : (List<OMModel>) (List) DependenciesUtils.getDependentModels(omModel, false)) {
			if (!dependentModel.isBuilt() || runMode == RunModes.FORCE_REBUILD) {
				buildModel(dependentModel, mainClass, runMode, monitor);
			}
		}
		return buildModel(omModel, mainClass, runMode, monitor);
	}

	/**
	 * Carries the indicator result out of a syncExec on the UI thread; buildModel reads getResult
	 * only after syncExec returns, when run has finished.
	 */
	static class IndicatorUpdateTask implements Runnable {
		private boolean indicatorsUpdated;
		private OMModel model;

		public IndicatorUpdateTask(OMModel model) {
			this.model = model;
		}

		public boolean getResult() {
			return indicatorsUpdated;
		}

		public void run() {
			indicatorsUpdated = IndicatorManager.updateJavaIndicators(model);
		}
	}

	/**
	 * Matches a leading parenthesized group that contains a digit, plus the whitespace after it.
	 * Traced on the message "(3 of 5) Compiling Foo_BUILD x": the group and space are removed,
	 * then everything from "_BUILD" on is cut, leaving "Compiling Foo".
	 */
	private final static Pattern parenthesizedDigitsPattern = Pattern.compile("^\\(.*?\\d.*?\\)\\s*");

	private static boolean buildModel(OMModel omModel, OMActiveObjectClass mainClass, RunModes runMode, IProgressMonitor monitor) {
		ErrorHandlingUtils.log(String.format("Generate build sources \"%s\"", omModel.getName()));

		AL8SourceManager srcManager = ModelWorkSupport.getBuildSourceManager(omModel);
		srcManager.setRenderParams(mainClass, runMode.toRenderMode());
		srcManager.generateAllSources();

		// Set before the cancellation check below, so a build canceled after generation still
		// leaves the model marked generated.
		omModel.setGenerated(true);

		// Checking here stops the build before compiling; the exception reaches buildModels, which
		// records the cancel.
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		IProject project = srcManager.getEclipseProject();
		System.out.println(String.format("Compile \"%s\"", omModel.getName()));
		try {
			configureCompilerOptions();

			// The wrapper rewrites each progress message with the pattern above and cuts it at
			// "_BUILD" before it reaches the monitor.
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, ProgressMonitorWrapper2.wrap(monitor, message -> {
				message = parenthesizedDigitsPattern.matcher(message).replaceFirst("");
				final int i = message.indexOf("_BUILD");
				return i < 0 ? message : message.substring(0, i);
			}));
		} catch (CoreException e) {
			// A compile failure is only logged; the method still updates indicators and marks the
			// model built, so the result comes from the indicator update.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		System.out.println(String.format("Update indicators for \"%s\"", omModel.getName()));
		IndicatorUpdateTask task = new IndicatorUpdateTask(omModel);
		// Runs synchronously on the UI thread, so the task's result is ready when syncExec
		// returns.
		Display.getDefault().syncExec(task);

		// Marked built only after compilation and indicators; build relies on this flag to skip
		// dependencies in DEFAULT mode.
		omModel.setBuilt(true);
		((AbstractModelElement) omModel).firePropertyChange("Model builded", null, omModel);

		return task.getResult();
	}

	/**
	 * The unchecked, raw-type, serial-version and unused-local problems are set to ignore only
	 * when unused-import is not already ignored, so if unused-import alone was preset to ignore,
	 * the other four keep their values. Compliance, source and target are set to 17 on every call,
	 * and setOptions applies the whole table.
	 */
	private static void configureCompilerOptions() {
		@SuppressWarnings("unchecked")
		final Hashtable<String, String> options = JavaCore.getOptions();
		if (!options.get(JavaCore.COMPILER_PB_UNUSED_IMPORT).equals(JavaCore.IGNORE)) {
			options.put(JavaCore.COMPILER_PB_UNUSED_IMPORT, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_UNCHECKED_TYPE_OPERATION, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_MISSING_SERIAL_VERSION, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_RAW_TYPE_REFERENCE, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_UNUSED_LOCAL, JavaCore.IGNORE);
		}
		options.put(JavaCore.COMPILER_COMPLIANCE, "17");
		options.put(JavaCore.COMPILER_SOURCE, "17");
		options.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, "17");
		JavaCore.setOptions(options);
	}

	/**
	 * Build these models.
	 *
	 * @param models  the models collection
	 * @param monitor the IProgressMonitor
	 */
	private void buildModels(final Collection<OMModel> models, IProgressMonitor monitor) {
		// Cleared synchronously so that old messages are gone before the first model builds.
		if (interactive) {
			clearStatusLine();
		}

		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		boolean canceled = false;

		// Each model goes through build, so its dependencies come first; in DEFAULT mode a
		// dependency shared by two models is built once, because the first build marks it built.
		for (OMModel omModel : models) {
			if (monitor.isCanceled()) {
				break;
			}
			monitor.setTaskName(String.format("%s %s", ErrorMessages2.buildTaskName, omModel.getName()));

			try {
				// build is evaluated before the && so every model is built even after an earlier
				// one failed; once any build returns false, succeeded stays false.
				succeeded = build(omModel, monitor) && succeeded;
				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				if (interactive) {
					refreshEditorErrorTicks();
				}
			} catch (OperationCanceledException e) {
				// Setting canceled suppresses the time report and the problem view after the loop.
				canceled = true;
			} catch (final Throwable th) {
				// Any other failure is logged, shown in a blocking error dialog when interactive,
				// and marks the build failed; the loop then continues with the next model.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), th);

				if (interactive) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"MireMex",
									String.format(ErrorMessages2.modelErrorFormat, omModel.getName(), th.getClass().getName(), th.getMessage())); //$NON-NLS-1$
						}
					});
				}
				succeeded = false;
			}
		}

		if (!canceled && interactive) {
			reportBuildTime(succeeded, startTime, System.currentTimeMillis());

			if (!succeeded) {
				openProblemView();
			}
		}
	}

	private void openProblemView() {
		String id = "com.miremex.views.problem.ProblemView";   //$NON-NLS-1$
		// The view opens only when the auto-open preference is set; if showing it yields null,
		// nothing is brought to the top.
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ProblemViewAutoOpen")) {
			display.syncExec(new Runnable() {
				public void run() {
					IViewPart view = EditorUtils.showView(id, IWorkbenchPage.VIEW_VISIBLE);
					if (view == null)
						return;
					IWorkbenchPage page = EditorUtils.getActivePage();
					if (page != null)
						page.bringToTop(view);
				}
			});
		}

	}

	private void clearStatusLine() {
		display.syncExec(new Runnable() {
			public void run() {
				IStatusLineManager statusLine = MireMexApplication.getStatusLineManager();
				statusLine.setErrorMessage(null);
				statusLine.setMessage(null);
			}
		});
	}

	private void reportBuildTime(final boolean succeeded, final long startTime, final long endTime) {
		// Elapsed milliseconds become seconds as a float, so 2350 ms gives 2.35, which
		// buildTimeFormat then formats.
		final String msg = String.format(ErrorMessages2.buildTimeFormat, (endTime - startTime) / 1000f);
		// The status line manager is fetched on the calling thread; only the updates run later on
		// the UI thread.
		final IStatusLineManager statusLine = MireMexApplication.getStatusLineManager();
		display.asyncExec(new Runnable() {
			public void run() {
				// Report build success/failure message to the status line
				if (!succeeded) {
					ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
					// The error icon is a static image shared by all jobs; it is created on the
					// first failure and again if it has been disposed.
					if (buildErrorImage == null || buildErrorImage.isDisposed()) {
						buildErrorImage = imageManager.findImage("icons/status16/Error_misc.gif").createImage(); //$NON-NLS-1$
					}
					statusLine.setErrorMessage(buildErrorImage, ErrorMessages2.buildFailedMessage + msg);
				} else {
					// Clearing the error message first keeps an earlier failure message from
					// covering the success message.
					statusLine.setErrorMessage(null);
					statusLine.setMessage(ErrorMessages2.buildSucceededMessage + msg);
				}
			}
		});
	}

	private void refreshEditorErrorTicks() {
		// getEditor(false) returns only editors that are already instantiated, so no editor is
		// restored just to update its icon.
		IEditorReference[] editorRefs = workbenchPage.getEditorReferences();

		for (IEditorReference editorRef : editorRefs) {
			if (editorRef.getEditor(false) instanceof JavaEditor) {
				JavaEditor editor = (JavaEditor) editorRef.getEditor(false);
				// Recomputes the editor's title image from the problems of its Java element.
				new JavaEditorErrorTickUpdater(editor).updateEditorImage(EditorUtility.getEditorInputJavaElement(editor, false));
			}
		}
	}
}
