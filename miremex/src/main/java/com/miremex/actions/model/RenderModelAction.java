/*
 * Renders a selected model into USD scene files. run opens RenderModelWizard, then adds a
 * generated experiment for the chosen class, runs it and saves a .usdz through
 * CefBrowser3DRenderer. When direct export is unsupported, that file is passed through
 * OmniverseHelper.exportStage. If 3D objects are requested, a generated scene model renders each
 * collected resource in turn, while a background thread exports the queued stages. The instance
 * fields are shared between run, the helpers and that thread, and the generated elements are
 * removed in finally blocks.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.view.ShowConsoleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.Pair;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.graphics3d.browser.CefBrowser3DRenderer;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ScaleUtils;
import com.miremex.ui.RenderModelWizard;
import com.miremex.ui.RunModes;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RenderModelAction extends AbstractSelectionListenerAction {
	/**
	 * 300000 ms, that is five minutes, for each waitUntil call.
	 */
	private final static int renderTimeoutMs = 300000;
	/**
	 * Used both as the sleep in waitUntil and as the queue poll timeout; 300000 / 5000 gives at
	 * most 60 polls per wait.
	 */
	private final static int pollIntervalMs = 5000;
	/**
	 * Set by selectionChanged; null unless exactly one model with a non-ignored active object
	 * class is selected.
	 */
	private OMModel model;
	/**
	 * Written by the export thread and read by renderResources after join, which makes the write
	 * visible.
	 */
	private Exception exception;
	/**
	 * The generated experiment; it is reset to null once removed, so the finally block does not
	 * remove it twice.
	 */
	private OMSimulationExperiment experiment;
	private OMActiveObjectClass agentClass;
	private OMObject3D sceneObject;

	/**
	 * Generated experiment names are this prefix plus the first 8 characters of a random UUID, so
	 * repeated runs get different names.
	 */
	private static final String generatedExperimentPrefix = "ALXJGENEXP"; //$NON-NLS-1$;
	private static final String generatedAgentName = "ALXJGENERATEDAGENT"; //$NON-NLS-1$

	public RenderModelAction(IWorkbenchWindow window) {
		super(window);
		initAction();
	}

	private void initAction() {
		setId("com.miremex.actions.model.RenderModelAction"); //$NON-NLS-1$
		setText(ActionsMessages.renderModelText);
		setToolTipText(ActionsMessages.renderModelToolTip);
		setImageDescriptor(im.findImage("icons/eview16/EmptyImage_view.gif"));
		setActionDefinitionId("com.miremex.actions.model.RenderModelAction"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		try {
			final OMModel model = this.model;
			RenderModelWizard wizard = new RenderModelWizard(model);
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);

			dialog.setMinimumPageSize(300, 125);
			// Closing the wizard without OK renders nothing.
			if (dialog.open() != Window.OK) {
				return;
			}

			final var exportClass = wizard.getExportClass();
			final var outputPath = wizard.getRenderName();
			var openScene = wizard.isOpenSceneAfterExport();
			var export3d = wizard.isExport3dObjects();
			var localRender = wizard.isLocalRender();
			// When true, each rendered file is routed through exportStage instead of being used in
			// place.
			var needsCopy = !FileUtils2.isDirectExportSupported();
			/*
			 * Do export in busy cursor while.
			 * Setup cancellation
			 */
			Logger.info("Starting model render %s to %s", model.getName(), outputPath);

			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) {
					try {
						// Forwards only cancellation from the outer monitor, so progress reported
						// by the experiment run does not touch the render task's steps.
						var cancellationMonitor = new NullProgressMonitor() {
							@Override
							public boolean isCanceled() {
								return monitor.isCanceled();
							}
						};

						ShowConsoleAction.openedByUser = true;

						var resources = new HashSet<OMResource>();
						var totalSteps = 0;

						if (export3d) {
							collectResources(model, resources);
						}

						// One step for the main scene plus one per resource; for example, 3
						// resources give 4 steps.
						totalSteps = 1 + resources.size();
						monitor.beginTask(ActionsMessages.renderModelText, totalSteps);

						monitor.subTask(String.format(ActionsMessages.renderSubTaskFormat, model.getName()));

						try {
							createExperimentFor(model, exportClass);
							// Inverse of the scale factor, truncated to three decimals: a factor
							// of 3 gives 1/3 = 0.3333, then floor(333.33) = 333, then 0.333.
							var scale = (double) Math.floor(1d / ScaleUtils.getScaleFactor(exportClass.getScale()) * 1000) / 1000;
							// batchMode is !export3d, so the main scene runs in regular mode when
							// 3D objects are exported too; the file name is the last component of
							// the model's file path.
							var scenePath = runExperimentAndRender(localRender, outputPath, Path.of(model.getFileName()).getFileName().toString(), experiment, !export3d, scale, cancellationMonitor);
							if (needsCopy) {
								// null means the executor stopped or the run was cancelled.
								if (scenePath == null) {
									monitor.setCanceled(true);
									return;
								}
								if (localRender) {
									// A local render keeps the .usdz and writes a sibling .usd
									// (out/M.usdz becomes out/M.usd); otherwise the temp source
									// goes to outputPath and is then deleted.
									exportStage(scenePath, scenePath.substring(0, scenePath.length() - ".usdz".length()) + ".usd", true); //$NON-NLS-1$ //$NON-NLS-2$
								} else {
									exportStage(scenePath, outputPath, false);
								}
							}
							monitor.worked(1);

							if (export3d) {
								// The main experiment is removed before renderResources builds the
								// scene model, which reassigns the experiment field.
								model.removeModelElement(experiment);
								experiment = null;
								renderResources(model, resources, outputPath, needsCopy, localRender, monitor, cancellationMonitor);
							}
						} finally {
							// Removes whichever generated experiment and agent class exist, on
							// success and on failure alike.
							if (experiment != null) {

								model.removeModelElement(experiment);
							}
							if (agentClass != null) {
								model.removeModelElement(agentClass);
							}
						}

						if (openScene) {
							// A cancelled render does not open the scene.
							if (monitor.isCanceled()) {
								return;
							}
							if (localRender) {
								FileUtils2.openFile(outputPath);
							} else {
								OmniverseHelper.openScene(outputPath);
							}
						}
					} catch (OperationCanceledException e) {
						monitor.setCanceled(true);
						return;
					} catch (Throwable e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						monitor.setCanceled(true);
						Display.getDefault().syncExec(() -> MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "ModelStudio", ErrorMessages2.renderErrorMessage));
					} finally {
						// finishRun is called on every exit path from the runnable.
						MireMexWorkspace.getGlobalContext().getModelExecutor().finishRun();
						monitor.done();
					}

				}

			});
		} catch (Exception e) {
			// Catches what busyCursorWhile itself throws, such as interruption, and only logs it.
			ErrorHandlingUtils.log(e);
			return;
		}
	}

	/**
	 * Builds the scene model: an experiment plus an agent class with a 3D window and a single 3D
	 * object on its current level. renderResources reuses that one object for every resource and
	 * calls this through syncExec.
	 */
	private void createSceneModel(final OMModel model) {
		experiment = OM8.newAME(OMSimulationExperiment.class, model);
		experiment.setName(generatedExperimentPrefix + UUID.randomUUID().toString().substring(0, 8));
		model.addModelElement(experiment);

		agentClass = OM8.newAME(OMActiveObjectClass.class, model);
		agentClass.setName(generatedAgentName);
		model.addModelElement(agentClass);

		var level = agentClass.getCurrentLevel();
		var window3d = OM8.newAME(OMWindow3D.class, agentClass);
		level.addModelElement(window3d);
		sceneObject = OM8.newAME(OMObject3D.class, agentClass);
		level.addModelElement(sceneObject);

		experiment.setActiveObjectClass(agentClass);
	}

	/**
	 * Unlike createSceneModel, this targets the user-chosen class and creates no agent class.
	 */
	private void createExperimentFor(final OMModel model, final OMActiveObjectClass clazz) {
		experiment = OM8.newAME(OMSimulationExperiment.class, model);
		experiment.setName(generatedExperimentPrefix + UUID.randomUUID().toString().substring(0, 8));
		model.addModelElement(experiment);

		experiment.setActiveObjectClass(clazz);
	}

	/**
	 * Recursively adds the non-null resources of all 3D objects in the model and in each
	 * dependency that is an OMModel; the set removes resources shared between models.
	 */
	private static void collectResources(final OMModel model, final Set<OMResource> uniqueResources) {
		var resources = ObjModelUtils.findElements(model, Set.of(OMObject3D.class)).stream().map(OMObject3D::getResource).filter(Objects::nonNull).toList();
		uniqueResources.addAll(resources);
		final List<OMPackageReference> dependencies = (List<OMPackageReference>) (List<?>) model.getDependencies();
		for (var dep : dependencies) {
			var element = dep.getElement();
			if (element instanceof OMModel dependencyModel) {
				collectResources(dependencyModel, uniqueResources);
			}
		}
	}

	private void renderResources(final OMModel model, Set<OMResource> resources, final String outputPath, boolean needsCopy, boolean localRender, final IProgressMonitor monitor, final IProgressMonitor javaMonitor) {
		/*
		 * Create scene model with resources render export
		 */
		try {
			// Tells the export thread that no more stages will be queued; the error from a
			// previous call is cleared.
			var runFinished = new AtomicBoolean(false);
			exception = null;

			try {
				var display = PlatformUI.getWorkbench().getDisplay();
				display.syncExec(() -> createSceneModel(model));
				var toExport = new LinkedBlockingQueue<Pair<String, String>>();
				// The worker exports stages for (rendered path, target path) pairs while the next
				// resource renders, so exporting overlaps rendering.
				final var exportThread = new Thread(() -> exportQueuedStages(runFinished, toExport, localRender, monitor));
				exportThread.start();
				// Same three-decimal truncation as in run, but based on the generated agent
				// class's scale.
				var scale = (double) Math.floor(1d / ScaleUtils.getScaleFactor(agentClass.getScale()) * 1000) / 1000;

				for (var resource : resources) {
					if (monitor.isCanceled()) {
						break;
					}
					// The axis order is set again on every iteration.
					sceneObject.setAxisOrder(AxisOrderEnum.XYZ_AXIS_ORDER);
					sceneObject.setResourceReference(new ResourceReference(resource));
					var targetScenePath = OmniverseHelper.getResourceUsdPath(outputPath, sceneObject.getFileName(), localRender);
					monitor.subTask(String.format(ActionsMessages.renderSubTaskFormat, sceneObject.getFileName()));
					var scenePath = runExperimentAndRender(localRender, outputPath, sceneObject.getFileName(), experiment, true, scale, javaMonitor);
					// A null result cancels the monitor, which also stops the export thread at its
					// next check; finally still sets runFinished.
					if (scenePath == null) {
						monitor.setCanceled(true);
						return;
					}
					if (needsCopy) {
						toExport.offer(new Pair<>(scenePath, targetScenePath));
					}
					monitor.worked(1);
				}
				// Set before join so the worker exits once the queue is empty.
				runFinished.set(true);
				exportThread.join();
				// Rethrows a failure from the export thread here, on the calling thread.
				if (exception != null) {
					throw exception;
				}
			} finally {
				runFinished.set(true);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

	}

	private void exportQueuedStages(final AtomicBoolean runFinished, final LinkedBlockingQueue<Pair<String, String>> queue, boolean localRender, final IProgressMonitor monitor) {
		try {
			// Keeps polling while not cancelled and either rendering continues or items remain;
			// the poll timeout makes it recheck these conditions every 5 s.
			while (!monitor.isCanceled() && (!runFinished.get() || queue.size() > 0)) {
				var pair = queue.poll(pollIntervalMs, TimeUnit.MILLISECONDS);
				if (pair == null) {
					continue;
				}
				exportStage(pair.getFirst(), pair.getSecond(), localRender);
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
			// Cancelling the monitor also stops the render loop at its next resource.
			monitor.setCanceled(true);
			exception = e;
		}
	}

	/**
	 * Returns null if the executor is not running after the run starts, or if the monitor is
	 * cancelled; otherwise returns the saved .usdz path.
	 */
	private static String runExperimentAndRender(boolean localRender, String outputPath, String fileName, OMSimulationExperiment experiment, boolean batchMode, double scale, final IProgressMonitor monitor) {
		/* Run the experiment */
		RunExperimentAction.run(experiment, batchMode ? RunModes.batch : RunModes.regular, monitor);

		if (!MireMexWorkspace.getGlobalContext().getModelExecutor().isRunning()) {
			return null;
		}

		/* Check again for cancellation */
		if (monitor.isCanceled()) {
			return null;
		}

		/* Do render */
		return renderUsdz(localRender, outputPath, fileName, scale, monitor);
	}

	/**
	 * With keepSource false, the source file is deleted after a successful export.
	 */
	private static void exportStage(final String scenePath, final String targetPath, boolean keepSource) {
		try {
			Logger.info("Exporting stage %s to %s", scenePath, targetPath);

			OmniverseHelper.exportStage(scenePath, targetPath, true);
			if (!keepSource) {
				Files.delete(Path.of(scenePath));
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Calls the callback before each sleep, and checks cancellation only after sleeping. On
	 * timeout or cancellation it returns quietly, so callers must check their own flag.
	 */
	private static void waitUntil(Callable<Boolean> callback, int timeoutMs, final IProgressMonitor monitor) {
		try {
			var timeLeft = timeoutMs;
			while (timeLeft > 0 && !callback.call()) {
				Thread.sleep(pollIntervalMs);
				timeLeft -= pollIntervalMs;
				if (monitor.isCanceled()) {
					break;
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * A local render strips the extension (only when the dot is after index 0) and replaces
	 * slashes: "models/tree.obj" becomes "models_tree.usdz" under outputPath, replacing any
	 * existing file with an empty one. Otherwise a temp file is created and both arguments are
	 * ignored.
	 */
	public static String getUsdFileName(boolean localRender, String outputPath, String fileName) {
		try {
			if (localRender) {
				var lastIndex = fileName.lastIndexOf("."); //$NON-NLS-1$
				var name = lastIndex > 0 ? fileName.substring(0, lastIndex) : fileName;
				name = name.replace('/', '_').replace('\\', '_');
				var filePath = Path.of(outputPath, name + ".usdz").toString(); //$NON-NLS-1$
				Files.createDirectories(Path.of(outputPath));
				Files.deleteIfExists(Path.of(filePath));
				Files.createFile(Path.of(filePath));
				return filePath;
			} else {
				return Files.createTempFile("al", ".usdz").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The target file exists before rendering starts. The browser waits for the scene, renders it,
	 * and waits until saving succeeds; a timeout throws IllegalStateException, while cancellation
	 * returns null.
	 */
	private static String renderUsdz(boolean localRender, String outputPath, String fileName, double scale, final IProgressMonitor monitor) {
		var exportFileName = getUsdFileName(localRender, outputPath, fileName);
		Logger.info("Saving usdz file to to %s", exportFileName);

		var browser = new CefBrowser3DRenderer();
		try {
			if (monitor.isCanceled()) {
				return null;
			}
			// The local server port comes from preferences; the scale goes into the page URL.
			var port = MireMexPreferences.getPreferenceStore().getInt("MireMex.StandaloneStaticServerPort"); //$NON-NLS-1$
			browser.start("http://localhost:" + port + "/?scale=" + scale); //$NON-NLS-1$ //$NON-NLS-2$
			var sceneReady = new AtomicBoolean(false);
			waitUntil(() -> {
				sceneReady.set(browser.isSceneReady());
				return sceneReady.get();
			}, renderTimeoutMs, monitor);
			if (!sceneReady.get()) {
				if (monitor.isCanceled()) {
					return null;
				}
				throw new IllegalStateException("Scene was not ready within " + renderTimeoutMs + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			browser.renderScene();
			var saved = new AtomicBoolean(false);
			waitUntil(() -> {
				saved.set(browser.trySaveObjFile(exportFileName));
				return saved.get();
			}, renderTimeoutMs, monitor);
			if (!saved.get()) {
				if (monitor.isCanceled()) {
					return null;
				}
				throw new IllegalStateException("Scene was not saved within " + renderTimeoutMs + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			// The browser is stopped on every exit path, including timeouts.
			browser.stop();
		}
		// Returned only after the scene was saved.
		return exportFileName;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		// model is cleared first, so any selection that does not qualify disables rendering.
		List<OMModel> models = ActionUtilities.getSelectedModels(actualSelecton);
		model = null;
		if (models.size() == 1) {
			OMModel selected = models.get(0);
			if (selected.getActiveObjectClasses().stream().anyMatch(c -> ModelUtilities.notIgnored(c))) {
				model = selected;
			}
		}
	}

	@Override
	public boolean isEnabled() {
		// Also disabled while the model executor is busy.
		if (model == null || MireMexWorkspace.getGlobalContext().getModelExecutor().isBusy()) {
			return false;
		}
		return true;
	}

	/** Rethrows any throwable unchanged without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
