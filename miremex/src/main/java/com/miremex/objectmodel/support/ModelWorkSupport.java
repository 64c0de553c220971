/*
 * Sets up and tears down the workspace side of one open model: a development and a build Eclipse
 * project, each with its source manager and Java project, a work support per active object class,
 * and per-element Java resources, one per generation mode. The static instantiate only constructs,
 * and initialize then runs initializeProjects; dispose undoes that setup. Two property listeners
 * registered on the model keep the active object class supports and Java resources in step with
 * child additions and removals, mark the model dirty and spread the inspection window colour
 * theme. Static helpers find an element's work support through WorkspaceContext and turn source
 * manager folders into Eclipse folder handles inside the project named after the model.
 */
package com.miremex.objectmodel.support;

import com.miremex.UnitsStorage;
import com.miremex.codegen.AL8SourceManager;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.IAL8SourceManagerFactory;
import com.miremex.codegen.ISourceManager;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.InspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.util.ALListenerList;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.localstore.FileSystemResourceManager;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ModelWorkSupport extends AbstractModelWorkSupport {
    /**
     * Both source managers stay null until initializeProjects runs, so the getters below return
     * null on a support that was only instantiated.
     */
    private AL8SourceManager buildSourceManager;
    private AL8SourceManager devSourceManager;

    private final Map<OMActiveObjectClass, ActiveObjectClassWorkSupport> activeObjectSupports = new HashMap<>();
    /**
     * Each element maps to one JavaResource per GenerationMode; entries are created lazily by
     * getJavaResource and removed when the element is removed from the model or recreated.
     */
    private final Map<OMAbstractModelElement, EnumMap<GenerationMode, JavaResource>> javaResources = new HashMap<>();

    protected final ResourceManager resourceManager;
    private IJavaProject devJavaProject;
    private IJavaProject buildJavaProject;
    private final ClassPathManager classPathManager;
    private UnitsStorage unitsStorage;

    /**
     * One static lock shared by every instance; this class only hands it out through
     * getProjectLock.
     */
    private static final ILock projectLock = Job.getJobManager().newLock();
    private final ALListenerList<Runnable> disposeListeners = new ALListenerList<>();

    public static ModelWorkSupport instantiate(final WorkspaceContext context, final OMModel model) {
        return new ModelWorkSupport(context, model);
    }

    public static ModelWorkSupport initialize(final ModelWorkSupport modelWorkSupport,
            final ModelWorkSupportToolkit toolkit) {
        // The cast selects the RunnableWithExceptions form for the lambda, because
        // initializeProjects throws the checked CoreException.
        ExceptionUtil.uncheck((ExceptionUtil.RunnableWithExceptions) () -> modelWorkSupport
                .initializeProjects(toolkit.getSourceManagerFactory()));
        return modelWorkSupport;
    }

    private ModelWorkSupport(
            final WorkspaceContext context,
            final OMModel model) {
        // The context passed here is a WorkspaceContext, which is what lets getContext cast it
        // back.
        super(context, model);
        resourceManager = new ResourceManager(model);
        classPathManager = new ClassPathManager(this);
    }

    /**
     * Steps run in this order: listeners, database, both source managers, then both Java projects
     * (createJavaProject needs each manager's Eclipse project and output folder), classpath
     * refresh, units storage, one support per existing active object class, and resource manager
     * setup.
     */
    private void initializeProjects(final IAL8SourceManagerFactory sourceManagerFactory) throws CoreException {
        ModelUtilities.addPropertyChangeListener(model, modelListener);
        ModelUtilities.addPropertyChangeListener(model, inspectionThemeListener);

        try {
            getContext().getDatabaseManager().initializeDatabaseIfExists(model);
        } catch (SQLException ex) {
            // A database failure is only logged; project setup still continues.
            Logger.log(ex);
        }

        // The development project is named after the model and the build project gets a "_BUILD"
        // suffix, e.g. model "Plant" gives "Plant" and "Plant_BUILD"; getProjectName rebuilds
        // these names, so both places must change together.
        devSourceManager = createSourceManager(model, this, model.getName(), sourceManagerFactory,
                GenerationMode.MODE_DEVELOPMENT);
        buildSourceManager = createSourceManager(model, this,
                model.getName() + "_BUILD", sourceManagerFactory,
                GenerationMode.MODE_BUILD);

        devJavaProject = createJavaProject(devSourceManager.getEclipseProject(),
                devSourceManager,
                GenerationMode.MODE_DEVELOPMENT);
        buildJavaProject = createJavaProject(buildSourceManager.getEclipseProject(),
                buildSourceManager,
                GenerationMode.MODE_BUILD);

        // The refresh runs only once both Java projects exist.
        classPathManager.refreshClassPath();

        unitsStorage = new UnitsStorage(model);

        model.getActiveObjectClasses().forEach(this::activateAOC);
        resourceManager.initialize();

        // This check runs after all projects are set up, so a null model folder throws a
        // NullPointerException naming the model id only at the end.
        Objects.requireNonNull(model.getModelFolder(),
                () -> String.format("Model Folder must be not null (model id: %s)",
                        model.getId()));
    }

    public void activateAOC(OMActiveObjectClass activeObjectClass) {
        // computeIfAbsent makes repeat activation harmless: the first support is kept and no
        // second one is built.
        activeObjectSupports.computeIfAbsent(activeObjectClass,
                omActiveObjectClass -> new ActiveObjectClassWorkSupport(this,
                        omActiveObjectClass));
    }

    @Override
    public WorkspaceContext getContext() {
        return (WorkspaceContext) context;
    }

    public void deactivateAOC(OMActiveObjectClass activeObjectClass) {
        ActiveObjectClassWorkSupport support = activeObjectSupports.remove(activeObjectClass);

        if (support != null) {
            support.dispose();
        } else {
            // Deactivating a class that was never activated only logs an error and changes
            // nothing.
            Logger.error("Expected to be activated: " + activeObjectClass);
        }
    }

    private static IJavaProject createJavaProject(IProject project, AL8SourceManager manager,
            GenerationMode mode) throws CoreException {
        Objects.requireNonNull(project, "Project argument must be not null");
        Objects.requireNonNull(manager, "Source Manager argument must be not null");
        IJavaProject prj = JavaCore.create(project);

        // A null Java project is logged and returned as null; dispose then skips closing it.
        if (prj == null) {
            Logger.error("Java project is not created!");
        } else if (!PRESERVE_ALREADY_EXISTING_FILES) {
            // Compliance, source level and target platform are all set to Java 17 so generated
            // code compiles at one language level.
            String JAVA_VERSION = JavaCore.VERSION_17;
            prj.setOption(JavaCore.COMPILER_COMPLIANCE, JAVA_VERSION);
            prj.setOption(JavaCore.COMPILER_SOURCE, JAVA_VERSION);
            prj.setOption(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JAVA_VERSION);

            prj.setOption(JavaCore.COMPILER_PB_UNUSED_IMPORT, JavaCore.IGNORE);
            prj.setOption(JavaCore.COMPILER_PB_RAW_TYPE_REFERENCE, JavaCore.IGNORE);
            prj.setOption(JavaCore.COMPILER_PB_UNUSED_LOCAL, JavaCore.IGNORE);

            prj.setOption(JavaCore.COMPILER_PB_RAW_TYPE_REFERENCE, JavaCore.IGNORE);
            prj.setOption(JavaCore.COMPILER_PB_UNCHECKED_TYPE_OPERATION, JavaCore.IGNORE);
            prj.setOption(JavaCore.COMPILER_PB_MISSING_SERIAL_VERSION, JavaCore.IGNORE);

            // Compiled classes go to the source manager's output folder, resolved by
            // getOutputEclipseFolder as a folder inside this project.
            prj.setOutputLocation(getOutputEclipseFolder(manager).getFullPath(), null);
        }
        return prj;
    }

    public void dispose(boolean needDeleteProject) {
        // Listeners are removed first, so removals during the rest of teardown do not mark the
        // model dirty or reach deactivateAOC.
        ModelUtilities.removePropertyChangeListener(model, modelListener);
        ModelUtilities.removePropertyChangeListener(model, inspectionThemeListener);

        try {
            getContext().getDatabaseManager().shutdownIfExists(model);
        } catch (SQLException ex) {
            Logger.log(ex);
        }


        // Supports of every active object class and every cached Java resource, in all modes, are
        // disposed before their projects are closed.
        activeObjectSupports.values().forEach(ActiveObjectClassWorkSupport::dispose);
        javaResources.values().stream().flatMap(resourceMap -> resourceMap.values().stream())
                .forEach(JavaResource::dispose);

        // Null when initialization never created the Java project; then there is no project to
        // close.
        if (devJavaProject != null) {
            closeJavaProject(devJavaProject, needDeleteProject);
        }
        if (buildJavaProject != null) {
            closeJavaProject(buildJavaProject, needDeleteProject);
        }
        resourceManager.dispose();
        // Dispose listeners run once, after all resources are released, and the list is then
        // cleared so a later dispose does not run them again.
        disposeListeners.forEach(Runnable::run);
        disposeListeners.clear();
    }

    /**
     * Clears local history, closes the Java element, closes the project if it is accessible and,
     * on request, deletes it with its content; a CoreException is logged and skips the remaining
     * steps for this project only.
     */
    private static void closeJavaProject(IJavaProject javaProject, boolean needDeleteProject) {
        IProject project = javaProject.getProject();
        try {
            project.clearHistory(null);
            javaProject.close();

            if (project.isAccessible()) {
                project.close(null);
            }

            if (needDeleteProject && project.exists()) {
                // The arguments ask Eclipse to delete the content on disk too and to force the
                // delete even if resources are out of sync.
                project.delete(true, true, null);
            }
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    public AL8SourceManager getDevSourceManager() {
        return devSourceManager;
    }

    public AL8SourceManager getBuildSourceManager() {
        return buildSourceManager;
    }

    /**
     * Returns null before initialization, when no source manager exists yet.
     */
    public IProject getDevEclipseProject() {
        return devSourceManager != null ? devSourceManager.getEclipseProject() : null;
    }

    public IProject getBuildEclipseProject() {
        return buildSourceManager != null ? buildSourceManager.getEclipseProject() : null;
    }


    public IJavaProject getDevJavaProject() {
        return devJavaProject;
    }

    public IJavaProject getBuildJavaProject() {
        return buildJavaProject;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ClassPathManager getClassPathManager() {
        return classPathManager;
    }

    public UnitsStorage getUnitsStorage() {
        return unitsStorage;
    }

    public static ILock getProjectLock() {
        return projectLock;
    }

    /**
     * Registered runnables are run at the end of dispose.
     */
    public void addDisposeListener(Runnable runnable) {
        disposeListeners.addImpl(runnable);
    }

    public void removeDisposeListener(Runnable runnable) {
        disposeListeners.removeImpl(runnable);
    }

    /**
     * Disposes the element's resources for every mode; an element with no cached entry is a no-op.
     */
    protected void disposeJavaResources(OMAbstractModelElement element) {
        EnumMap<GenerationMode, JavaResource> resourceMap = javaResources.remove(element);
        if (resourceMap != null) {
            resourceMap.values().forEach(JavaResource::dispose);
        }
    }

    /**
     * Uses the cached map, else builds one if the element type supports Java resources; otherwise
     * it walks up the parents, so an unsupported element gets its nearest supported ancestor's
     * resource for the mode. Only an element without such an ancestor ends with an error log and
     * null.
     */
    @Override
    public JavaResource getJavaResource(OMAbstractModelElement element, GenerationMode mode) {
        EnumMap<GenerationMode, JavaResource> mapResource = javaResources.get(element);
        if (mapResource == null) {
            mapResource = initJavaResourcesIfSupported(element);
        }
        if (mapResource != null) {
            return mapResource.get(mode);
        }
        OMAbstractModelElement parent = element.getParent();
        if (parent != null) {
            return getJavaResource(parent, mode);
        }
        Logger.error("Unknown parent for " + element);
        return null;
    }

    /**
     * Disposing first drops the old map, so the new resources replace rather than sit beside the
     * old ones; an unsupported element is left with no entry and an error is logged.
     */
    public void recreateJavaResources(OMAbstractModelElement element) {
        disposeJavaResources(element);
        if (initJavaResourcesIfSupported(element) == null) {
            Logger.error("Can't recreate java resources for " + element);
        }
    }

    /**
     * Starts the search at the model, which also reaches the model's direct children.
     */
    public JavaResource findJavaResource(IPath filePath) {
        return findJavaResource(model, filePath);
    }

    /**
     * Only looks at resources already cached, never creating any; the first resource whose file
     * matches wins, checked in GenerationMode declaration order, since EnumMap iterates that way.
     * For a model, each direct child is tried after the model's own resources.
     */
    public JavaResource findJavaResource(OMAbstractModelElement element, IPath filePath) {
        EnumMap<GenerationMode, JavaResource> mapResource = javaResources.get(element);
        if (mapResource == null) {
            return null;
        }

        Optional<JavaResource> res = mapResource.values().stream()
                .filter(jr -> jr.isInFile(filePath)).findFirst();
        if (!res.isPresent() && element instanceof OMModel) {
            res = ((OMModel) element).getChildren().stream()
                    .map(child -> findJavaResource(child, filePath))
                    .filter(Objects::nonNull)
                    .findFirst();
        }
        return res.orElse(null);
    }

    protected EnumMap<GenerationMode, JavaResource> initJavaResourcesIfSupported(
            OMAbstractModelElement element) {
        // isSupportedByJavaResource and getCustomSourceFileName come from the superclass and
        // decide which elements get their own resources and their file name.
        if (isSupportedByJavaResource(element)) {
            // One JavaResource per GenerationMode value is collected into an EnumMap; the merge
            // function throws only if a key repeats, which distinct enum values never do.
            EnumMap<GenerationMode, JavaResource> resourceMap = Stream.of(GenerationMode.values())
                    .collect(Collectors.toMap(
                            mode -> mode,
                            mode -> new JavaResource(this, element,
                                    getCustomSourceFileName(element), mode),
                            (javaRes, javaRes2) -> {
                                throw new IllegalStateException(
                                        String.format("Duplicate key %s", javaRes));
                            },
                            () -> new EnumMap<>(GenerationMode.class)));
            // put replaces any existing map for the element without disposing it, which is why
            // recreateJavaResources disposes first.
            javaResources.put(element, resourceMap);
            return resourceMap;
        }
        return null;
    }

    /**
     * Resolves element to model, to workspace context, to work support; each missing link logs an
     * error and returns null instead of throwing.
     */
    public static JavaResource tryGetJavaResource(OMAbstractModelElement omae,
            GenerationMode mode) {
        OMModel model = omae.getModel();
        if (model == null) {
            Logger.error("Trying to get java resource for element not belonging to any model: %s / %s",
                    omae, mode);
            return null;
        }
        WorkspaceContext context = WorkspaceContext.tryGetFor(model);
        if (context != null) {
            ModelWorkSupport modelWorkSupport = context.tryGetModelWorkSupport(model);
            if (modelWorkSupport != null) {
                return modelWorkSupport.getJavaResource(omae, mode);
            }
        }
        Logger.error("Model Work Support not found: trying to get java resource for element in the "
                        + "already-closed / not opened model: %s / %s",
                omae, mode);
        return null;
    }

    /**
     * Unless the inherited preserve flag is set, an existing project is deleted first; delete
     * failures are only logged. Then a missing project is created, a closed one is opened (or
     * deleted with its content and recreated if opening fails), and an open one is refreshed from
     * disk before the factory builds the manager and organizes its folders.
     */
    private static AL8SourceManager createSourceManager(OMModel model,
            ModelWorkSupport workSupport, String eclipseProjectName,
            IAL8SourceManagerFactory sourceManagerFactory, GenerationMode mode) throws CoreException {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = ws.getRoot();
        IProject project = root.getProject(eclipseProjectName);
        try {
            if (project.exists() && !PRESERVE_ALREADY_EXISTING_FILES) {
                project.delete(true, null);
            }
        } catch (Throwable ex) {
            Logger.log(ex);
        }

        if (!project.exists()) {
            createEclipseProject(eclipseProjectName, ws, project);
        } else if (!project.isOpen()) {
            try {
                project.open(IResource.NONE, null);
            } catch (Throwable ex) {
                // the project can't be opened: remove it together with its content and create it anew
                try {
                    project.delete(IResource.FORCE | IResource.ALWAYS_DELETE_PROJECT_CONTENT, null);
                } catch (Throwable e) {
                    Logger.log(e);
                }
                createEclipseProject(eclipseProjectName, ws, project);
            }
        } else {
            // DEPTH_INFINITE refreshes the whole project tree, so files changed on disk outside
            // Eclipse are seen.
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        }
        AL8SourceManager sourceManager = sourceManagerFactory.newSourceManager(model,
                workSupport,
                mode,
                project);
        sourceManager.organizeFolders();
        return sourceManager;
    }

    private static void createEclipseProject(String eclipseProjectName,
            IWorkspace ws, IProject project) throws CoreException {
        IProjectDescription projectDesc = ws.newProjectDescription(eclipseProjectName);
        // A null location places the project in the workspace's default location.
        projectDesc.setLocation(null);
        if (!project.exists()) {
            try {
                project.create(projectDesc, null);
            } catch (ResourceException ex) {
                // a saved project description is left over: delete its .project file and retry
                FileSystemResourceManager sysResManager =
                        ((Workspace) ws).getFileSystemManager();
                if (sysResManager.hasSavedDescription(project)) {
                    IFileStore projectFileStore =
                            sysResManager.getStore(project).getChild(".project");
                    projectFileStore.delete(EFS.NONE, null);
                    // The retry happens only when a saved description exists; otherwise the
                    // exception is dropped and the open below runs on the project as it stands.
                    project.create(projectDesc, null);
                }
            }
        }
        project.open(IResource.NONE, null);
        projectDesc = project.getDescription();
        // setNatureIds replaces the whole list, leaving the Java nature as the only one.
        projectDesc.setNatureIds(new String[]{JavaCore.NATURE_ID});
        project.setDescription(projectDesc, IResource.FORCE, null);
    }

    public static ModelWorkSupport getFor(OMModel model) {
        return WorkspaceContext.getFor(model).getModelWorkSupport(model);
    }

    public static ModelWorkSupport findFor(OMAbstractModelElement element) {
        // An element outside any model throws a NullPointerException that names the element and
        // its id.
        return getFor(Objects.requireNonNull(element.getModel(),
                () -> String.format(
                        "Internal error: Element should be in the model: %s (id: %s)",
                        element, element.getId())));
    }

    public static IJavaProject getDevJavaProject(OMModel model) {
        return getFor(model).getDevJavaProject();
    }

    public static IJavaProject getBuildJavaProject(OMModel model) {
        return getFor(model).getBuildJavaProject();
    }

    public static IProject getDevEclipseProject(OMModel model) {
        return getFor(model).getDevEclipseProject();
    }

    public static IProject getBuildEclipseProject(OMModel model) {
        return getFor(model).getBuildEclipseProject();
    }

    public static ISourceManager getDevSourceManager(OMModel model) {
        // Unlike the build variant, this returns the wrapped ISourceManager rather than the
        // AL8SourceManager.
        return getFor(model).getDevSourceManager().getManager();
    }

    public static AL8SourceManager getBuildSourceManager(OMModel model) {
        return getFor(model).getBuildSourceManager();
    }

    public static ResourceManager getResourceManager(OMModel model) {
        return getFor(model).getResourceManager();
    }

    private static String getProjectName(ISourceManager sourceManager) {
        OMModel model = sourceManager.getModel();
        String modelName = model.getName();
        // The switch covers both generation modes and matches the names built in
        // initializeProjects: the model name, or the model name plus "_BUILD".
        return switch (sourceManager.getGenerationMode()) {
            case MODE_DEVELOPMENT -> modelName;
            case MODE_BUILD -> modelName + "_BUILD";
        };
    }

    private static IFolder toEclipseFolder(final Path folder, String projectName) {
        // getProject returns a handle even if no such project exists.
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        String relativePath = FileUtils.getRelativePath(project.getLocation().toOSString(),
                folder.toString());
        // The path of the folder relative to the project location becomes a folder handle inside
        // the project; the folder itself need not exist.
        return project.getFolder(relativePath);
    }

    public static IFolder getModelPackageEclipseFolder(AL8SourceManager buildSourceManager) {
        return getModelPackageEclipseFolder(buildSourceManager.getManager());
    }

    public static IFolder getModelPackageEclipseFolder(ISourceManager sourceManager) {
        return toEclipseFolder(sourceManager.getModelPackageFolder(),
                getProjectName(sourceManager));
    }

    /**
     * Despite the parameter name, any mode's manager works; createJavaProject also passes the
     * development manager to getOutputEclipseFolder.
     */
    public static IFolder getGenSourcesEclipseFolder(AL8SourceManager buildSourceManager) {
        return toEclipseFolder(buildSourceManager.getManager().getGenSourcesFolder(),
                getProjectName(buildSourceManager.getManager()));
    }

    public static IFolder getOutputEclipseFolder(AL8SourceManager buildSourceManager) {
        return toEclipseFolder(buildSourceManager.getManager().getOutputFolder(),
                getProjectName(buildSourceManager.getManager()));
    }

    public static IFile findSourceFileByClassName(AL8SourceManager buildSourceManager,
            String className) {
        IFolder modelPackageFolder = getModelPackageEclipseFolder(buildSourceManager);
        assert modelPackageFolder != null;
        // className is given without extension; the returned handle may point to a file that does
        // not exist.
        return modelPackageFolder.getFile(className + ".java");
    }


    /**
     * Forwards a change of the inspection window colour theme on the model to the inspection
     * windows found under each active object class; the propagating flag makes calls arriving
     * during that loop return at once.
     */
    private final PropertyChangeListener inspectionThemeListener = new PropertyChangeListener() {
        private boolean propagating = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (propagating) {
                return;
            }
            if (!"INSPECTION_WINDOW_COLOR_THEME".equals(evt.getPropertyName())) {
                return;
            }

            propagating = true;
            try {
                for (OMActiveObjectClass omaoc : ModelWorkSupport.this.getModel().getActiveObjectClasses()) {
                    propagateToElement(omaoc, evt);
                }
            } finally {
                propagating = false;
            }
        }

        // Depth-first walk: a library element controller still gets its own window updated, but
        // its children are not visited.
        private void propagateToElement(OMAbstractModelElement element, PropertyChangeEvent evt) {
            if (element instanceof IElementWithInspectionWindow windowedElement) {
                propagateToWindow(windowedElement.getInspectionWindow(), evt);
            }
            if (element instanceof OMLibraryElementController) {
                // children of library element controllers are not traversed
                return;
            }
            if (element instanceof IReadContainer container) {
                for (OMAbstractModelElement child : container.getChildren()) {
                    propagateToElement(child, evt);
                }
            }
        }

        private void propagateToWindow(final OMInspectionWindow window,
                final PropertyChangeEvent evt) {
            // The window that fired the event is skipped so it does not receive its own change
            // back.
            if (window == evt.getSource()) {
                // the event is fired by this window, skip it to prevent cyclic invocation
                return;
            }
            if (window.isCoordinatesConfigured()) {
                // only windows with configured coordinates receive the theme
                ((InspectionWindow) window)
                        .firePropertyChangeWithoutCheck("INSPECTION_WINDOW_COLOR_THEME",
                        evt.getOldValue(), evt.getNewValue());
            }
        }
    };

    /**
     * Every event except service, reference-resolving and unused-resource changes marks the model
     * dirty; child add and remove events then also keep the active object class supports and
     * cached Java resources in step.
     */
    private final PropertyChangeListener modelListener = evt -> {
        if (!PropertyConstants.isServicePropertyChange(evt) && !PropertyConstants.isReferenceResolvingPropertyChange(
                        evt) && !PropertyConstants.isUnusedResourceChangeEvent(evt)) {
            getModel().setDirty(true);
        }

        switch (evt.getPropertyName()) {
            case "Child added" -> {
                if (evt.getNewValue() instanceof OMActiveObjectClass) {
                    activateAOC((OMActiveObjectClass) evt.getNewValue());
                }
            }
            case "Child removed" -> {
                Object oldChildObj = evt.getOldValue();
                if (oldChildObj instanceof OMActiveObjectClass) {
                    deactivateAOC((OMActiveObjectClass) oldChildObj);
                }
                // Runs for any removed child, not only active object classes, and assumes the old
                // value is a model element.
                disposeJavaResources((OMAbstractModelElement) evt.getOldValue());
            }
            default -> {
            }
        }
    };
}
