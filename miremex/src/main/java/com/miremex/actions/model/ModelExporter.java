/*
 * Builds a runnable copy of a model in an export folder. `export` runs an `ExportJob` through
 * `runWithProgress`, and the job calls `doExport`. `doExport` creates the export and lib folders
 * and gathers source-to-destination file pairs from many collectors: licenses, a model jar built
 * in a temp folder, dependent libraries and model jars, module class path entries, GIS cache,
 * library-pack jars, database files, resources, the Omniverse connector, a readme and run scripts.
 * It then copies every pair, checking the progress monitor for cancellation between steps. The
 * static fields are shared by all instances: `doExport` sets `exportDirectory`, which `export`
 * reads afterwards, and `setRunnableContext` decides how dialog-mode runs are executed.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.modelexport.IRunBatGenerator;
import com.miremex.codegen.modelexport.RunBatGenerator;
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.engine.gis.MireMexMapDB;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.internal.util.FileUtils2;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.OMClassPathEntry;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceGroupType;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;
import org.osgi.framework.Bundle;

public class ModelExporter {
    /**
     * Plugin bundle whose "licenses" folder `listLicenseFiles` reads; if the bundle is not
     * installed, license collection throws `IllegalStateException` and the export fails.
     */
    private static final String engineBundleName = "com.miremex.engine.sa";
    private final OMModel model;
    private final IExperiment experiment;
    private final ExportType exportType;
    private final ExportConstants.TargetPlatform buildMode;
    private final String exportFolder;
    private final Locale locale;
    private final boolean openFolderAfterExport;
    /**
     * Static, so it holds the folder of the most recent `doExport` in any instance; `export` reads
     * it after the job to open the folder.
     */
    private static File exportDirectory;
    /**
     * Stays null until `setRunnableContext` is called; while null, dialog-mode runs fall back to
     * the workbench progress service.
     */
    private static IRunnableContext runnableContext;

    public ModelExporter(OMModel model,
                         ExportType exportType,
                         IExperiment experiment,
                         ExportConstants.TargetPlatform buildMode,
                         String exportFolder,
                         Locale locale,
                         boolean openFolderAfterExport) {
        this.model = model;
        this.exportType = exportType;
        this.experiment = experiment;
        this.buildMode = buildMode;
        this.exportFolder = exportFolder;
        this.locale = locale;
        this.openFolderAfterExport = openFolderAfterExport;
    }

    /**
     * Exports the model into the export folder. When {@code showDialog} is set,
     * progress, errors and the result are shown in the UI; without it an error is thrown to the caller.
     */
    @SneakyThrows
    public void export(boolean showDialog) throws InterruptedException {
        // The shell is looked up before the job starts and only in dialog mode, so `reportResult`
        // never receives a null shell; in silent mode it stays null and is never used.
        Shell shell = null;
        if (showDialog)
            shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        ExportJob exportJob = new ExportJob(showDialog);
        try {
            // In silent mode the job runs synchronously on the caller's thread; in dialog mode it
            // runs forked through the runnable context or the busy cursor.
            runWithProgress(exportJob, showDialog);

        } catch (InterruptedException e) {
            // Cancellation reaches here as `InterruptedException`, leaving the method before any
            // result dialog or folder opening.
            throw e;
        } catch (Throwable e2) {
            // Walks to the innermost cause so the dialog shows the root error, not the
            // InvocationTargetException wrapper. Without a dialog that error is thrown on.
            Throwable e = e2;
            // For a chain `InvocationTargetException` → `ExportException` → `IOException`, the
            // loop stops at the `IOException`, so the dialog or the caller sees that error rather
            // than the wrappers.
            while (e.getCause() != null) {
                e = e.getCause();
            }
            if (showDialog)
                ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.exportErrorTitle, e);
            else
                throw e;
        }

        // After an error shown in a dialog, execution continues here; `ExportJob` has set `result`
        // to false before throwing, so `reportResult` puts the failure message on the status line.
        boolean result = exportJob.getResult();

        if (showDialog)
            reportResult(result, shell);

        // The folder opens only after a successful run, in both silent and dialog mode; a failure
        // to resolve the path is only logged.
        if (openFolderAfterExport && result) {
            try {
                FileUtils2.openFolder(exportDirectory.getCanonicalPath());
            } catch (IOException e1) {
                Logger.log(e1);
            }
        }
    }

    /**
     * Adapts `doExport` to `IRunnableWithProgress`. It records success in `result` and converts
     * failures into the two exceptions a runnable context expects: `InterruptedException` for
     * cancellation and `InvocationTargetException` for everything else.
     */
    public class ExportJob implements IRunnableWithProgress {
        boolean result;
        boolean showDialog;

        public ExportJob(boolean showDialog) {
            super();
            this.showDialog = showDialog;
        }

        @Override
        @SneakyThrows
        public void run(IProgressMonitor monitor) {
            try {

                // Ticks: `doExport` reports 20 after creating the folders, 20 after collecting,
                // and 5 per copied pair, then 10 more are added here; with 30 pairs that is
                // 20+20+150+10 = 200 of the 1000.
                monitor.beginTask(ErrorMessages2.exportingModelTask, 1000);
                doExport(monitor);
                // Catches a cancel that arrives after the last `checkProgress` call inside
                // `doExport`.
                if (monitor.isCanceled()) {
                    result = false;
                    throw new InterruptedException();
                }
                monitor.worked(10);
                result = true;
            } catch (InterruptedException e) {
                result = false;
                throw e;
            } catch (OperationCanceledException e) {
                Status status = new Status(IStatus.CANCEL, "com.miremex.ui", "Operation was cancelled");
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), status);
                if (showDialog) {
                    Display.getDefault().syncExec(() -> {
                        try {
                            MessageDialog.openInformation(null, DialogMessages.informationTitle, status.getMessage());
                        } catch (Exception ex) {
                            Logger.log(ex, "Error during opening message dialog");
                        }
                    });
                }
                result = false;
                throw new InterruptedException();
            } catch (Throwable e) {
                result = false;
                throw new InvocationTargetException(e);
            } finally {

                // In `finally`, so the monitor is closed on success, cancellation and error alike.
                monitor.done();
            }
        }

        public boolean getResult() {
            return result;
        }

    }

    /**
     * On failure, puts an error icon and message on the status line. On success, shows the
     * notification dialog unless the export type still has further actions pending.
     */
    private void reportResult(boolean result, Shell shell) {
        if (!result) {
            ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
            IStatusLineManager manager = MireMexApplication.getStatusLineManager();

            manager.setErrorMessage(JFaceResources.getResources().createImage(imageManager.findImage("icons/status16/Error_misc.gif")),
                    ErrorMessages2.exportFailedStatus);

        } else {
            if (!exportType.isPendingFurtherActions())
                displaySuccessfulExportNotification(model, exportFolder, shell);
        }
    }

    /**
     * Clears any earlier error on the status line, sets the success message, and opens a dialog
     * whose text is formatted from the model name and export folder.
     */
    public static void displaySuccessfulExportNotification(
            OMModel model,
            String exportFolder,
            Shell shell
    ) {
        IStatusLineManager manager = MireMexApplication.getStatusLineManager();
        manager.setErrorMessage(null);
        manager.setMessage(ErrorMessages2.exportSucceededStatus);

        String message = String.format(ErrorMessages2.exportSucceededMessageFormat, model.getName(), exportFolder);
        MessageDialog.openInformation(
                shell,
                ErrorMessages2.exportSucceededTitle, message);
    }

    @SneakyThrows
    public static void build(OMModel omModel, ExportType exportType, boolean showDialog) {
        List<OMModel> list = Arrays.asList(omModel);
        Display display = Display.getCurrent();
        BuildJob job = new BuildJob(list, display, showDialog, false);
        runWithProgress(job, showDialog);
    }

    /**
     * Convenience overload that always runs in dialog mode.
     */
    public static void build(OMModel omModel, ExportType exportType) {
        build(omModel, exportType, true);
    }


    @SneakyThrows
    private void doExport(IProgressMonitor monitor) {

        // `modelFolder` is the model's own folder; collectors use it as the base for relative
        // paths, and those paths are rebuilt under `exportDir`.
        final File modelFolder = new File(model.getModelFolder());
        final File exportDir = new File(exportFolder);
        final String libFolder = libFolderPath(exportFolder);
        final File libDir = new File(libFolder);
        // Remembered before any folder is created, so the failure cleanup below can tell a folder
        // this run made from one the user already had.
        final boolean exportDirExisted = exportDir.exists();
        // Set before the folders are created so `export` can open the folder later; it is set even
        // if creation then fails.
        exportDirectory = exportDir;
        try {
            // A false return from `mkdirs` is turned into an `ExportException`; the catch below
            // logs it and rethrows it wrapped with the same message.
            if (!exportDir.exists() && !exportDir.mkdirs()) {
                throw new ExportException(ErrorMessages2.cannotCreateExportFolder);
            }
            if (!libDir.exists() && !libDir.mkdirs()) {
                throw new ExportException(ErrorMessages2.cannotCreateExportFolder);
            }
        } catch (Exception e) {
            Logger.log(e);
            throw new ExportException(ErrorMessages2.cannotCreateExportFolder, e);
        }

        // Progress increments reported to the job's 1000-tick monitor; each call also checks for
        // cancellation.
        final int LARGE_STEP = 20;
        final int SMALL_STEP = 5;
        checkProgress(monitor, LARGE_STEP);

        // Scratch area for generated files: the model jar, dependent model jars under its lib
        // subfolder, the readme and the database readme. The `finally` block removes it after
        // every outcome.
        final File tempDir = FileUtils.createTempDirectory();
        final String libFolderTemp = libFolderPath(tempDir.getCanonicalPath());

        // A set, so identical source and destination pairs from different collectors are copied
        // once. Iteration order is unspecified, so when two pairs share a destination, which copy
        // lands last is not fixed.
        final Set<Pair<File, File>> filePairs = new HashSet<>();

        try {
            filePairs.addAll(collectLicenseFiles(exportDir, libFolder, libDir));

            // Building the model jar happens here, during collection, so a compile or jar error
            // fails the export before any copying starts.
            filePairs.add(modelJarPair(exportDir, tempDir));
            filePairs.addAll(collectDependentLibraryFiles(model, libDir));
            filePairs.addAll(collectDependentModelJars(model, libFolderTemp, libDir));
            filePairs.addAll(collectModuleFiles(model, libDir, exportDir));

            filePairs.addAll(collectGISCacheFiles(modelFolder, exportDir));
            filePairs.addAll(collectJarFiles(exportDir));
            filePairs.addAll(collectDatabaseFiles(modelFolder, exportDir, tempDir));
            filePairs.addAll(collectResourceFiles(model.getResources(), modelFolder, exportDir));
            filePairs.addAll(collectOmniverseFiles(exportDir));
            // For a test experiment with a resolved simulation reference, the referenced model's
            // resources are exported too, relative to that model's folder.
            if (experiment instanceof OMTestExperiment) {
                OMClassReference simulationReference = ((OMTestExperiment) experiment).getSimulationReference();
                if (simulationReference != null && simulationReference.isResolved()) {
                    OMModel simModel = simulationReference.getPackageElement().getModel();
                    filePairs.addAll(collectResourceFiles(simModel.getResources(), new File(simModel.getModelFolder()), exportDir));
                }
            }

            // Collected last because it writes the readme and run scripts to disk.
            filePairs.addAll(collectExportFiles(exportDir, tempDir));

            checkProgress(monitor, LARGE_STEP);
            for (Pair<File, File> p : filePairs) {
                try {
                    File src = p.getValue0();
                    // A missing source is only logged and skipped; the export continues.
                    if (src.exists()) {
                        if (src.isDirectory()) {
                            // Note the argument order: destination first, then source.
                            FileUtils.copyFolderToFolder(p.getValue1(), src);
                        } else {
                            // Creates the parent folder, because `Files.copy` fails if the
                            // destination's folder does not exist; the boolean result is not
                            // checked.
                            p.getValue1().getParentFile().mkdirs();
                            // With `NOFOLLOW_LINKS` a symbolic link is copied as a link rather
                            // than as its target.
                            Files.copy(src.toPath(), p.getValue1().toPath(),
                                    StandardCopyOption.REPLACE_EXISTING,
                                    LinkOption.NOFOLLOW_LINKS);

                        }
                    } else {
                        Logger.error("File not found when exporting the model: %s", src);
                    }

                } catch (IOException e) {
                    // The dialog is shown per failed file, then the exception propagates to the
                    // outer catch.
                    ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(),
                            ErrorMessages2.copyFileError, e);
                    throw e;
                }
                // Progress is reported per pair, so a cancel takes effect between two file copies.
                checkProgress(monitor, SMALL_STEP);
            }
        } catch (Exception e) {
            // Any failure, cancellation included, deletes the export folder only when this export
            // created it. An existing folder is kept.
            if (!exportDirExisted && exportDir.exists()) {
                CommonFileUtils.deleteDirectory(exportDir);
            }
            throw e;
        } finally {
            CommonFileUtils.deleteDirectory(tempDir);
        }
    }

    @SneakyThrows
    private List<Pair<File, File>> collectExportFiles(File exportDir, File tempDir) {
        List<Pair<File, File>> files = new ArrayList<>();
        // The readme is produced only for `APPLICATION` exports; it is written to the temp folder
        // and copied to the export root under the same name.
        if (exportType == ExportType.APPLICATION) {
            File file = new File(writeReadme(tempDir));
            File exported = new File(exportDir, file.getName());
            files.add(Pair.with(file, exported));
        }

        if (exportType == ExportType.APPLICATION || exportType == ExportType.REINFORCEMENT_LEARNING) {
            // Scripts are written straight into exportDir, so each pair's source and destination
            // are the same file, and Files.copy returns without copying. If a later step fails,
            // the folder deletion removes them when this export created the folder.
            List<File> runScripts = generateRunScripts(exportType, exportDir, model, experiment).stream().map(File::new).collect(Collectors.toList());
            files.addAll(mapToFolder(runScripts, exportDir.getCanonicalPath()));
        }
        // The Chromium pack is added only for `APPLICATION` exports that do not use a
        // `CustomExperiment`, and only when a pack path is configured.
        if (exportType == ExportType.APPLICATION && isNonCustomExperiment(experiment)) {
            String chromiumPackPath = ExportConstants.getChromiumPackPath().orElse(null);
            if (chromiumPackPath != null) {
                files.addAll(collectChromiumPackFiles(exportDir, chromiumPackPath));
            }
        }
        return files;
    }

    private static boolean isNonCustomExperiment(IExperiment experiment) {
        return !(experiment instanceof CustomExperiment);
    }

    /**
     * Places every file of the pack under `exportDir`, keeping the pack folder itself as the first
     * path segment. If that folder's name differs from the expected pack folder name, the segment
     * is renamed in each destination. Example: pack at `/a/packX` with expected name `N` maps
     * `/a/packX/bin/f` to `exportDir/packX/bin/f`, then to `exportDir/N/bin/f`.
     */
    private List<Pair<File, File>> collectChromiumPackFiles(File exportDir, String chromiumPackPath) {
        List<File> modelJarPath = FileUtils.getAllFilesInDirectory(chromiumPackPath).stream()
                .map(Path::toFile)
                .collect(Collectors.toList());

        List<Pair<File, File>> files = relocateFiles(modelJarPath, new File(chromiumPackPath).getParentFile(), exportDir);
        if (chromiumPackPath.endsWith(SharedUtils.getChromiumPackFolderName())) {
            return files;
        }
        // The original folder name is the last path segment of the pack path.
        String originalFolderName = chromiumPackPath.substring(chromiumPackPath.lastIndexOf(File.separator) + 1);
        List<Pair<File, File>> result = new ArrayList<>();
        for (Pair<File, File> filePair : files) {
            // `String.replace` changes every occurrence of the segment framed by separators in the
            // absolute destination path, not just the first.
            Path path = Paths.get(filePair.getValue1().getAbsolutePath().replace(File.separator + originalFolderName + File.separator,
                    File.separator + SharedUtils.getChromiumPackFolderName() + File.separator));
            result.add(Pair.with(filePair.getValue0(), path.toFile()));
        }
        return result;
    }

    @SneakyThrows
    private Pair<File, File> modelJarPair(File exportDir, File tempDir) {
        // With no experiment the name passed on is the empty string; otherwise it is the
        // package-qualified experiment name, e.g. `pkg.Main`.
        String packageName = model.getJavaPackageName();
        String fullExperimentName = experiment != null ? packageName + "." + experiment.getName() : "";

        // The jar is written to `tempDir/model.jar` and copied to the root of the export folder
        // under the same name.
        String modelJarPathTemp = buildModelJar(model, tempDir.getCanonicalPath(), "model", locale, fullExperimentName, exportType, false);
        File modelJarSrc = new File(modelJarPathTemp);
        File modelJarDst = new File(exportDir, modelJarSrc.getName());
        return Pair.with(modelJarSrc, modelJarDst);
    }

    /**
     * Returns no pairs for `CLOUD` exports, when the model has no Omniverse connector, when the
     * connector runs in `PLUGIN` mode, or when no connector path is set. Otherwise it returns one
     * directory pair: the connector path's parent folder, copied whole into `exportDir` under its
     * own name.
     */
    private Set<Pair<File, File>> collectOmniverseFiles(File exportDir) {
        if (exportType == ExportType.CLOUD)
            return Collections.emptySet();
        OMOmniverseConnector omOmniverseConnector = ModelUtilities.getModelOmniverseConnector(model);
        if (omOmniverseConnector == null || omOmniverseConnector.getConnectionMode() == OmniverseConnectionMode.PLUGIN)
            return Collections.emptySet();
        String connectorPath = OmniverseHelper.getConnectorPath();
        if (connectorPath == null || connectorPath.isBlank())
            return Collections.emptySet();
        Path connectorSrc = Path.of(connectorPath).getParent();
        return Set.of(Pair.with(
                connectorSrc.toFile(),
                new File(exportDir, connectorSrc.getFileName().toString())));
    }

    /**
     * Collect EUA files for Application and RL
     */
    private Set<Pair<File, File>> collectLicenseFiles(File exportDir, String libFolder, File libDir) {
        // License files are exported only for `APPLICATION` and `REINFORCEMENT_LEARNING`.
        if (exportType != ExportType.APPLICATION && exportType != ExportType.REINFORCEMENT_LEARNING) {
            return Collections.emptySet();
        }
        Set<Pair<File, File>> result = new HashSet<>();
        // Every top-level file of the engine bundle's licenses folder goes into lib. The end user
        // agreement `.txt` is also copied to the export root as `license.txt`, and the `.pdf` is
        // copied there under its own name.
        List<File> files = listLicenseFiles(libFolder, model);
        result.addAll(mapToFolder(files, libFolder));
        result.addAll(files.stream()
                .filter(f -> f.getName().equals("MireMex Model End User Agreement.txt"))
                .map(f -> Pair.with(f, new File(exportDir, "license.txt")))
                .collect(Collectors.toList()));
        result.addAll(files.stream()
                .filter(f -> f.getName().equals("MireMex Model End User Agreement.pdf"))
                .map(f -> Pair.with(f, new File(exportDir, f.getName())))
                .collect(Collectors.toList()));
        return result;
    }

    /**
     * Reports ticks first, then converts a user cancel into `OperationCanceledException`, which
     * `ExportJob.run` handles.
     */
    private void checkProgress(IProgressMonitor monitor, int numberOfTicks) {
        monitor.worked(numberOfTicks);
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    @SneakyThrows
    private List<Pair<File, File>> collectGISCacheFiles(File modelFolder, File exportDir) {
        List<Pair<File, File>> filePairs = new ArrayList<>();
        // Runs only for models with GIS elements and an existing `cache` folder. `Files.list` is
        // not recursive, so only files directly inside `cache` are considered.
        if (ModelUtilities.containsGISElement(model)) {
            Path cacheDir = modelFolder.toPath().resolve("cache");
            if (Files.exists(cacheDir)) {
                EnumSet<MireMexMapDB.DBFile> set = EnumSet.allOf(MireMexMapDB.DBFile.class);
                // Cloud exports leave out the `TILES` cache file.
                if (exportType == ExportType.CLOUD) {
                    set.remove(MireMexMapDB.DBFile.TILES);
                }
                Set<String> dbFileCacheNames = set.stream()
                        .map(MireMexMapDB.DBFile::getCacheFileName)
                        .collect(Collectors.toSet());

                try (Stream<Path> walk = Files.list(cacheDir)) {
                    // A file matches when its name without the extension equals one of the
                    // selected cache names; relocation keeps the `cache/...` path under
                    // `exportDir`.
                    List<File> result = walk.filter(p -> dbFileCacheNames.contains(StringUtilities.tryRemoveExtension(p.getFileName().toString())))
                            .map(Path::toFile)
                            .collect(Collectors.toList());
                    filePairs.addAll(relocateFiles(result, modelFolder, exportDir));
                }
            }
        }
        return filePairs;
    }

    @SneakyThrows
    private List<Pair<File, File>> collectDatabaseFiles(File modelFolder, File exportDir, File tmpDir) {
        List<Pair<File, File>> filePairs = new ArrayList<>();
        // Runs only for models that contain the built-in database. A readme is written to the temp
        // folder with a connection URL built from the export folder's path, so it points at the
        // exported copy.
        if (ModelUtilitiesEx.containsMireMexDatabase(model)) {
            File file = new File(tmpDir, "database_readme.txt");
            String readme = String.format("How to open database in external tools:%n%n"
                            + "1. Close the model if it is running%n"
                            + "2. Open one of software tools supporting connection to HSQLDB database, for example:%n"
                            + "   - Execute Query: http://executequery.org%n"
                            + "   - SQL Workbench/J: http://www.sql-workbench.net%n"
                            + "3. Ensure the tool has hsqldb.jar driver installed (if no, use this one: %s)%n"
                            + "4. Connect to the database using the following url:%n%n"
                            + "%s%n%n"
                            + "5. After finished, disconnect the tool and run the model if needed.%n",
                    LibPackRegistry.getHsqlJarSubpath(),
                    MireMexDatabaseServer.getFileModeConnectionURL(exportDir.getCanonicalPath()));
            FileUtils.writeTextFile(file, readme);
            filePairs.add(Pair.with(file, new File(exportDir, "database_readme.txt")));

            // Every file under the model's `database` folder is copied, keeping its path relative
            // to the model folder, e.g. `exportDir/database/...`.
            String dbFolder = new File(model.getModelFolder(), "database").getCanonicalPath();
            List<File> result = FileUtils.getAllFilesInDirectory(dbFolder).stream()
                    .map(Path::toFile)
                    .collect(Collectors.toList());
            filePairs.addAll(relocateFiles(result, modelFolder, exportDir));
        }
        return filePairs;
    }

    private List<Pair<File, File>> collectJarFiles(File exportDir) {
        // The registry chooses the jars for this model and export type; each destination is
        // `exportDir` plus the registry's exported path for that jar.
        Collection<IPath> jars = LibPackRegistry.getInstance().getJars(model, exportType, true);
        return jars.stream().map(p -> {
            File dst = new File(exportDir, LibPackRegistry.getExportedJarPath(p));
            return Pair.with(p.toFile(), dst);

        }).collect(Collectors.toList());
    }

    /**
     * Flattens: only the file name is kept, so two sources with the same name map to the same
     * destination.
     */
    private static List<Pair<File, File>> mapToFolder(List<File> files, String tmpFolder) {
        return files.stream()
                .map(f -> Pair.with(f, new File(tmpFolder, f.getName())))
                .collect(Collectors.toList());
    }

    /**
     * A resource is exported as a file only if it is an existing, used, non-directory resource. An
     * image-pattern name also needs at least one relation, and any other name ending in `.jar` is
     * excluded.
     */
    public static boolean isResourceExportedAsFile(OMResource res) {
        if (res.isDirectory() || res.isUnused() || !res.isExists()) {
            return false;
        }
        String name = res.getName();
        if (ResourceGroupType.IMAGE.getPattern().matcher(name).find()) {
            if (res.getRelations().isEmpty()) return false;
        } else if (name.endsWith(".jar")) {
            return false; // java library
        }
        return true;
    }

    /**
     * Applies `isResourceExportedAsFile`, then the same checks again, and additionally drops
     * `.dxf` files regardless of case (the `.jar` test stays case-sensitive). For each `.shp` file
     * the matching SVG file name is added as well; if that file does not exist, it is only logged
     * at copy time.
     */
    private static List<Pair<File, File>> collectResourceFiles(List<OMResource> resources, File modelFolder, File exportDir) {
        List<File> list = resources.stream()
                .filter(ModelExporter::isResourceExportedAsFile)
                .filter(r -> !r.isDirectory())
                .filter(OMResource::isExists)
                .filter(r -> !r.isUnused())
                .filter(r -> {
                    String name = r.getName();
                    if (ResourceGroupType.IMAGE.getPattern().matcher(name).find()) {
                        if (r.getRelations().isEmpty()) return false;
                    } else {
                        if (StringUtilities.endsWithIgnoreCase(name, ".dxf")) return false;
                        if (name.endsWith(".jar")) return false; // java library
                    }
                    return true;
                })
                .map(r -> r.getAbsolutePath().toFile())
                .collect(Collectors.toList());
        // Collects the derived SVG files into a separate list before `addAll`, so the list is not
        // modified while it is being streamed.
        list.addAll(list.stream()
                .filter(f -> StringUtilities.endsWithIgnoreCase(f.getName(), ".shp"))
                .map(f -> new File(modelFolder, BasicGISUtils.shapeFileNameToSVGFileName(FileUtils.getRelativePath(modelFolder, f))))
                .collect(Collectors.toList()));
        return relocateFiles(list, modelFolder, exportDir);
    }

    /**
     * Keeps each file's path relative to the old base. Example: old base `/m`, file
     * `/m/data/a.csv`, new base `/e` gives `/e/data/a.csv`.
     */
    private static List<Pair<File, File>> relocateFiles(List<File> files, File oldBase, File newBase) {
        return files.stream()
                .map(src -> {
                    String relativePath = FileUtils.getRelativePath(oldBase, src);
                    Path dst = Paths.get(newBase.toString(), relativePath);
                    return Pair.with(src, dst.toFile());
                })
                .collect(Collectors.toList());
    }

    /**
     * Example: `/e` and `/e/` both give `/e/lib`.
     */
    private static String libFolderPath(String parent) {
        if (parent.endsWith(File.separator)) {
            return parent + "lib";
        } else {
            return parent + File.separator + "lib";
        }
    }

    @SneakyThrows
    private static List<File> listLicenseFiles(String folder, OMModel model) {
        // Resolves the bundle's `licenses` entry to a file-system path and returns only its
        // top-level regular files.
        Bundle bundle = Platform.getBundle(engineBundleName);
        if (bundle == null) {
            throw new IllegalStateException("Plugin " + engineBundleName + " is not found");
        }
        org.eclipse.core.runtime.Path p = new org.eclipse.core.runtime.Path("licenses");
        URL url = FileLocator.find(bundle, p, null);
        String path = FileLocator.resolve(url).getPath();
        File foder = new File(path);
        return Stream.of(foder.listFiles()).filter(File::isFile).collect(Collectors.toList());
    }

    private List<String> generateRunScripts(ExportType exportType, File folder, OMModel model, IExperiment experiment) {
        List<String> runScripts = new ArrayList<>();
        IRunBatGenerator.FileType windowsType = IRunBatGenerator.FileType.WINDOWS_BAT;
        // The Windows script uses the configured build mode only when it is `WINDOWS_ALTERNATIVE`
        // or `WINDOWS_CUSTOM`; any other mode, including Linux or Mac, falls back to plain
        // `WINDOWS`.
        ExportConstants.TargetPlatform windowsPlatform = this.buildMode == ExportConstants.TargetPlatform.WINDOWS_ALTERNATIVE || this.buildMode == ExportConstants.TargetPlatform.WINDOWS_CUSTOM ? this.buildMode : ExportConstants.TargetPlatform.WINDOWS;
        // All three scripts are written on every call, whatever the build mode; the paths are
        // returned in the order Windows, Linux, Mac.
        String windowsScriptPath = runScriptPath(folder, model, windowsType);
        writeRunScript(exportType, experiment, windowsType, windowsPlatform, windowsScriptPath);
        runScripts.add(windowsScriptPath);
        IRunBatGenerator.FileType linuxType = IRunBatGenerator.FileType.LINUX_SH;
        String linuxScriptPath = runScriptPath(folder, model, linuxType);
        writeRunScript(exportType, experiment, linuxType, ExportConstants.TargetPlatform.LINUX, linuxScriptPath);
        runScripts.add(linuxScriptPath);
        IRunBatGenerator.FileType macType = IRunBatGenerator.FileType.MAC_SH;
        String macScriptPath = runScriptPath(folder, model, macType);
        writeRunScript(exportType, experiment, macType, ExportConstants.TargetPlatform.MAC, macScriptPath);
        runScripts.add(macScriptPath);
        return runScripts;
    }

    private String runScriptPath(File folder, OMModel model, IRunBatGenerator.FileType fileType) {
        // The enum name is lowercased and cut at the first underscore. Example: `WINDOWS_BAT` for
        // model "Demo" gives `folder/Demo_windows` plus the type's dot extension.
        String name = String.valueOf(fileType).toLowerCase();
        int idx = name.indexOf('_');
        if (idx != -1) {
            name = name.substring(0, idx);
        }

        return folder.getAbsoluteFile().getAbsolutePath() +
                File.separatorChar +
                model.getName() +
                "_" +
                name +
                fileType.getDotExtension();
    }

    @SneakyThrows
    private void writeRunScript(ExportType exportType, IExperiment experiment,
                                IRunBatGenerator.FileType fileType, ExportConstants.TargetPlatform buildMode, String path) {
        // The generated text is written with the file type's charset. On an `IOException` an error
        // dialog is shown and the exception is rethrown, which aborts the export.
        RunBatGenerator runBatGenerator = new RunBatGenerator();
        String generated = runBatGenerator.generate(exportType, fileType, buildMode, experiment);
        final File file;
        try {
            file = new File(path);
            try (BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), fileType.getCharset())
            );) {
                out.write(generated);
            }
        } catch (IOException e) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.writeRunScriptError, e);
            throw e;
        }

        //fix executable mod for non Windows bat files
        if (fileType == IRunBatGenerator.FileType.LINUX_SH || fileType == IRunBatGenerator.FileType.MAC_SH) {
            //file executable for Linux and Mac
            try {
                // A failure to set the flag is only logged; the script stays in the export.
                file.setExecutable(true);
            } catch (Throwable e) {
                Logger.log(e, "Error setting executable flag");
            }
        }
    }

    @SneakyThrows
    private static String writeReadme(File tempFolder) {
        // The readme goes to the temp folder, with CRLF line breaks and UTF-8 encoding; the
        // returned path becomes the source of the copy pair.
        String readMePath = tempFolder.getAbsoluteFile().getAbsolutePath() +
                File.separatorChar +
                "readme.txt";

        String readme = "How to run the exported model.\r\n" +
                "\r\n" +
                "Please run the executable file (<modelname>_windows.bat for Windows or <modelname>_mac for Mac and <modelname>_linux.sh for Linux) located in the same folder.\r\n" +
                "\r\n" +
                "Mac and Linux users: if the model doesn't run (this may happen if the model was exported on a Windows machine), make the file executable by calling:\r\n" +
                "chmod +x <modelname>_linux.sh\r\n" +
                "chmod +x <modelname>_mac\r\n";

        try (OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(readMePath), StandardCharsets.UTF_8);) {
            os.write(readme);
            return readMePath;
        } catch (IOException e) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.writeReadmeError, e);
            throw e;
        }
    }

    @SneakyThrows
    private List<Pair<File, File>> collectModuleFiles(
            OMModel model,
            File libDir,
            File exportDir
    ) {
        List<Pair<File, File>> pairs = new ArrayList<>();
        // Collects every class path entry of each dependent module, static libraries included,
        // with files placed in lib and folder contents placed in the export root.
        List<IModule> modules = DependenciesUtils.getDependentModules(model, true);
        for (IModule m : modules) {
            List<Pair<File, File>> p = collectClassPathEntries(m, libDir.getCanonicalPath(), exportDir.getCanonicalPath(), true);
            pairs.addAll(p);
        }
        return pairs;
    }

    /**
     * Copies a module's entries directly, using one folder for both file and folder entries.
     * `copyFile` is called with the destination first, and `rethrowConsumer` lets checked copy
     * errors escape the lambda.
     */
    public static void copyModuleClassPathEntries(IModule sourceModule, String targetDir, boolean copyAll) {
        collectClassPathEntries(sourceModule, targetDir, targetDir, copyAll).forEach(
                ExceptionUtil.rethrowConsumer(p -> FileUtils.copyFile(p.getValue1(), p.getValue0())));
    }

    private static List<Pair<File, File>> collectClassPathEntries(
            IModule module, String libFolder, String targetDirOverride, boolean collectStaticLib
    ) {
        final List<Pair<File, File>> filePairs = new ArrayList<>();
        List<OMClassPathEntry> classPathEntries = module.getClassPathEntries();
        for (OMClassPathEntry entry : classPathEntries) {
            // Skipped only when the entry is not imported and static libraries are not requested.
            if (!entry.isImported() && !collectStaticLib) continue;
            File entryFileOrFolderSrc;
            // Relative entries are resolved against the module's class path entries folder;
            // absolute ones are used as given.
            if (entry.isRelative()) {
                entryFileOrFolderSrc = new File(module.getClassPathEntriesFolder(), entry.getFileName());
            } else {
                entryFileOrFolderSrc = new File(entry.getFileName());
            }
            // A file entry is flattened into `libFolder` by name. A folder entry is walked, and
            // each file lands at `targetDirOverride` joined with its `TraverseEntry` path, which
            // keeps the folder structure.
            if (!entry.isFolder()) {
                String fileName = entryFileOrFolderSrc.getName();
                File entryDst = new File(libFolder, fileName);
                filePairs.add(Pair.with(entryFileOrFolderSrc, entryDst));
            } else {
                List<FileUtils.TraverseEntry> fileTreeEntries = FileUtils.traverseFileTree(entryFileOrFolderSrc);
                fileTreeEntries.forEach(fileTree -> {
                    File target = new File(targetDirOverride, fileTree.path);
                    filePairs.add(Pair.with(fileTree.file, target));
                });
            }
        }
        return filePairs;
    }

    @SneakyThrows
    private List<Pair<File, File>> collectDependentModelJars(OMModel mainModel, String tmpFolder, File libFolder) {
        // Each dependent model is built into the temp lib folder with an index-based name, then
        // mapped flat into lib. Example: two models give `model0.jar` and `model1.jar` in
        // `libDir`.
        List<OMModel> models = DependenciesUtils.getDependentModels(mainModel, false);

        List<File> modelJarFiles = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            OMModel m = models.get(i);
            String name = "model" + i;
            // No experiment class name is passed for dependent models, and their module libraries
            // are included in the jar.
            String modelJarPathTemp = buildModelJar(m, tmpFolder, name, locale, null, exportType, true);
            modelJarFiles.add(new File(modelJarPathTemp));
        }
        return mapToFolder(modelJarFiles, libFolder.getCanonicalPath());
    }

    @SneakyThrows
    private List<Pair<File, File>> collectDependentLibraryFiles(OMModel mainModel, File libFolder) {
        List<OMLibrary> omLibraries = DependenciesUtils.getDependentLibraries(mainModel);

        // Libraries without a file name are skipped; the rest are copied flat into lib by file
        // name.
        List<File> libTempPaths = omLibraries.stream()
                .filter(l -> l.getLibraryFileName() != null)
                .map(OMLibrary::getLibraryFileName).map(File::new)
                .collect(Collectors.toList());
        List<Pair<File, File>> result = mapToFolder(libTempPaths, libFolder.getCanonicalPath());
        return result;
    }

    private static String buildModelJar(OMModel model, String tmpFolder, String modelName, Locale locale, String dummyClassName, ExportType exportType, boolean exportModuleLibraries)
            throws IOException {
        // Example: temp folder `/t` and name `model` give `/t/model.jar`.
        String modelJarPathTemp = tmpFolder + File.separatorChar + modelName + ".jar";
        JarCreator jar = new JarCreator(modelJarPathTemp);
        jar.open();
        try {
            ExportLibraryAction.exportClassesToJar(jar, model, locale, dummyClassName, exportType, exportModuleLibraries);
            ExportLibraryAction.exportResourcesToJar(jar, model);
        } finally {
            // The jar is closed in `finally`, so a failed class or resource export does not leave
            // it open; the exception still propagates.
            jar.close();
        }
        return modelJarPathTemp;
    }

    public static void setRunnableContext(IRunnableContext runnableContext) {
        // Static, so the context applies to every later dialog-mode run of `export` and `build`.
        ModelExporter.runnableContext = runnableContext;
    }

    private static void runWithProgress(IRunnableWithProgress runnable, boolean showDialog) throws InvocationTargetException, InterruptedException {
        // Silent runs use a `NullProgressMonitor`, which reports no cancel, so they finish unless
        // an error occurs.
        if (!showDialog) {
            runnable.run(new NullProgressMonitor());
        } else if (runnableContext != null) {
            // Forked (`true`) and not cancelable (`false`), as the arguments show.
            runnableContext.run(true, false, runnable);
        } else {
            // Without a context, the workbench progress service runs the job while showing a busy
            // cursor.
            PlatformUI.getWorkbench()
                    .getProgressService()
                    .busyCursorWhile(runnable);
        }
    }

}
