/*
 * Publishes a model to a cloud service and builds the request data that the service needs.
 * exportToCloud runs on the UI thread: it applies the description, checks the license and builds
 * an upload request holding a model version, an experiment template (inputs, outputs, dashboard),
 * tags and an order id. It then exports the model into a temporary directory and schedules an
 * Eclipse Job running uploadModelFiles. That job hashes every exported file and asks the server
 * which hashes it lacks, then PUTs those through presigned URLs with retries. It also optionally
 * zips and uploads the sources, reorders classpath entries, posts the version and saves the model.
 * The temporary directory is created by the UI thread and handed to the job, which deletes it in
 * every outcome; the other public helpers check compatibility, open cookie-bearing connections and
 * build site links.
 */
package com.miremex.actions.cloud;

import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ExperimentTemplateDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ModelVersionDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.RunConfigurationDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.UploadModelVersionRequestDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.DashboardDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.SectionDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard.WidgetDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.InputFileDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataTypeDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelTagDto;
import com.miremex.cloud.service.miremex_8_8_1.api.resources.FileResourceDto;
import com.miremex.cloud.service.miremex_8_8_1.api.resources.PresignedURLDto;
import com.miremex.cloud.service.miremex_8_8_1.api.utils.ModelSystemData;
import com.miremex.cloud.service.miremex_8_8_1.api.utils.WidgetFactory;
import com.miremex.cloud.util.StringUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.internal.application.licenseserver.LicenseServer;
import com.miremex.internal.util.HttpResponse;
import com.miremex.internal.util.JsonHttpClient;
import com.miremex.internal.util.HttpUtils;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMClassPathEntry;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationAnimationProperties;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.cloud.PreprocessedCloudInput;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.AppVersion;
import com.miremex.ui.CloudPublishModel;
import com.miremex.ui.UiUtils;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ProxySettings;
import com.miremex.ui.ModelFileHashes;
import com.miremex.ui.LicenseManager;
import com.miremex.util.CollectionUtils;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ZipUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xj.miremex.application.LData;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.javatuples.Pair;

public class CloudRestHandler {

    /**
     * Java version written into every run configuration and checked against the server's supported
     * features; createIncompatibleJavaStatus also logs it as the required version.
     */
    private static final String JAVA_VERSION = "17";
    /**
     * Read and connect timeout applied only in createConnection; the connections opened by
     * sendCookiedRequest and the file uploads do not set it here.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    /**
     * Separator used for paths on the cloud side: classpath folder entries end with it (see
     * isDirectoryDto), and output file paths have platform separators replaced by it.
     */
    private static final String PATH_SEPARATOR = "/";

    public static final LocalDateTime INFINITY_EXPIRATION_DATE = LocalDateTime.of(2100, 1, 1, 0, 0);

    /**
     * Shared Jackson mapper used to parse stored cookie arrays and to serialise InputFileDto
     * values for file inputs.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Divisor turning byte counts into the kilobyte units reported to the progress monitor;
     * integer division, so a 1000-byte file counts as 0 KB.
     */
    private static final int BYTES_PER_KB = 1024;
    /**
     * uploadFileWithRetries counts down from this value to 0 inclusive, so each file gets
     * MAX_RETRIES + 1 = 11 attempts.
     */
    private static final int MAX_RETRIES = 10;

    static {
        // Unknown JSON properties are ignored, so cookie records carrying more fields than
        // CookieDTO still parse instead of failing the request.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Check MireMex and Java version
     */
    public static IStatus checkCloudCompatibility(String defaultVersion) {
        try {
            // Refreshes authorization and returns a result code paired with the server's
            // supported-features string.
            Pair<CloudEntrypoint.CheckResult, String> checkResult = ALCloudManager.INSTANCE.updateAuthorization();
            // OK gives ERROR if Java is unsupported, WARNING if the API version is old, else OK;
            // NOT_FOUND gives the incompatible-version error; every other code gives the
            // unavailable warning.
            return switch (checkResult.getValue0()) {
                case OK -> {
                    // Features are stored before the Java and API version checks below run, so
                    // those checks see the server's current answer.
                    CloudEntrypoint.setSupportedFeatures(checkResult.getValue1());
                    if (!CloudEntrypoint.isJavaVersionSupported(JAVA_VERSION)) {
                        yield createIncompatibleJavaStatus();
                    }
                    if (CloudEntrypoint.APIVersionIsOld()) {
                        yield new Status(IStatus.WARNING, "com.miremex.ui", DialogMessages.cloudApiVersionOld);
                    }
                    yield new Status(IStatus.OK, "com.miremex.ui", DialogMessages.cloudCompatible);
                }
                case NOT_FOUND -> createIncompatibleJavaStatus();
                default -> createCloudUnavailableStatus();
            };
        } catch (Exception ex) {
            // Any failure while contacting the server, including runtime errors, is reported as
            // the unavailable warning rather than thrown to the caller.
            return createCloudUnavailableStatus();
        }
    }

    /*
     * Error status for a Cloud that requires another Java version
     */
    private static IStatus createIncompatibleJavaStatus() {
        // The message is filled with the server's version, the running application version
        // normalised through AppVersion.parse, and the release notes address, in that order.
        String cloudVersion = CloudEntrypoint.getCloudVersion();
        String current = AppVersion.parse(MireMexUIPlugin.getMireMexVersion()).toString();
        String releaseNotesUrl = "https://help.example/cloud/release-notes.html";
        String msg = String.format(DialogMessages.incompatibleCloudVersion, cloudVersion, current, releaseNotesUrl);
        // The same message is logged together with the Java version the server requires before the
        // ERROR status is returned.
        ErrorHandlingUtils.log(String.format("Incompatible Java version on Cloud. Java %s is required. Error message: %s",
                JAVA_VERSION, msg));
        return new Status(IStatus.ERROR, "com.miremex.ui", msg);
    }

    private static IStatus createCloudUnavailableStatus() {
        // Unavailability is a WARNING, not an ERROR, so callers can tell it from a real version
        // mismatch.
        String message = DialogMessages.cloudUnavailable;
        return new Status(IStatus.WARNING, "com.miremex.ui", message);
    }

    /**
     * Escapes '&' as '&&' for use in an SWT action text and appends the '@' terminator.
     * Empty texts and texts already ending with '@' are returned unchanged.
     */
    public static String escapeSpecialCharactersForSWTAction(String text) {
        // Example: "Save & Run" becomes "Save && Run@"; "Run@" is left as is, so a second call
        // does not escape twice; a null text throws.
        if (!text.isEmpty() && !text.endsWith("@")) {
            return new StringBuilder(text.replaceAll("&", "&&")).append('@').toString();
        }
        return text;
    }

    public static FileResourceDto createFileResource(String hash, String localPath) {
        // Pairs a content hash with a path relative to the upload root; an empty hash with a
        // trailing slash marks a classpath folder entry.
        FileResourceDto result = new FileResourceDto();
        result.hash = hash;
        result.localPath = localPath;
        return result;
    }

    private static boolean isDirectoryDto(FileResourceDto dto) {
        // Only folder entries match: ("", "cfg/") is a directory, while a file from that folder
        // keeps its real hash and is not.
        return dto.hash.equals("") && dto.localPath.endsWith(PATH_SEPARATOR);
    }

    private static String hashFilePath(File file) throws IOException {
        // SHA-1 of the file at its canonical path; this hash is the key that joins exported files
        // to their classpath order in uploadModelFiles.
        return ModelFileHashes.computeSha1(file.getCanonicalPath());
    }

    private static boolean isJarResource(OMResource resource) {
        // Decided by the file name suffix alone, case-sensitively, so a name ending in ".JAR" does
        // not count.
        return resource.getRelativePath().getFileName().toString().endsWith(".jar");
    }

    /**
     * Collect paths for later uploading on Cloud
     * @param omModel objectmodel representation of model
     * @return an array of absolute paths to resources and fdb files
     */
    private static Path[] collectModelFilePaths(OMModel omModel) {
        // Keeps resources that exist on disk and are either referenced from user code or not
        // marked unused, mapped to absolute paths.
        Stream<Path> resourcesStream = omModel.getResources().stream().filter(resource ->
                resource.isExists() && (resource.isReferencedFromUserCode() || !resource.isUnused())
        ).map(resource -> resource.getAbsolutePath());
        // Database folder files are appended and duplicates dropped with distinct, so a path found
        // both ways is zipped once.
        return Stream.concat(resourcesStream, Arrays.stream(findDatabaseFiles(omModel)))
                .distinct()
                .toArray(Path[]::new);
    }

    public static void exportToCloud(CloudPublishModel publishModel, boolean u, boolean y, boolean em) {
        // The description is applied through the command stack first because createModelVersionDto
        // reads the model's description a few steps later.
        MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(publishModel.getModel(), "Description", publishModel.modelDescription.getValue()));
        try {
            // Any Throwable from the license check aborts with a dialog before anything is
            // exported.
            LicenseServer.checkLicense();
        } catch (Throwable t) {
            ErrorHandlingUtils.showErrorDialog(DialogMessages.licenseCheckError, t);
            return;
        }

        UploadModelVersionRequestDto request = new UploadModelVersionRequestDto();
        try {
            // An UnsupportedOperationException while building the version is shown to the user and
            // stops the export before the temporary directory exists.
            request.modelVersion = createModelVersionDto(publishModel);
        } catch (UnsupportedOperationException e) {
            ErrorHandlingUtils.showErrorDialog(e.getMessage());
            return;
        }
        request.modelTags = createModelTags(publishModel);
        request.publish = publishModel.publishModel.getValue();
        // Order id read from the license content; see getOrderId.
        request.orderId = getOrderId();

        Path tempPath = null;

        File tempDir;
        String tempDirPath;
        try {
            // Export target; each early return below deletes it, and on success ownership passes
            // to the job, whose uploadModelFiles deletes it in its finally block.
            tempDir = Files.createTempDirectory("temp_model_dir").toFile();
            tempDirPath = tempDir.getCanonicalPath();
        } catch (IOException e1) {
            ErrorHandlingUtils.showErrorDialog(DialogMessages.tempDirectoryError, e1);
            return;
        }
        try {
            // The model is exported in English for the default target platform into tempDirPath; a
            // false result is reported as an export error.
            if (!ExportModelAction.exportModel(publishModel.getModel(),
                    ExportType.CLOUD,
                    null,
                    ExportConstants.TargetPlatform.DEFAULT,
                    tempDirPath,
                    Locale.ENGLISH,
                    false,
                    Display.getCurrent().getActiveShell(),
                    u, em)) {
                ErrorHandlingUtils.showErrorDialog(DialogMessages.exportError);
                CommonFileUtils.deleteDirectory(tempDir);
                return;
            }
        } catch (InterruptedException ex) {
            CommonFileUtils.deleteDirectory(tempDir);
            return;
        } catch (Throwable t) {
            ErrorHandlingUtils.showErrorDialog(DialogMessages.exportError, t);
            CommonFileUtils.deleteDirectory(tempDir);
            return;
        }
        // The image is moved into tempDir before the job starts, so the file listing in
        // uploadModelFiles picks it up as a resource and its path can be made relative to tempDir.
        final Optional<File> imageFile = moveExternalImage(publishModel, tempDir);

        // Starts with zero permits; the job releases one in its finally block, even on failure, so
        // a waiting caller always resumes.
        Semaphore semaphore = new Semaphore(0);
        final Path tPath = tempPath;
        Job job = new Job(DialogMessages.exportToCloudJob) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    IStatus status = uploadModelFiles(monitor, publishModel, request, imageFile, tempDir, u);
                    if (tPath != null) {
                        CommonFileUtils.deleteDirectory(tPath.getParent());
                    }
                    return status;
                } finally {
                    semaphore.release();
                }
            }
        };
        // Marked as a user job so the platform shows it with progress; the monitor passed to
        // uploadModelFiles reports into it.
        job.setUser(true);
        job.schedule();

        // When y is true the calling thread blocks until the job has finished; otherwise the
        // method returns while the upload still runs.
        if (y) {
            awaitSemaphore(semaphore);
        }

        // The upload-sources choice is recorded for the model right after scheduling, whatever the
        // job's later outcome.
        ALCloudManager.INSTANCE.setUploadModelSourcesState(publishModel.getModel(), publishModel.uploadSources.getValue());
    }

    private static void awaitSemaphore(Semaphore semaphore) {
        // Interruption is logged and swallowed, so the caller continues without waiting for the
        // job.
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            ErrorHandlingUtils.log(e);
        }
    }

    private static IStatus uploadModelFiles(IProgressMonitor monitor, CloudPublishModel publishModel,
                                            UploadModelVersionRequestDto request,
                                            Optional<File> imageFile, File tempDir, boolean u) {
        // Runs on the job thread. Returns CANCEL on cancellation, ERROR on I/O or security
        // failures and OK otherwise; other runtime exceptions escape to the job framework, and
        // tempDir is deleted in every case.
        monitor.setTaskName(String.format(DialogMessages.exportingModelTask, publishModel.getModel().getName()));
        monitor.subTask(DialogMessages.collectingFilesTask);

        // Jars and resources split every regular file under tempDir by the ".jar" suffix, so
        // together they cover all exported files.
        List<File> jars = listFilesRecursively(tempDir, file -> !file.isDirectory() && file.getPath().endsWith(".jar"));
        // If the server lacks the ANIMATION_UPLOAD feature, the web animation jar is dropped from
        // the jar list, so it is neither uploaded nor referenced.
        File animation = jars.stream().filter(file -> file.getPath().endsWith("com.miremex.engine.sa.web.jar")).findAny().orElse(null);
        if (animation != null && !CloudEntrypoint.isFeatureAvailable(CloudEntrypoint.APIFeature.ANIMATION_UPLOAD)) {
            jars.remove(animation);
            animation = null;
        }

        List<File> resources = listFilesRecursively(tempDir, file -> !file.isDirectory() && !file.getPath().endsWith(".jar"));
        try {
            // Hashing happens here; the map is kept so the animation jar's DTO can be found by its
            // File object below.
            Map<File, FileResourceDto> jarFilesMap = mapFilesToDtos(tempDir, jars);
            RunConfigurationDto springRunConfiguration = createRunConfigurationDto(publishModel,
                    jarFilesMap.values().toArray(new FileResourceDto[0]),
                    mapFilesToDtos(tempDir, resources).values().toArray(new FileResourceDto[0])
            );

            request.runConfiguration = springRunConfiguration;
            if (animation != null) {
                // The animation field points at the same DTO object that is stored in
                // runConfiguration.jars.
                request.animation = jarFilesMap.get(animation);
            }

            // The URL depends on whether the model already exists in the cloud; see
            // buildUploadUrl.
            String url = buildUploadUrl(publishModel);

            if (imageFile.isPresent()) {
                // The image already sits in the resources list and is uploaded with it; here only
                // its hash is attached to the request.
                Map<File, FileResourceDto> images = mapFilesToDtos(tempDir, Collections.singletonList(imageFile.get()));
                FileResourceDto imageDto = images.values().toArray(new FileResourceDto[0])[0];
                request.imageHash = imageDto.hash;
            }

            // Uploads the zipped sources first when chosen; otherwise the hash is null.
            String sourceHash = computeSourcesHash(publishModel, monitor);
            request.modelVersion.sourcesHash = sourceHash;

            // Jars and resources go in one list; uploadFilesToCloud removes duplicate hashes, so
            // identical content is sent once.
            List<FileResourceDto> list = Stream.concat(
                            Arrays.stream(request.runConfiguration.jars),
                            Arrays.stream(request.runConfiguration.resources))
                    .collect(Collectors.toList());
            uploadFilesToCloud(tempDir, list, monitor);

            // Cancellation is checked after the uploads and again after posting, turning it into a
            // CANCEL status in the catch below.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            monitor.subTask(DialogMessages.creatingModelVersionTask);
            {
                // Rewrites rc.jars and rc.resources: builds classpath positions keyed by hash
                // (model.jar first, then dependency model jars, then each classpath jar or
                // folder), moves files that belong to classpath folders from resources into jars,
                // and sorts the jars by position.
                RunConfigurationDto rc = request.runConfiguration;
                List<FileResourceDto> jarDtos = new ArrayList<>(Arrays.asList(rc.jars));
                List<FileResourceDto> resourceDtos = new ArrayList<>();
                Map<String /*jar*/, List<String>> jarDir = new HashMap<>();
                Map<String /*classpath jar*/, Integer> cpOrder = new HashMap<>();
                Map<String /*classpath folder*/, Integer> cpFolderOrder = new HashMap<>();

                int currentOrder = 0;
                {
                    File libDir = new File(tempDir, "lib");

                    // first putting the order for model.jar
                    String hash = hashFilePath(new File(tempDir, "model.jar"));
                    cpOrder.put(hash, currentOrder++);

                    // then the model order for dependencies
                    Collection<OMModel> dependentModels = DependenciesUtils.getDependentModels(publishModel.getModel(), false);
                    // Dependency jars are looked up as lib/model0.jar, lib/model1.jar and so on,
                    // one per dependent model; with two dependencies model.jar gets 0,
                    // lib/model0.jar 1 and lib/model1.jar 2.
                    for (int i = 0; i < dependentModels.size(); ++i) {
                        hash = hashFilePath(new File(libDir, String.format("model%s.jar", i)));
                        cpOrder.put(hash, currentOrder++);
                    }

                    // then putting order for classpath
                    Collection<OMModel> models = DependenciesUtils.getDependentModels(publishModel.getModel(), true);
                    for (OMModel m : models) {
                        for (OMClassPathEntry entry : m.getClassPathEntries()) {
                            OMResource resource = entry.getResource();
                            // Missing, null or unused classpath resources get no position and
                            // therefore sort last.
                            if (resource == null || !resource.isExists() || resource.isUnused()) {
                                // invalid classpath entry, ignoring
                                continue;
                            }
                            // A folder yields one jar entry with an empty hash and key "name/",
                            // and each file inside it is hashed so that the exported resource with
                            // the same content can be moved under the folder.
                            if (resource.isDirectory()) {
                                // folders are added with an empty hash and ordered by their place in the classpath
                                String key = new StringBuilder().append(resource.getRelativePath().getFileName().toString()).append(PATH_SEPARATOR).toString();
                                jarDtos.add(createFileResource("", key));
                                List<FileUtils.TraverseEntry> traverseEntries = FileUtils.traverseFileTree(resource.getAbsolutePath().toFile(), PATH_SEPARATOR);
                                for (FileUtils.TraverseEntry e : traverseEntries) {
                                    String jarHash = hashFilePath(e.file);
                                    // Two files with identical content share one hash, so both of
                                    // their folder paths are collected under it.
                                    List<String> files = jarDir.computeIfAbsent(jarHash, o -> new ArrayList<>());
                                    files.add(e.path);
                                }
                                // The folder takes its position only after its files are indexed;
                                // a folder and its files never share a position.
                                cpFolderOrder.put(key, currentOrder++);
                                continue;
                            }
                            String resHash = null;
                            // Non-jar, non-folder classpath entries get no position; if the same
                            // jar hash appears twice, the later position overwrites the earlier
                            // one.
                            if (isJarResource(resource)) {
                                resHash = hashFilePath(resource.getAbsolutePath().toFile());
                                cpOrder.put(resHash, currentOrder++);
                            }
                        }
                    }
                }
                // Replacing folder resources with files, added as jar dependency
                for (FileResourceDto resourceDto : rc.resources) {
                    List<String> list1 = jarDir.get(resourceDto.hash);
                    if (list1 != null) {
                        list1.forEach(filePath -> jarDtos.add(createFileResource(resourceDto.hash, filePath)));
                    } else {
                        resourceDtos.add(resourceDto);
                    }
                }

                // Folder entries sort by folder position and others by hash position, with unknown
                // keys at Integer.MAX_VALUE; the sort is stable, so equal keys keep insertion
                // order (original jars, then folder entries, then folder files).
                Collections.sort(jarDtos, Comparator.comparingInt(r -> isDirectoryDto(r) ? cpFolderOrder.getOrDefault(r.localPath, Integer.MAX_VALUE) : cpOrder.getOrDefault(r.hash, Integer.MAX_VALUE)));
                rc.jars = jarDtos.toArray(new FileResourceDto[jarDtos.size()]);
                rc.resources = resourceDtos.toArray(new FileResourceDto[resourceDtos.size()]);
            }

            // The whole request, now carrying the rewritten run configuration, is serialised and
            // posted; the response is read as a ModelVersionDto.
            ModelVersionDto modelVersion = postModelVersion(url, JsonHttpClient.getInstance().writeValue(request));
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            monitor.subTask(DialogMessages.savingModelTask);

            // When no model version comes back, the UUID and link are skipped but the model is
            // still saved.
            if (modelVersion != null) {
                // The cloud UUID is set before SaveAction.save so it is written to the model file.
                publishModel.getModel().setCloudModelUuid(modelVersion.modelId);
                String exportedModelLink = getExportedModelLink(modelVersion.modelId);
                // When u is true the model's page is opened in the browser.
                if (u) {
                    UiUtils.openUrlOptionallyEncoded(exportedModelLink, false);
                }
            }

            SaveAction.save(publishModel.getModel(), false);
        } catch (OperationCanceledException e) {
            // The cancel is logged and the information dialog is posted with asyncExec, because
            // this code runs on the job thread, not the UI thread.
            Status result = new Status(IStatus.CANCEL, "com.miremex.ui", DialogMessages.exportCanceled);
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), result);
            Display.getDefault().asyncExec(() -> {
                try {
                    MessageDialog.openInformation(null, DialogMessages.exportCanceledTitle, result.getMessage());
                } catch (Exception dlg) {
                    // A failure opening the dialog is only logged so it cannot mask the cancel
                    // status.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), DialogMessages.dialogOpenError, dlg);
                }
            });
            return result;
        } catch (IOException | GeneralSecurityException e) {
            // I/O and security failures are logged and returned as an ERROR status carrying the
            // exception's localised message.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return new Status(IStatus.ERROR, "com.miremex.ui", e.getLocalizedMessage());
        } finally {
            // tempDir is removed whatever the outcome, including success.
            CommonFileUtils.deleteDirectory(tempDir);
        }
        return Status.OK_STATUS;
    }

    private static String getOrderId() {
        // The license content's extra data is cast to LData and passed on to build the order
        // identifier.
        LData extra = (LData) LicenseManager.loadLicenseContent().getExtra();
        return LicenseManager.getOrderIdentifier(extra, true);
    }

    private static List<ModelTagDto> createModelTags(CloudPublishModel publishModel) {
        // Each of the four publish lists becomes tags of one fixed type: uploadErrors CATEGORY,
        // publishErrors AREA, modelMessages METHOD, modelWarnings TAG.
        Stream<Stream<ModelTagDto>> arrStream = Stream.of(
                publishModel.uploadErrors.getValue().stream().map(s -> createModelTag(s, "CATEGORY")),
                publishModel.publishErrors.getValue().stream().map(s -> createModelTag(s, "AREA")),
                publishModel.modelMessages.getValue().stream().map(s -> createModelTag(s, "METHOD")),
                publishModel.modelWarnings.getValue().stream().map(s -> createModelTag(s, "TAG")));
        // The streams are concatenated in that order, so the tag list keeps list order; when every
        // list is empty the result is an empty list.
        return arrStream.reduce((a, b) -> Stream.concat(a, b))
                .orElseGet(() -> Stream.empty()).collect(Collectors.toList());
    }

    private static ModelTagDto createModelTag(String s, String type) {
        ModelTagDto tag = new ModelTagDto();
        tag.name = s;
        tag.type = type;
        return tag;
    }

    private static Path[] findDatabaseFiles(OMModel omModel) {
        // Only the direct children of the model folder's "database" subfolder are taken, without
        // recursion; a missing folder gives an empty array.
        String path = omModel.getModelFolder() + File.separatorChar + "database";
        File databaseDir = new File(path);
        if (databaseDir.exists()) {
            File[] databaseFiles = databaseDir.listFiles();
            return Arrays.stream(databaseFiles).map(file -> file.toPath()).toArray(Path[]::new);
        }
        return new Path[0];
    }

    private static String computeSourcesHash(CloudPublishModel publishModel, IProgressMonitor monitor)
            throws IOException, GeneralSecurityException {
        // Returns the SHA-1 of the uploaded source zip, or null when uploading sources is off.
        if (publishModel.uploadSources.getValue()) {
            Path[] sourceFiles = collectModelFilePaths(publishModel.getModel());
            String modelFileName = publishModel.getModel().getFileName();
            Path modelPathForSave = Path.of(modelFileName);
            Path saveDir = null;
            // An extended-format model is first saved as a plain copy in a fresh temporary
            // directory, its name made by swapping the ".alpx" suffix for ".alp"; for example
            // "Shop.alpx" becomes "Shop.alp", and that copy is zipped instead of the original.
            if (ExternalAlpUtils.isExtendedAlpFormat(modelFileName)) {
                // if extended alpx, use save as alp instead
                Path modelFile = Path.of(modelFileName.substring(0, modelFileName.length() - ".alpx".length()) + ".alp");
                saveDir = Files.createTempDirectory("al_");
                modelPathForSave = saveDir.resolve(modelFile.getFileName());
                SaveAction.save(modelPathForSave.toString(), publishModel.getModel(), false, null);
            }
            // The model file path is appended after the resource and database files.
            List<Path> list = new ArrayList<>(Arrays.asList(sourceFiles));
            list.add(modelPathForSave);
            sourceFiles = list.toArray(new Path[list.size()]);
            if (sourceFiles.length > 0) {
                String modelFolder = publishModel.getModel().getModelFolder();
                String parent = new File(modelFolder).getName();
                String zipFileName = parent + ".zip";
                // The zip is named after the model folder; its whole parent directory is deleted
                // after upload, so that directory must hold nothing but the zip.
                File zipFile = ZipUtils.addFolderToZip(modelFolder, zipFileName, sourceFiles, false, true);
                FileResourceDto fileResourceDto = new FileResourceDto();
                fileResourceDto.hash = ModelFileHashes.computeSha1(zipFile.getPath());
                fileResourceDto.localPath = zipFile.getName();
                // The zip's parent directory is the base, so the local path is the bare file name
                // and the zip is uploaded like any other file.
                uploadFilesToCloud(zipFile.getParentFile(), List.of(fileResourceDto), monitor);
                CommonFileUtils.deleteDirectory(zipFile.getParentFile());
                // The temporary save directory is removed only after a successful upload; an
                // exception above skips both deletions.
                if (saveDir != null) {
                    CommonFileUtils.deleteDirectory(saveDir.toFile());
                }
                return fileResourceDto.hash;
            }
        }
        return null;
    }

    private static Optional<File> moveExternalImage(CloudPublishModel publishModel, File tempDir) {
        // Only for a model with no existing cloud project and a non-empty cloudUrl value, which is
        // treated as a local image path and moved into tempDir.
        if (publishModel.projectDto.getValue() == null && !StringUtilities.isEmpty(publishModel.cloudUrl.getValue())) {
            File cloudIconFile = new File(publishModel.cloudUrl.getValue());
            File tempFile = new File(tempDir, cloudIconFile.getName());
            cloudIconFile.renameTo(tempFile);
            // The new location is returned without checking renameTo's result.
            return Optional.of(tempFile);
        }
        return Optional.empty();
    }

    /**
     * Create a run configuration data
     * @param publishModel PublishModel configuration
     * @param jars jar files of the exported model
     * @param resources other files of the exported model
     * @return a valid run configuration data for Cloud
     */
    private static RunConfigurationDto createRunConfigurationDto(CloudPublishModel publishModel,
                                                                 FileResourceDto[] jars, FileResourceDto[] resources) {
        // Copies frame size, animation stop setting, memory, the file lists and version data from
        // the model into a fresh DTO.
        RunConfigurationDto runConfiguration = new RunConfigurationDto();
        OMModel model = publishModel.getModel();
        OMRunConfiguration omRunConfig = model.getRunConfiguration();
        OMFrame animationFrame = model.getFrame();
        OMRunConfigurationAnimationProperties animationProperties = omRunConfig.getAnimationProperties();

        // Frame width and height are cast to int, dropping any fraction.
        runConfiguration.animationWidth = (int)animationFrame.getWidth();
        runConfiguration.animationHeight = (int)animationFrame.getHeight();
        runConfiguration.animationStopNever = animationProperties.isStopNever();
        /* add model package */
        runConfiguration.mainClass = model.getJavaPackageName() + "." + omRunConfig.getName();

        runConfiguration.memory = omRunConfig.getMaximumMemory();
        runConfiguration.jars = jars;
        runConfiguration.resources = resources;
        runConfiguration.alVersion = MireMexUIPlugin.getMireMexVersion();
        runConfiguration.javaVersion = JAVA_VERSION;
        // The multi-processor flag is taken from the publish model's dependsOnPedestrian value.
        runConfiguration.usesMultiProcessors = publishModel.dependsOnPedestrian.getValue();

        return runConfiguration;
    }

    private static ExperimentTemplateDto createExperimentTemplate(OMRunConfiguration runConfiguration) {
        // Inputs, outputs and dashboard are all derived from the same run configuration.
        ExperimentTemplateDto template = new ExperimentTemplateDto();
        template.inputs = createInputData(runConfiguration);
        template.outputs = createOutputData(runConfiguration);
        template.dashboard = createDashboard(runConfiguration);
        return template;
    }

    /**
     * Create a dashboard from run options input/outputs
     */
    private static DashboardDto createDashboard(OMRunConfiguration runConfiguration) {
        // Parameter inputs get editor widgets plus any section or separator, resource inputs get a
        // file chooser, and other input kinds add nothing; outputs get one widget each, in list
        // order.
        DashboardDto dashboard = new DashboardDto();
        List<OMRunConfigurationInput> inputs = runConfiguration.getInputsList();
        List<WidgetDto> inputWidgets = new ArrayList<>();
        for (OMRunConfigurationInput input : inputs) {
            IInput omInput = input.getInputReference().getElement();
            String name = input.getName();
            if (omInput instanceof OMParameter) {
                OMParameter omParameter = (OMParameter) omInput;
                // The list built so far is passed in so createSectionWidgets can see the most
                // recent section header.
                inputWidgets.addAll(createSectionWidgets(omParameter, name, inputWidgets, runConfiguration.getActiveObjectClass()));
            } else if (omInput instanceof OMResource) {
                String description = omInput.getDescription();
                WidgetDto fileInputWidget = WidgetFactory.createFileChooser(name, description);
                inputWidgets.add(fileInputWidget);
            }
        }
        dashboard.inputs = inputWidgets.toArray(new WidgetDto[0]);

        List<OMRunConfigurationOutput> outputs = runConfiguration.getOutputsList();
        dashboard.outputs = new WidgetDto[outputs.size()];
        for (int i = 0; i < outputs.size(); ++i) {
            OMRunConfigurationOutput output = outputs.get(i);
            dashboard.outputs[i] = CloudDashboardWidgetFactory.getInstance().createCloudOutputWidget(output);
        }
        return dashboard;
    }

    /*
     * Create WidgetDto with delimeter creation included
     */
    private static List<WidgetDto> createSectionWidgets(OMParameter omParameter, String name, List<WidgetDto> inputWidgets,
                                                        OMActiveObjectClass activeObjectClass) {
        // Section names are collected in order; only the last one is compared below.
        List<String> sectionNames = inputWidgets.stream().filter(w -> w instanceof SectionDto).map(SectionDto.class::cast).map(s -> s.name).collect(Collectors.toList());
        try {
            WidgetDto widgetDto = createParameterWidget(omParameter, name);

            List<WidgetDto> widgets = new ArrayList<>();
            String sectionName = findSectionName(omParameter, activeObjectClass);
            // A header is added only when the section differs from the most recent header; for two
            // parameters in section "S", the first adds "S" and the second adds nothing.
            if (sectionName != null && (sectionNames.isEmpty() || !sectionNames.get(sectionNames.size() - 1).equals(sectionName))) {
                widgets.add(WidgetFactory.createSection(sectionName));
            }
            // A separator is placed after any section header and before the parameter's widget.
            if (omParameter.getParamEditor().getDelimeterType() == DelimeterType.SEPARATOR) {
                widgets.add(WidgetFactory.createSeparator());
            }
            widgets.add(widgetDto);
            return widgets;
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from createParameterWidget is logged and the input is
            // left out of the dashboard; the input data built in createInputData is unaffected.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format(DialogMessages.inputWidgetError, name), ex);
            return Collections.emptyList();
        }
    }

    /**
     * Find the section which is immediately preceding the given parameter.
     */
    private static String findSectionName(OMParameter omParameter, OMActiveObjectClass omActiveObjectClass) {
        // Walks backwards from the parameter's own index, including itself, and returns the
        // nearest SEPARATE_SECTION start name; a parameter not in the list gives index -1 and so
        // null.
        int indexInParamList = omActiveObjectClass.getParameters().indexOf(omParameter);
        int i = indexInParamList;
        while (i >= 0) {
            if (omActiveObjectClass.getParameters().get(i).getParamEditor().getDelimeterType() == DelimeterType.SEPARATE_SECTION) {
                return omActiveObjectClass.getParameters().get(i).getParamEditor().getStartSectionWithName();
            }
            i--;
        }
        return null;
    }

    private static WidgetDto createParameterWidget(OMParameter omParameter, String name) {
        WidgetDto widgetDto;
        OMParameterEditor omParameterEditor = omParameter.getParamEditor();
        // Editors the dashboard has no widget for fall back to an edit box, a boolean text box
        // becomes a check box, and unknown control types throw.
        switch (omParameterEditor.getEditorControlType()) {
            case CALENDAR:
                widgetDto = WidgetFactory.createDatePicker(name, omParameter.getDescription());
                break;
            case COLOR_PICKER: // not supported now
            case AGENT_CREATOR:
            case PROFILE_CREATOR:
            case AGENT_CLASS:
            case ONE_DIMENSIONAL_ARRAY:
            case TWO_DIMENSIONAL_ARRAY:
            case HYPER_ARRAY_EDITOR:
            case ROTATION_EDITOR:
            case ELEMENT_CHOOSER:
            case UNIT_EDITOR:
            case DATABASE_TABLE_COMBO:
                widgetDto = WidgetFactory.createEditBox(name, omParameter.getDescription());
                break;
            case FILE_CHOOSER:
                ErrorHandlingUtils.log("Input type FileChooser isn't implemented");
                widgetDto = WidgetFactory.createFileChooser(name, omParameter.getDescription());
                break;
            // discrete widgets
            case TEXT_BOX: {
                // Both the primitive and the boxed boolean type name map to a check box.
                if ("boolean".equals(omParameter.getType()) || "Boolean".equals(omParameter.getType())) {
                    widgetDto = WidgetFactory.createCheckBox(name, omParameter.getDescription());
                } else {
                    widgetDto = WidgetFactory.createEditBox(name, omParameter.getDescription());
                }
                break;
            }
            case CHECK_BOX:
                widgetDto = WidgetFactory.createCheckBox(name, omParameter.getDescription());
                break;
            case RADIO_BUTTONS:
                // Labels and values are parallel arrays built from the same predefined values in
                // the same order.
                widgetDto = WidgetFactory.createRadioButton(name, omParameter.getDescription(),
                        getPredefinedValueNames(omParameterEditor),
                        getPredefinedCloudValues(omParameterEditor)
                );
                break;
            case COMBO:
            case EDITABLE_COMBO:
                widgetDto = WidgetFactory.createComboBox(name, omParameter.getDescription(),
                        getPredefinedValueNames(omParameterEditor), getPredefinedCloudValues(omParameterEditor));
                break;
            case SLIDER:
                // Slider bounds are stored as strings and parsed here; a non-numeric bound becomes
                // an IllegalArgumentException, which createSectionWidgets turns into a skipped
                // input.
                String minValue = omParameterEditor.getMinSliderValue();
                String maxValue = omParameterEditor.getMaxSliderValue();
                try {
                    widgetDto = WidgetFactory.createSlider(name, omParameter.getDescription(),
                            Double.parseDouble(minValue), Double.parseDouble(maxValue));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(String.format(DialogMessages.invalidSliderBounds, minValue, maxValue));
                }
                break;
            default:
                // Any other control type throws, so the parameter is left out of the dashboard.
                throw new IllegalArgumentException(String.format(DialogMessages.unsupportedEditorControl, omParameterEditor.getEditorControlType()));
        }
        return widgetDto;
    }

    private static String[] getPredefinedCloudValues(OMParameterEditor omParameterEditor) {
        List<OMPredefParamValue> predefParamValues = omParameterEditor.getPredefParamValues();
        // The index i is passed along with each predefined value, so each value's cloud option can
        // depend on its position.
        return IntStream.iterate(0, x -> x + 1).limit(predefParamValues.size()).mapToObj(
                i -> ModelUtilities.getPredefinedParameterCloudOptionValue(predefParamValues.get(i), i)
        ).toArray(String[]::new);
    }

    private static String[] getPredefinedValueNames(OMParameterEditor omParameterEditor) {
        // Names come out in the same order as the values from getPredefinedCloudValues.
        return omParameterEditor.getPredefParamValues().stream().map(OMAbstractModelElement::getName).toArray(String[]::new);
    }

    /**
     * Create a model version from CloudPublishModel
     * @param publishModel publish settings
     * @return a valid model version
     */
    private static ModelVersionDto createModelVersionDto(CloudPublishModel publishModel) {
        // The name defaults to the model name and is replaced by the project name when
        // dependencyCheck is true; the model id is set only for an existing cloud project.
        ModelVersionDto modelVersion = new ModelVersionDto();
        modelVersion.name = publishModel.getModel().getName();
        modelVersion.description = publishModel.getModel().getDescription();

        if (publishModel.projectDto.getValue() != null) {
            modelVersion.modelId = publishModel.projectDto.getValue().uuid;
        }
        if (publishModel.dependencyCheck.getValue() == Boolean.TRUE) {
            // Checked only when assertions are enabled; otherwise a blank project name is used as
            // is.
            assert publishModel.projectName.getValue() != null && !publishModel.projectName.getValue().trim().isEmpty();
            modelVersion.name = publishModel.projectName.getValue();
        }
        modelVersion.experimentTemplate = createExperimentTemplate(publishModel.getModel().getRunConfiguration());
        // The model time unit is converted to its engine unit and sent as that unit's string form.
        modelVersion.modelTimeUnit = EngineConstantEnums.getEngineUnits(
                publishModel.getModel().getModelTimeUnit().toObjectModelTimeUnits()).toString();
        return modelVersion;
    }

    private static String buildUploadUrl(CloudPublishModel publishModel) {
        // A new model gives base + "models/upload"; an existing one gives base +
        // "models/<uuid>/versions/upload".
        StringBuilder url = new StringBuilder(CloudEntrypoint.getURL());
        url.append("models/");
        if (publishModel.projectDto.getValue() != null) {
            url.append(publishModel.projectDto.getValue().uuid);
            url.append("/versions/");
        }
        url.append("upload");
        return url.toString();
    }

    public static String getRegisterURL() {
        // Both links are built on the server host with a fragment route that the web page reads.
        return CloudEntrypoint.getServerHost() + "#/auth/login;page=signup";
    }

    public static String getForgotPasswordURL() {
        return CloudEntrypoint.getServerHost() + "#/auth/forgot";
    }

    /**
     * Upload model files to the cloud via presigned urls
     *
     * @param baseDirectory directory for relative paths
     * @param files         resources to upload
     */
    private static void uploadFilesToCloud(File baseDirectory, List<FileResourceDto> files, IProgressMonitor progressMonitor)
            throws IOException, GeneralSecurityException {
        // Runs in two phases: ask the server which hashes it still needs, then PUT each requested
        // file to its presigned URL.
        progressMonitor.subTask(DialogMessages.checkingFilesTask);
        // 1. request upload keys
        ResultHolder<List<PresignedURLDto>> holder = new ResultHolder<>();
        // Null hashes are dropped and duplicates removed, so each distinct content is offered
        // once.
        List<String> hashes = files.stream().filter(f -> f.hash != null).map(f -> f.hash).distinct().collect(Collectors.toList());
        // Only a 200 response is parsed; any other status leaves the holder empty, which becomes
        // an IOException below.
        sendCookiedRequest(CloudEntrypoint.getURL() + "resources/check-files-for-upload", (HttpURLConnection connection) -> {
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = JsonHttpClient.getInstance().writeValue(hashes).getBytes("UTF-8");
                os.write(input);
                os.close();
                if (connection.getResponseCode() == 200) {
                    List<PresignedURLDto> resource = JsonHttpClient.getInstance().readList(connection, PresignedURLDto.class);
                    holder.value = resource;
                }
            }
        });

        if (holder.value != null) {
            ErrorHandlingUtils.log(DialogMessages.uploadUrlsReceived);
        } else {
            throw new IOException(DialogMessages.uploadUrlsError);
        }
        // 2. upload the files the server returned upload urls for
        // 2.1 compute total count of kbs to upload
        Map<String, String> map = files.stream().collect(Collectors.toMap(f -> f.hash, f -> f.localPath, (e1, e2) -> e1));
        // Total work is the sum of floor(size / 1024) over the requested files; files of 3000 and
        // 500 bytes give 2 + 0 = 2.
        int totalKbs = holder.value.stream().filter(e -> e.hash != null).map(e -> map.get(e.hash))
                .filter(Objects::nonNull).mapToInt(path -> (int) (new File(baseDirectory, path).length() / BYTES_PER_KB)).sum();
        // 2.2 upload files
        progressMonitor.beginTask(DialogMessages.uploadingFilesTask, totalKbs);
        for (PresignedURLDto e : holder.value) {
            String localPath = map.get(e.hash);
            // A hash the server returns that was never offered is logged as an error and skipped.
            if (localPath == null) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), IStatus.ERROR, String.format(DialogMessages.unknownFileHash, e.hash));
                continue;
            }
            if (progressMonitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            File f = new File(baseDirectory, localPath);
            int kbs = (int) (f.length() / BYTES_PER_KB);
            progressMonitor.subTask(String.format(DialogMessages.uploadingFileTask, f.getName(), kbs));

            // Bytes are accumulated and only whole kilobytes are reported, keeping the remainder:
            // reads of 700 and 700 bytes report nothing, then 1, leaving 376.
            ProgressCounter counter = new ProgressCounter();
            uploadFileWithRetries(e.url, f, readBytes -> {
                counter.count += readBytes;
                int val = counter.count / BYTES_PER_KB;
                if (val != 0) {
                    progressMonitor.worked(val);
                    counter.count -= val * BYTES_PER_KB;
                }
            }, progressMonitor::isCanceled);
        }
        // Marked done only after every requested file was uploaded; an exception skips it.
        progressMonitor.done();
        ErrorHandlingUtils.log(DialogMessages.filesUploaded);
    }

    private static class ProgressCounter {
        /**
         * Mutable holder, because the progress lambda cannot assign to a local variable.
         */
        int count;
    }

    /**
     * Wraps request sending with the stored cookies
     *
     * @param requestUrl             POST-request address
     * @param connectionSideLoadData writes the request body and reads the response
     */
    private static void sendCookiedRequest(String requestUrl, ConnectionConsumer<HttpURLConnection> connectionSideLoadData)
            throws IOException {
        String charset = "UTF-8";
        // Each stored cookie is sent as its own Cookie header; setDoOutput(true) lets the consumer
        // write a body, which sends the request as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
        String cookies = ALCloudPreferences.loadCookies();
        // When stored cookies are present they are parsed as a JSON array of CookieDTO; a parse
        // failure throws IOException.
        if (!"".equals(cookies)) {
            CookieDTO[] cookiesList = objectMapper.readValue(cookies, CookieDTO[].class);
            Arrays.stream(cookiesList).forEach(c -> connection.addRequestProperty("Cookie", CookieUtils.toNameValuePair(c)));
        }
        connection.setDoOutput(true);
        // The consumer writes the request body and reads the response; this method neither sets
        // timeouts nor disconnects.
        connectionSideLoadData.accept(connection);
    }

    private interface ConnectionConsumer<T extends URLConnection> {
        /**
         * Lets lambdas that use a connection throw IOException.
         */
        void accept(T connection) throws IOException;
    }

    private static class ResultHolder<T> {
        /**
         * Carries a value out of a lambda, which cannot assign a local variable.
         */
        T value;
    }

    /**
     * Creates model version by posting modelVersion to cloud system
     *
     * @param url connection URL for POST request
     * @param json related json data
     * @return created model version
     */
    private static ModelVersionDto postModelVersion(String url, String json) throws IOException {
        ResultHolder<ModelVersionDto> holder = new ResultHolder<>();
        // The response is parsed whatever its status code; what happens on an error response
        // depends on readObject.
        sendCookiedRequest(url, (HttpURLConnection connection) -> {
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = json.getBytes("UTF-8");
                os.write(input);
                os.close();
                holder.value = JsonHttpClient.getInstance().readObject(connection, ModelVersionDto.class);
            }
        });
        return holder.value;
    }

    /**
     * List files recursively for a directory
     */
    private static List<File> listFilesRecursively(File directory, FileFilter filter) {
        List<File> result = new ArrayList<>();
        // Files at this level that pass the filter come first, then each subdirectory's results; a
        // directory itself is listed only if the filter accepts it.
        result.addAll(Arrays.asList(directory.listFiles(filter)));
        Arrays.asList(directory.listFiles(pathname -> pathname.isDirectory())).forEach(folder -> result.addAll(listFilesRecursively(folder, filter)));
        return result;
    }

    /**
     * Maps java File to a FileResourceDto
     * @param baseDirectory directory the local paths are relative to
     * @param files files whose will be mapped
     * @return a map with file mapped to its fileResourceDto
     * @throws IOException canonical path exception
     */
    private static Map<File, FileResourceDto> mapFilesToDtos(File baseDirectory, List<File> files) throws IOException {
        // Each file must lie under baseDirectory, because toFileResourceDto cuts the base path off
        // by length.
        String basePath = baseDirectory.getCanonicalPath();
        Map<File, FileResourceDto> result = new HashMap<>();
        for (File jar : files) {
            FileResourceDto value = toFileResourceDto(jar, basePath);
            result.put(jar, value);
        }
        return result;
    }

    private static FileResourceDto toFileResourceDto(File jar, String basePath) throws IOException {
        FileResourceDto blob = new FileResourceDto();
        String path = jar.getCanonicalPath();
        blob.hash = ModelFileHashes.computeSha1(path);
        // With base "/tmp/x" and file "/tmp/x/lib/a.jar", the base plus one separator is removed,
        // giving "lib/a.jar"; backslashes become slashes.
        blob.localPath = path.substring(basePath.length() + 1).replace('\\', '/');
        return blob;
    }

    /**
     * Make up to {@link CloudRestHandler#MAX_RETRIES} + 1 attempts to upload the file to given url via putFile
     * @throws IOException if something was wrong
     */
    private static void uploadFileWithRetries(final String url, final File f, final IntConsumer progress,
                                              final BooleanSupplier abort) throws IOException, GeneralSecurityException {
        // Non-200 responses and thrown errors are retried at once, without pausing; only the last
        // attempt, i == 0, rethrows or raises the upload failure.
        for (int i = MAX_RETRIES; i >= 0; i--) {
            try {
                HttpResponse response = HttpUtils.putFile(url, f, progress, abort);
                if (response.getStatusCode() == 200) {
                    ErrorHandlingUtils.log(String.format(DialogMessages.fileUploaded, f.getAbsolutePath()));
                    return;
                } else {
                    if (i == 0) {
                        throw new IOException(String.format(DialogMessages.fileUploadFailed, f.getName(), response, response.getReasonPhrase()));
                    }
                }
            } catch (Throwable t) {
                if (i == 0) {
                    throw t;
                }
            } finally {
                // Abort is checked after every attempt, including a successful one, and the cancel
                // exception thrown here replaces any return or exception from the attempt.
                if (abort.getAsBoolean()) {
                    throw new OperationCanceledException();
                }
            }
        }
    }

    private static ModelSystemData.StopMode toCloudStopMode(OMExperimentModelTimeProperties props) {
        // Only the three stop options are mapped; any other throws, which propagates out of
        // createInputData and createModelVersionDto.
        if (props.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
            return ModelSystemData.STOP_MODE_AT_TIME;
        } else if (props.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
            return ModelSystemData.STOP_MODE_AT_DATE;
        } else if (props.getStopOption() == StopOptionsEnum.STOP_NEVER) {
            return ModelSystemData.STOP_MODE_NEVER;
        }
        throw new IllegalArgumentException(String.format(DialogMessages.unsupportedStopOption, props.getStopOption()));
    }

    private static ModelDataDto[] createInputData(OMRunConfiguration omExperiment) {
        // System inputs come first in fixed order: stop mode, start and stop time in model units,
        // start and stop dates, maximum memory; then one entry per run configuration input.
        List<ModelDataDto> inputData = new ArrayList<>();
        String units = RunConfigurationUtils.getCloudUnits(omExperiment.getModel().getModelTimeUnit().toObjectModelTimeUnits());
        OMExperimentModelTimeProperties props = omExperiment.getModelTimeProperties();
        inputData.add(ModelSystemData.STOP_MODE.createNewDataWithValue(toCloudStopMode(props).name()));
        inputData.add(ModelSystemData.START_TIME.createNewDataWithValue(units, StringUtils.toString(props.getInitialTime())));
        inputData.add(ModelSystemData.STOP_TIME.createNewDataWithValue(units, StringUtils.toString(props.getFinalTime())));

        inputData.add(ModelSystemData.START_DATE.createNewDataWithValue(RunConfigurationUtils.convertToCloudValueDate(props.getInitialDate())));
        inputData.add(ModelSystemData.STOP_DATE.createNewDataWithValue(RunConfigurationUtils.convertToCloudValueDate(props.getFinalDate())));
        inputData.add(ModelSystemData.MAX_MEMORY_MB.createNewDataWithValue(RunConfigurationUtils.convertToCloudValueInt(omExperiment.getMaximumMemory())));

        for (OMRunConfigurationInput omInput : omExperiment.getInputsList()) {
            ModelDataDto input = new ModelDataDto();
            input.name = omInput.getName();
            IInput elm = omInput.getInputReference().getElement();
            if (elm instanceof OMParameter omParameter) {
                PreprocessedCloudInput processed = RunConfigurationUtils.preprocessParameter(omParameter);
                // A parameter whose preprocessing reports ERROR severity is left out of the input
                // data entirely.
                if (processed.status.getSeverity() == IStatus.ERROR) {
                    continue;
                }
                input.type = processed.type;
                input.units = processed.units;
                input.value = processed.cloudValue;
            } else if (elm instanceof OMResource) {
                // A resource input is sent as an input file whose value is JSON with the file's
                // hash and its name.
                input.type = ModelDataTypeDto.INPUT_FILE;
                OMResource resource = (OMResource) elm;
                InputFileDto inputFileDto = new InputFileDto();
                inputFileDto.hash = ModelFileHashes.computeSha1(resource.getAbsolutePath().toString());
                inputFileDto.resourceName = resource.getFileName();
                inputFileDto.fileName = inputFileDto.resourceName;
                try {
                    input.value = objectMapper.writeValueAsString(inputFileDto);
                } catch (JsonProcessingException e) {
                    ErrorHandlingUtils.log(e);
                }
            }
            // Inputs that are neither parameters nor resources are added with only a name.
            inputData.add(input);
        }
        return inputData.toArray(new ModelDataDto[inputData.size()]);
    }

    private static ModelDataDto[] createOutputData(OMRunConfiguration omExperiment) {
        List<ModelDataDto> outputData = new ArrayList<>();
        // Branches are tried in order and the first match wins; single-value elements give one
        // entry, charts give one entry per item, and anything else throws.
        for (OMRunConfigurationOutput omOutput : omExperiment.getOutputsList()) {
            IOutput outputElement = omOutput.getOutputReference().getElement();
            if (outputElement instanceof OMAbstractDataElement
                    || outputElement instanceof OMOutput
                    || outputElement instanceof OMResource) {
                outputData.add(createSingleOutput(omOutput, outputElement));
            } else if (outputElement instanceof AbstractOrdinaryChart) {
                outputData.addAll(createOrdinaryChartOutputs(omOutput, (AbstractOrdinaryChart) outputElement));
            } else if (outputElement instanceof AbstractPlot) {
                outputData.addAll(createPlotOutputs(omOutput, (AbstractPlot) outputElement));
            } else if (outputElement instanceof TimeStackChart) {
                outputData.addAll(createTimeStackOutputs(omOutput, (TimeStackChart) outputElement));
            } else if (outputElement instanceof TimeColorChart) {
                outputData.addAll(createTimeColorOutputs(omOutput, (TimeColorChart) outputElement));
            } else if (outputElement instanceof Histogram) {
                outputData.addAll(createHistogramOutputs(omOutput, (Histogram) outputElement));
            } else if (outputElement instanceof Histogram2D) {
                outputData.addAll(createHistogram2DOutputs(omOutput, (Histogram2D) outputElement));
            } else {
                throw new IllegalArgumentException(String.format(DialogMessages.unsupportedOutput, outputElement));
            }
        }
        return outputData.toArray(new ModelDataDto[outputData.size()]);
    }

    private static Collection<? extends ModelDataDto> createHistogram2DOutputs(OMRunConfigurationOutput omOutput, Histogram2D histogram) {
        return createChartItemOutputs(omOutput, histogram.getHistogramDataExpressions(), ModelDataTypeDto.HISTOGRAM_2D_DATA);
    }

    private static Collection<? extends ModelDataDto> createHistogramOutputs(OMRunConfigurationOutput omOutput, Histogram histogram) {
        return createChartItemOutputs(omOutput, histogram.getHistogramDataExpressions(), ModelDataTypeDto.HISTOGRAM_DATA);
    }

    private static Collection<? extends ModelDataDto> createTimeStackOutputs(OMRunConfigurationOutput omOutput, TimeStackChart outputElement) {
        return createChartItemOutputs(omOutput, outputElement.getDatasetExpressions(), ModelDataTypeDto.DATA_SET);
    }

    /**
     * Datasets come first as DATA_SET entries, then one DOUBLE entry per colour mapping whose
     * expression is not a plain number.
     */
    private static Collection<? extends ModelDataDto> createTimeColorOutputs(OMRunConfigurationOutput omOutput, TimeColorChart outputElement) {
        List<ModelDataDto> result = new ArrayList<>();
        appendChartItemOutputs(omOutput, outputElement.getDatasetExpressions(), ModelDataTypeDto.DATA_SET, result);
        List<OMColorMapping> colorConditionExpressions = outputElement.getColorConditionExpressions();
        // Title uniqueness is computed over all mappings, and i is each mapping's position in the
        // full list, so names stay stable when numeric mappings are skipped.
        boolean uniqueChartItemTitle = CollectionUtils.isDistinct(colorConditionExpressions, OMColorMapping::getTitle);
        for (int i = 0; i < colorConditionExpressions.size(); i++) {
            OMColorMapping omColorMapping = colorConditionExpressions.get(i);
            Double d = RunConfigurationUtils.tryParseDouble(omColorMapping.getExpression().getCode());
            if (d == null) {
                result.add(
                        createModelDataDto(
                                ModelUtilities.getChartItemCloudOutputName(omOutput, omColorMapping, uniqueChartItemTitle, i),
                                ModelDataTypeDto.DOUBLE));
            }
        }
        return result;
    }

    private static Collection<? extends ModelDataDto> createPlotOutputs(OMRunConfigurationOutput omOutput, AbstractPlot plot) {
        return createChartItemOutputs(omOutput, plot.getDatasetExpressions(), ModelDataTypeDto.DATA_SET);
    }

    private static List<ModelDataDto> createOrdinaryChartOutputs(OMRunConfigurationOutput omOutput, AbstractOrdinaryChart chart) {
        return createChartItemOutputs(omOutput, chart.getDataItems(), ModelDataTypeDto.DOUBLE);
    }

    private static List<ModelDataDto> appendChartItemOutputs(OMRunConfigurationOutput omOutput, List<? extends ITitledExpression> items,
                                                                         ModelDataTypeDto dataType, List<ModelDataDto> outputs) {
        // Whether titles are unique and each item's index are passed to the name builder, so items
        // with equal titles still get distinct names.
        boolean uniqueChartItemTitle = CollectionUtils.isDistinct(items, ITitledExpression::getTitle);
        for (int i = 0; i < items.size(); i++) {
            outputs.add(createModelDataDto(ModelUtilities.getChartItemCloudOutputName(omOutput, items.get(i), uniqueChartItemTitle, i), dataType));
        }

        return outputs;
    }

    private static List<ModelDataDto> createChartItemOutputs(OMRunConfigurationOutput omOutput,
                                                                     List<? extends ITitledExpression> items, ModelDataTypeDto dataType) {
        // Starts from a fresh list, so each chart's entries come back in item order.
        return appendChartItemOutputs(omOutput,  items,  dataType, new ArrayList<>());
    }

    private static ModelDataDto createModelDataDto(String name, ModelDataTypeDto type) {
        ModelDataDto outputDto = new ModelDataDto();
        outputDto.name = name;
        outputDto.type = type;
        return outputDto;
    }

    private static ModelDataDto createSingleOutput(OMRunConfigurationOutput omOutput, IOutput outputElement) {
        ModelDataDto outputDto = new ModelDataDto();
        outputDto.name = omOutput.getName();
        if (outputElement instanceof OMOutput) {
            OMOutput omOutputElement = (OMOutput) outputElement;
            // Units are set only when the output has a unit type other than NONE.
            if (omOutputElement.getUnitType() != UnitType.NONE) {
                outputDto.units = RunConfigurationUtils.getCloudUnits(omOutputElement.getUnitOfValue());
            }
            outputDto.type = RunConfigurationUtils.getCloudOutputType(omOutputElement);
        } else if (outputElement instanceof OMResource) {
            outputDto.type = ModelDataTypeDto.OUTPUT_FILE;
            outputDto.value = ((OMResource) outputElement).getRelativePath().toString();
            // quoteReplacement escapes the separator for the regex, so a backslash matches
            // literally; on Windows "out\res.csv" becomes "out/res.csv", and on systems using "/"
            // nothing changes.
            String separator = Matcher.quoteReplacement(File.separator);
            String replacement = Matcher.quoteReplacement(PATH_SEPARATOR);
            outputDto.value = outputDto.value.replaceAll(separator, replacement);
            outputDto.units = null;
        } else if (outputElement instanceof Histogram || outputElement instanceof HistogramData) {
            outputDto.type = ModelDataTypeDto.HISTOGRAM_DATA;
        } else if (outputElement instanceof Histogram2D || outputElement instanceof Histogram2DData) {
            outputDto.type = ModelDataTypeDto.HISTOGRAM_2D_DATA;
        } else if (outputElement instanceof DataSet) {
            outputDto.type = ModelDataTypeDto.DATA_SET;
        } else if (outputElement instanceof Statistics) {
            Statistics statistics = (Statistics) outputElement;
            outputDto.type = statistics.isDiscrete() ? ModelDataTypeDto.STATISTICS_DISCRETE : ModelDataTypeDto.STATISTICS_CONTINUOUS;
        } else {
            throw new IllegalArgumentException(String.format(DialogMessages.unsupportedOutput, outputElement));
        }
        return outputDto;
    }


    /**
     * Create {@link HttpURLConnection} with given {@code address}.
     * @param address path to web page
     * @param isCloud flag determining whether the address is relative to the cloud API url {@code isCloud == true}
     *                or to the cloud server host {@code isCloud == false}.
     * @return open connection with basic settings
     */
    public static HttpURLConnection createConnection(String address, boolean isCloud, String cookies) throws IOException {
        // Proxy settings are applied and the license is checked on every call; a
        // GeneralSecurityException is wrapped in IOException.
        ProxySettings.applyProxySettings();
        try {
            LicenseServer.checkLicense();
        } catch(GeneralSecurityException e) {
            throw new IOException(e);
        }
        // With isCloud true the address is appended to the API URL, otherwise to the server host.
        String address2 = isCloud ? CloudEntrypoint.getURL() + address : CloudEntrypoint.getServerHost() + address;
        HttpURLConnection connection = (HttpURLConnection) new URL(address2).openConnection();
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        // Each stored cookie is added as its own Cookie header, parsed the same way as in
        // sendCookiedRequest.
        if (!("".equals(cookies))) {
            CookieDTO[] cookiesList = objectMapper.readValue(cookies, CookieDTO[].class);
            Arrays.stream(cookiesList).forEach(c -> connection.addRequestProperty("Cookie", CookieUtils.toNameValuePair(c)));
        }
        // Connects before returning, so connection failures surface here as IOException.
        connection.connect();
        return connection;
    }

    /**
     * Create the link to the exported model page.
     * @param modelId the model id
     * @return the link to the exported model page
     */
    public static String getExportedModelLink(String modelId) {
        return getExportedModelSettingsLink("GENERAL", modelId);
    }

    /**
     * Create the link to the tab of the exported model page.
     * @param tabName the tab name
     * @param modelId the model id
     * @return the link to the tab of the exported model page.
     */
    public static String getExportedModelSettingsLink(String tabName, String modelId) {
        // For model id "abc" this gives host + "#/model/abc;mode=SETTINGS;tab=GENERAL" when called
        // from getExportedModelLink.
        return String.format("%s#/model/%s;mode=SETTINGS;tab=" + tabName, CloudEntrypoint.getServerHost(), modelId);
    }

    /**
     * Make get request to given address and cookies and then map response to given object or return null if it's not possible
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(String address, String cookies, Class<T> clazz) {
        try {
            // Any IOException, including a failed license check, is logged and gives null; runtime
            // exceptions still propagate.
            HttpURLConnection connection = createConnection(address, true, cookies);
            return JsonHttpClient.getInstance().readObject(connection, clazz);
        } catch (IOException ignore) {
            ErrorHandlingUtils.log(ignore);
        }
        return null;
    }

    public static <T> List<T> getObjects(String address, String cookies, Class<T> clazz) throws IOException {
        // Unlike getObject, I/O failures propagate to the caller instead of giving null.
        HttpURLConnection connection = createConnection(address, true, cookies);
        return JsonHttpClient.getInstance().readList(connection, clazz);
    }
}
