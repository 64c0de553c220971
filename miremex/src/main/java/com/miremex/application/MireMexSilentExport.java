/*
 * Runs a headless batch export: for each model path in the arguments it opens the model if it
 * isn't already open, opens and builds unresolved dependency models found by package name in
 * nearby folders, opens models referenced by test experiments, then exports each chosen experiment
 * as an application and closes the models it queued. exportJob runs this inside the workbench
 * progress service through SilentExportJob, while export runs it directly on the caller's monitor.
 * Both entry points share a static flag so only one export runs at a time, and both report success
 * only when no error message was collected.
 */
package com.miremex.application;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SIBLINGS;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;
import static java.nio.file.LinkOption.NOFOLLOW_LINKS;

import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.xml.XMLParserFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

public class MireMexSilentExport {
	/**
	 * Set while an export is in progress; changed only by compare-and-set in acquireExportLock and
	 * releaseExportLock, so a second concurrent call is refused rather than blocked.
	 */
	private static AtomicBoolean exportRunning = new AtomicBoolean();
	/**
	 * Created on first use by getXmlBuilder and then reused for every package-name lookup.
	 */
	private static SAXBuilder xmlBuilder;

	/**
	 * Returns false without doing anything if another export holds the lock; otherwise returns
	 * true only when the job collected no error messages.
	 */
	public static boolean exportJob(Arguments args) {

		if (!acquireExportLock()) {
			return false;
		}

		List<String> errorMessages = new ArrayList<>();

		try {
			SilentExportJob job = new SilentExportJob(args);
			// Runs the job in the calling thread (fork false) with no cancel button; the finally
			// block releases the lock whether the job succeeds or throws.
			PlatformUI.getWorkbench().getProgressService().run(false, false, job);
			errorMessages = job.getErrorMessages();
		} catch (InvocationTargetException | InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// Rethrows the checked exception unchanged, so a LimitationException reaches the
			// caller still wrapped in InvocationTargetException.
			throw sneakyThrow(e);
		} finally {
			releaseExportLock();
		}
		return errorMessages.isEmpty();
	}

	/**
	 * Same as exportJob but runs exportModels directly on the given monitor, which may be null; a
	 * LimitationException propagates after the lock is released.
	 */
	public static boolean export(Arguments args, IProgressMonitor monitor) {
		if (!acquireExportLock()) {
			return false;
		}
		try {
			List<String> errorMessages = exportModels(args, monitor);
			return errorMessages.isEmpty();
		} finally {
			releaseExportLock();
		}
	}

	/** Find a model with a given file name in the workspace */
	private static Optional<OMModel> findOpenModel(String fileName) {
		// Compares with case-sensitive equals and returns the first hit, so the argument must
		// already be in the form the workspace stores.
		return MireMexWorkspace.getGlobalContext().getModels().stream().filter(m -> m.getFileName().equals(fileName))
				.findFirst();
	}

	/**
	 * Exports every entry of args.getExportData(), keyed by model path with a list of experiment
	 * names, and returns the collected error messages; a failure for one model is recorded and the
	 * loop moves on. Throws LimitationException before touching any model when isExportAllowed is
	 * false, and takes no lock itself.
	 */
	private static List<String> exportModels(Arguments args, IProgressMonitor monitor) {

		if (!isExportAllowed()) {
			throw new LimitationException(DialogMessages.exportLimitationMessage);
		}

		// Falls back to the splash screen's monitor if one was set, otherwise to a
		// NullProgressMonitor, so later subTask and worked calls need no null checks.
		if (monitor == null) {
			if (MireMexSplashHandler.getProgressMonitor() != null) {
				monitor = MireMexSplashHandler.getProgressMonitor();
			} else {
				monitor = new NullProgressMonitor();
			}
		}

		List<OMModel> exportQueue = new ArrayList<>();
		List<String> errorMessages = new ArrayList<>();

		for (Map.Entry<String, List<String>> data : args.getExportData().entrySet()) {
			boolean shouldClose = false;
			Optional<OMModel> _model = null;
			String modelPath = data.getKey();

			// An already-open model is exported in place; only when this lookup misses is the
			// model opened and shouldClose set, so it is queued for closing afterwards.
			_model = findOpenModel(modelPath.toLowerCase());
			if (!_model.isPresent()) {
				_model = openModel(modelPath, monitor, errorMessages);
				shouldClose = true;
			}

			if (_model.isPresent()) {
				OMModel model = _model.get();
				if (shouldClose) {
					exportQueue.add(model);
				}

				List<OMModel> dependencyModels = loadDependencies(model, monitor, errorMessages);
				exportQueue.addAll(dependencyModels);

				// A model with neither experiments nor test experiments is reported and the queued
				// models closed before skipping to the next entry.
				if (model.getExperiments().isEmpty() && model.getTestExperiments().isEmpty()) {
					String errorMessage = String.format("No experiments in model %s", modelPath);
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
					errorMessages.add(errorMessage);
					closeModelsIfNeeded(shouldClose, exportQueue);
					continue;
				}

				// Each experiment adds two units of work, one before and one after its export
				// call.
				final int experimentWorkload = 2; // experiment export + model close

				List<String> experimentsToExport = data.getValue();
				List<IExperiment> experiments = selectExperiments(model, experimentsToExport);
				// An empty name list means all buildable experiments; otherwise any name that is
				// missing or belongs to an excluded experiment shrinks the selection and is
				// reported once per model, while the found experiments are still exported.
				if (!experimentsToExport.isEmpty() && experimentsToExport.size() != experiments.size()) {
					String errorMessage = String
							.format("Specified experiment(s) not found (or ignored) in the model: %s", modelPath);
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage, errorMessage);
					errorMessages.add(errorMessage);
				}

				// load models referenced by test experiments
				for (IExperiment ex : experiments) {
					if (ex instanceof OMTestExperiment) {
						OMTestExperiment testExp = (OMTestExperiment) ex;
						String rel = testExp.getModelRelativePath();
						if (rel == null) continue;
						// The relative path is resolved against the owning model's folder, e.g.
						// folder /work/Main with ../Sub/sub gives /work/Main/../Sub/sub, which
						// openModel canonicalizes if the file exists.
						Path dir = Paths.get(model.getModelFolder());
						_model = openModel(dir.resolve(rel).toString(), monitor, errorMessages);
						if (_model.isPresent()) {
							exportQueue.add(_model.get());
						}
					}
				}

				for (IExperiment ex : experiments) {
					monitor.subTask("Export model: " + model.getName() + " " + ex);
					monitor.worked(experimentWorkload - 1);
					// Output goes to the custom export folder when given, otherwise to the parent
					// of the model folder.
					Path folder = args.getCustomExportFolder().isPresent() ? Paths.get(args.getCustomExportFolder().get()) : Paths.get(model.getModelFolder()).getParent();
					// Any Throwable from the export is logged and recorded, so one failing
					// experiment doesn't stop the rest.
					try {
						// The target is folder, separator, then modelName_experimentName, e.g.
						// folder /out, model Bank, experiment Run gives /out/Bank_Run where the
						// separator is '/'.
						String exportPath = folder.toString() + File.separatorChar + model.getName() + "_" + ex.getName();
						ExportModelAction.exportModel(model, ExportType.APPLICATION, ex, ExportConstants.Defaults.EXPORT_OPTION, exportPath, Locale.getDefault(), false, null, false, false);
					} catch (Throwable t) {
						String errorMessage = String.format("Error in export model: %s experiment: %s", model.getName(),
								ex.getName());
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage, t);
						errorMessages.add(errorMessage);
					}
					monitor.worked(experimentWorkload - 1);
				}

				// Closes everything queued for this entry (the opened model, its dependencies and
				// test-experiment models) and empties the queue before the next entry.
				closeModelsIfNeeded(shouldClose, exportQueue);
			} else {
				String errorMessage = String.format("Can't open %s", modelPath);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
			}
		}
		monitor.subTask("Export finished");
		monitor.worked(1);
		return errorMessages;
	}

	/**
	 * Looks up the model's unresolved references by package name, recurses into each found model
	 * so transitive dependencies load too, then builds the collected models. The returned list
	 * holds every model opened on the way, for the caller to close.
	 */
	private static List<OMModel> loadDependencies(OMModel model, IProgressMonitor monitor, List<String> errorMessages) {
		List<OMModel> dependencyModels = new ArrayList<>();

		List<String> dependencies = getUnresolvedDependencies(model);
		if (!dependencies.isEmpty()) {
			List<OMModel> foundModels = findDependencyModels(model, model.getModelFolder(), dependencies, monitor,
					errorMessages);
			dependencyModels.addAll(foundModels);

			// A size mismatch means at least one dependency could not be located or opened; it is
			// reported, but the found models are still loaded and built.
			if (dependencies.size() != foundModels.size()) {
				String errorMessage = "For model "
						+ model.getName() + " there are unresolved references. Export for this model was canceled";
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
			}
			for (OMModel dependencyModel : foundModels) {
				dependencyModels.addAll(loadDependencies(dependencyModel, monitor, errorMessages));
			}

			// rethrowConsumer lets a checked exception from BuildJob.build escape the lambda.
			dependencyModels.forEach(ExceptionUtil.rethrowConsumer(m -> BuildJob.build(m, monitor)));
		}
		return dependencyModels;
	}

	/**
	 * A reference counts as unresolved when it has no element; its element name is then used as
	 * the package name to search for.
	 */
	private static List<String> getUnresolvedDependencies(OMModel model) {
		return model.getDependencies().stream().filter(reference -> (reference.getElement() == null))
				.map(IReference::getElementName).collect(Collectors.toList());
	}

	/**
	 * Closes all queued models without a confirmation dialog and clears the list so the next entry
	 * starts with an empty queue.
	 */
	private static void closeModelsIfNeeded(boolean shouldClose, List<OMModel> exportQueue) {
		if (!exportQueue.isEmpty()) {
			CloseAction.closeModelsWithoutDialog(exportQueue, true);
			exportQueue.clear();
		}
	}

	private static List<OMModel> findDependencyModels(OMModel m, String baseDir, List<String> dependencies,
			IProgressMonitor monitor, List<String> errorMessages) {
		List<OMModel> dependencyModels = new ArrayList<>();
		// Each dependency advances the monitor by one and yields at most one opened model; a file
		// that is found but fails to open is recorded by openModel.
		for (String dep : dependencies) {
			monitor.subTask("Search " + dep + " as dependency for " + m.getName());
			monitor.worked(1);
			Optional<Path> foundFile = findModelFileByPackage(baseDir, dep);
			if (foundFile.isPresent()) {
				ErrorHandlingUtils.log("Dependency " + dep + " for model " + m.getName() + " found at "
						+ foundFile.get().toString());
				Optional<OMModel> model = openModel(foundFile.get().toString(), monitor, errorMessages);
				if (model.isPresent()) {
					dependencyModels.add(model.get());
				}
			} else {
				String errorMessage = "Can't find model " + dep + " as dependency for " + m.getName();
				ErrorHandlingUtils.log(errorMessage);
				errorMessages.add(errorMessage);
			}
		}
		return dependencyModels;
	}

	/**
	 * Searches the base folder and then up to two ancestors, stopping at the first level with a
	 * unique match. For base /w/a/b the walks cover /w/a/b, then /w/a skipping the already visited
	 * b subtree, then /w. More than one match at a level is logged and treated as not found,
	 * without climbing further.
	 */
	private static Optional<Path> findModelFileByPackage(String baseDirectory, String requiredPackage) {
		String message = "In %s dir founded %d models with same packages. Searching was skiped";
		HashSet<Path> visited = new HashSet<>();
		Path baseDir = Paths.get(baseDirectory);

		for (int i = 0; i < 3; i++) {
			List<Path> models = findModelFilesByPackage(baseDir, requiredPackage, visited);
			if (models.size() == 1) {
				return Optional.of(models.get(0));
			} else if (models.size() > 1) {
				ErrorHandlingUtils.log(String.format(message, baseDir.toString(), models.size()));
				return Optional.empty();
			}

			// Stops early when there is no parent or the parent doesn't exist.
			baseDir = baseDir.getParent();
			if (baseDir == null || !baseDir.toFile().exists()) {
				return Optional.empty();
			}
		}
		return Optional.empty();
	}

	private static List<Path> findModelFilesByPackage(Path baseDirectory, String requiredPackage,
			Set<Path> visitedDirs) {
		List<Path> files = new ArrayList<>();
		FileVisitor<Path> fileVisitor = new SimpleFileVisitor<Path>() {

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				return handleDirectory(dir, attrs);
			}


			// Hidden directories and any directory already walked at a lower search level are
			// skipped with their contents, so each upward step doesn't rescan the previous tree.
			private FileVisitResult handleDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				if (!Files.isDirectory(dir, NOFOLLOW_LINKS)) {
					return CONTINUE;
				}
				if (Files.isHidden(dir)) {
					return SKIP_SUBTREE;
				}
				if (!visitedDirs.add(dir)) {
					return SKIP_SUBTREE;
				}
				return CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				return checkFile(file);
			}

			// Hidden files are ignored; a file matches only if its name passes isModelAlpFile and
			// its parsed package name equals the required one.
			private FileVisitResult checkFile(Path file) throws IOException {
				if (Files.isHidden(file)) {
					return CONTINUE;
				}
				if (ExternalAlpUtils.isModelAlpFile(file.toFile().getName())
						&& readJavaPackageName(file.toFile()).equals(requiredPackage)) {
					files.add(file);
				}
				return CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {
				return handleFailure(file, e);
			}

			// Access-denied entries are skipped; any other failure is rethrown by the default
			// visitor, which ends the walk, and the catch below logs it and returns the files
			// found so far.
			private FileVisitResult handleFailure(Path file, IOException e) throws IOException {
				if (e instanceof AccessDeniedException) {
					return CONTINUE;
				}
				return super.visitFileFailed(file, e);
			}

		};
		try {
			ErrorHandlingUtils.log("Searching for package " + requiredPackage + " in: " + baseDirectory.toString());
			Files.walkFileTree(baseDirectory, fileVisitor);
		} catch (IOException e) {
			ErrorHandlingUtils.log(e);
		}
		return files;
	}

	/**
	 * Canonicalizes the path when the file exists, asks OpenModelAction to open it, and looks it
	 * up by that same path afterwards. Every failure adds a message and returns an empty Optional;
	 * the monitor advances one unit before opening and one after a successful open.
	 */
	private static Optional<OMModel> openModel(String modelPath, IProgressMonitor monitor, List<String> errorMessages) {
		try {
			File file = new File(modelPath);
			if (file.exists()) {
				modelPath = file.getCanonicalPath();
			}
		} catch (IOException e) {
			String errorMessage = "Opening model: can't convert model path to canonical path";
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage, e);
			errorMessages.add(errorMessage + ": " + modelPath);
			return Optional.empty();
		}

		monitor.subTask("Load model: " + modelPath);
		monitor.worked(1);
		try {
			Set<String> modelPaths = new HashSet<>();
			modelPaths.add(modelPath);
			// Anything other than the shared OK_STATUS instance, compared by reference, counts as
			// failure.
			if (OpenModelAction.openProjects(modelPaths, true, false, false, true) != Status.OK_STATUS) {
				String errorMessage = String.format("Can't open %s", modelPath);
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errorMessage);
				errorMessages.add(errorMessage);
				return Optional.empty();
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			errorMessages.add(e.getMessage());
			return Optional.empty();
		}

		monitor.worked(1);
		// Can still be empty if the opened model's file name differs from the path string used
		// here.
		return findOpenModel(modelPath);
	}

	/**
	 * Keeps only experiments not excluded from build. An empty selection returns all of them;
	 * otherwise the result follows the requested order, drops unknown names and repeats an
	 * experiment whose name is requested twice.
	 */
	private static List<IExperiment> selectExperiments(OMModel model, List<String> selectedExperiments) {
		List<IExperiment> experiments = model.getAllExperiments().stream()
				.filter(experiment -> !((OMAbstractModelElement) experiment).isExcludeFromBuild())
				.collect(Collectors.toList());

		if (selectedExperiments.isEmpty()) {
			return experiments;
		}

		// Collectors.toMap throws IllegalStateException if two buildable experiments share a name.
		Map<String, IExperiment> experimentNames = experiments.stream()
				.collect(Collectors.toMap(IExperiment::getName, e -> e));

		return selectedExperiments.stream().map(experimentNames::get).filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Adapts exportModels to IRunnableWithProgress for the workbench progress service; the result
	 * is read back through getErrorMessages after run returns.
	 */
	public static class SilentExportJob implements IRunnableWithProgress {
		private Arguments arguments;
		private List<String> errorMessages;

		public SilentExportJob(Arguments arguments) {
			this.arguments = arguments;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			// With no monitor nothing is exported and errorMessages stays null.
			if (monitor == null) return;

			monitor.subTask("Console export are working");
			try {
				// A LimitationException is wrapped to fit the checked exception run declares;
				// other runtime exceptions pass through unchanged.
				errorMessages = exportModels(arguments, monitor);
			} catch (LimitationException e) {
				throw new InvocationTargetException(e);
			}
			monitor.done();
		}

		public List<String> getErrorMessages() {
			return errorMessages;
		}
	}

	/**
	 * Succeeds only when no export is running, setting the flag atomically; a refused attempt is
	 * logged.
	 */
	private static boolean acquireExportLock() {
		boolean res = exportRunning.compareAndSet(false, true);
		if (!res) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Just one export thread allowed");
		}
		return res;
	}

	private static boolean releaseExportLock() {
		boolean res = exportRunning.compareAndSet(true, false);
		if (!res) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Export wasn't started");
		}
		return res;
	}

	// checks the license modification flags and edition
	private static boolean isExportAllowed() {
		// Both conditions must hold, otherwise exportModels throws LimitationException.
		return (LicenseManager.loadModification() & 4L) == 4L && LicenseManager.getEdition() == 74;
	}

	/**
	 * Reads the JavaPackageName text under the root's Model child; any parse or lookup failure,
	 * including a missing Model element, is swallowed, logged, and an empty string is returned.
	 */
	private static String readJavaPackageName(File file) {
		try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
			Document document = getXmlBuilder().build(stream);
			String packageName = document.getRootElement().getChild("Model").getChildText("JavaPackageName");
			if (packageName != null) {
				return packageName;
			}
		} catch (Throwable ignored) {
		}
		ErrorHandlingUtils.log("Can't parse package name from " + file.toString());
		return "";
	}

	private static SAXBuilder getXmlBuilder() {
		if (xmlBuilder == null) {
			xmlBuilder = XMLParserFactory.newParser();
		}
		return xmlBuilder;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
		// return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
