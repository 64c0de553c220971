/*
 * Builds the raw Eclipse classpath of a model's development and build Java projects from the
 * model's current dependencies. For a given mode, refreshClassPath picks that mode's project pair.
 * It then collects entries in a fixed order: the default JRE, linked engine bundle folders (only
 * under Eclipse), the generated source folder, dependent libraries, dependent model projects,
 * module class-path entries and library pack jars. Finally it replaces the project's raw classpath
 * with that list. updateClassPathFlag is a dirty mark that ClassPathWorkspaceManager sets and
 * reads. The static helpers answer questions about a model's content and extend a classpath
 * string.
 */
package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.engine.UtilitiesArray;
import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMClassPathEntry;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.osgi.framework.Bundle;

public class ClassPathManager {
    private static final boolean debug = false;

    /**
     * Starting value for the attribute arrays; an entry with no javadoc match keeps this
     * zero-length array.
     */
    private static final IClasspathAttribute[] EMPTY_ATTRIBUTES = new IClasspathAttribute[0];

    private final OMModel model;
    /**
     * Dirty mark for this model's classpath; starts false and is only stored and returned here,
     * never acted on by this class.
     */
    private boolean updateClassPathFlag = false;
    private ModelWorkSupport modelWorkSupport;

    public ClassPathManager(ModelWorkSupport modelWorkSupport) {
        this.modelWorkSupport = modelWorkSupport;
        this.model = modelWorkSupport.getModel();
    }

    /**
     * Development is refreshed before build; a JavaModelException from the first call propagates
     * and skips the second.
     */
    public void refreshClassPath() throws JavaModelException {
       refreshClassPath(GenerationMode.MODE_DEVELOPMENT);
       refreshClassPath(GenerationMode.MODE_BUILD);
    }
    
    /**
     * Sets an Eclipse classPath (Raw) according to the current model state.
     */
    public void refreshClassPath(GenerationMode mode) throws JavaModelException {
        // create class path entries
        List<IClasspathEntry> entries = new ArrayList(8);
        IJavaProject javaProject;
        IProject project;
        
        // A null or unknown mode falls through both == checks to the IllegalArgumentException, so
        // neither project is touched.
        if (mode == GenerationMode.MODE_BUILD) {
            javaProject = modelWorkSupport.getBuildJavaProject();
            project = modelWorkSupport.getBuildEclipseProject();
        } else if (mode == GenerationMode.MODE_DEVELOPMENT) {
            javaProject = modelWorkSupport.getDevJavaProject();
            project = modelWorkSupport.getDevEclipseProject();
        } else {
            throw new IllegalArgumentException("Wrong mode argument provided: " + mode);
        }

        // The JRE container is always the first entry, ahead of engine and model classes.
        entries.add(defaultJreEntry());
        // The engine folder links are added only when RuntimeEnvironment.isUnderEclipse() is true.
        if (RuntimeEnvironment.isUnderEclipse()) {
            // Each bundle folder is linked into the project; all but the last use the "classes"
            // folder, while core8 contributes "ms.classes", giving the link
            // "com.miremex.core8_ms.classes".
            addEngineFolderLink(entries, project, "com.miremex.engine", "classes");
            addEngineFolderLink(entries, project, "com.miremex.engine.database", "classes");
            addEngineFolderLink(entries, project, "com.miremex.engine.datautil", "classes");
            addEngineFolderLink(entries, project, "com.miremex.engine.editorapi", "classes");
            addEngineFolderLink(entries, project, "com.miremex.engine.gis", "classes");
            addEngineFolderLink(entries, project, "com.miremex.engine.sa", "classes");
            addEngineFolderLink(entries, project, "com.miremex.core8", "ms.classes");
        }
        // This is the only source entry; every other entry is a library, project or container.
        entries.add(generatedSourcesEntry(mode));
        addDependentLibraryEntries(entries);
        addDependentModelEntries(entries, mode);
        addModuleClassPathEntries(entries);
        addLibPackJars(entries);
 
        // The raw classpath is replaced as a whole, so any entry not collected above is dropped
        // from the project.
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
    }
    
     

    private static void logResolvedClasspath(IJavaProject javaProject) throws JavaModelException {
        StringBuilder sb = new StringBuilder();
            sb.append(String.format("****** Resolved Classpath for  %s *********", javaProject.getElementName()));
            for (IClasspathEntry entry: javaProject.getResolvedClasspath(true)) {
                sb.append("\n\"" +entry.getPath() + "\", "); 
            }
            sb.append("\n*************************************");
            Logger.info(sb.toString());
    }

    private IClasspathEntry defaultJreEntry() {
        return JavaRuntime.getDefaultJREContainerEntry();
    }


    /**
     * Library pack jars whose path ends with one of the engine javadoc jar names get the engine
     * javadoc; a path ending in "OptQuest.jar" gets the optimizer's javadoc zip; any other jar
     * keeps no attributes. The last argument of newLibraryEntry marks every such entry as
     * exported.
     */
    private IClasspathEntry createLibraryEntry(IPath path) {
        IClasspathAttribute[] attributes = EMPTY_ATTRIBUTES;
        String pathStr = path.toString();
        if (LibPackRegistry.ENGINE_JAVADOC_JAR_NAMES.stream().anyMatch( jarName-> pathStr.endsWith(jarName))) {
            attributes = withJavadocAttribute(attributes, "com.miremex.engine", "javadoc");
        } else if (pathStr.endsWith("OptQuest.jar")) {
            attributes = withJavadocAttribute(attributes,"com.miremex.optimizer", "ext"+File.separator+"OptQuestJavaDoc.zip");
        }
        return JavaCore.newLibraryEntry(path, null, null, null, attributes, true);
    }

    /**
     * Looks up relativePath inside the bundle and, if found, appends a javadoc-location attribute
     * with the resolved URL. For example, a resolved href ending in ".zip" becomes "jar:" + href +
     * "!/". When the path is not found, or resolving fails with IOException, the input array is
     * returned unchanged.
     */
    private static IClasspathAttribute[] withJavadocAttribute(IClasspathAttribute[] attributes, String bundleName, String relativePath) {
        try {
            URL url = FileLocator.find(Platform.getBundle(bundleName),new Path(relativePath), null);
            if (url != null) {
                String href = FileLocator.resolve(url).toString();
                if (StringUtilities.endsWithIgnoreCase(href, ".zip") || StringUtilities.endsWithIgnoreCase(href, ".jar")) {
                    // archives are addressed with the jar: prefix
                    href = "jar:" +href + "!/";
                }
                attributes = UtilitiesArray.concatenateArrays(attributes, new IClasspathAttribute[]{JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, href)});
            }
        } catch (IOException e) {
            // A missing javadoc is logged only when RuntimeEnvironment.isUnderEclipse() is false.
            if (!RuntimeEnvironment.isUnderEclipse()) Logger.log(e, "No javadoc for %s : %s", bundleName, relativePath);
        }
        return attributes;
    }



    /**
     * Links the bundle folder into the project under bundleName + "_" + relativePath, for example
     * "com.miremex.core8_ms.classes". The link is then added as an exported library with engine
     * javadoc.
     */
    private void addEngineFolderLink(List<IClasspathEntry> entries, IProject project, String bundleName, String relativePath) {
        // Any Throwable, such as a missing bundle or a failed link, is logged and only this entry
        // is omitted; the rest of the classpath is still built.
        try {
            URL url = FileLocator.find(Platform.getBundle(bundleName), new Path(relativePath), null);
            URL resolved = FileLocator.resolve(url);
            IPath engineClasspath = new Path(resolved.getPath());

            // The link name joins bundle and folder, for example "com.miremex.engine_classes", so
            // each bundle folder gets its own link.
            IFolder link = project.getFolder(bundleName+ "_"+ relativePath);
            // An existing link is deleted (forced) and recreated so that it always points at the
            // currently resolved bundle location.
            if (link.exists()) {
                link.delete(true, null);
            }
            link.createLink(engineClasspath.removeTrailingSeparator(), IResource.NONE, null);

            IClasspathAttribute[] attributes = EMPTY_ATTRIBUTES;
            attributes = withJavadocAttribute(attributes, "com.miremex.engine", "javadoc");
            // The entry uses the link's workspace path rather than the file-system path, and it is
            // exported.
            IClasspathEntry containerEntry = JavaCore.newLibraryEntry(link.getFullPath(), null, null, null, attributes, true);
            entries.add(containerEntry);
        } catch (Throwable t) {
            Logger.log(t, "Cannot resolve the path to %s / %s folder.", bundleName, relativePath);
        }
    }

    /**
     * The folder is chosen with the same mode checks as refreshClassPath, so an unknown or null
     * mode throws here as well.
     */
    private IClasspathEntry generatedSourcesEntry(GenerationMode mode) {
        IFolder genSourcesFolder;
        if (mode == GenerationMode.MODE_BUILD) {
            genSourcesFolder = ModelWorkSupport.getGenSourcesEclipseFolder(modelWorkSupport.getBuildSourceManager());
        } else if (mode == GenerationMode.MODE_DEVELOPMENT) {
            genSourcesFolder = ModelWorkSupport.getGenSourcesEclipseFolder(modelWorkSupport.getDevSourceManager());
        } else {
            throw new IllegalArgumentException("Wrong mode argument provided: " + mode);
        }
        
        return JavaCore.newSourceEntry(genSourcesFolder.getFullPath());
    }


 
    
    /**
     * The loop variable shadows the model field; each dependent model contributes one project
     * entry for the same mode.
     */
    private void addDependentModelEntries(List<IClasspathEntry> entries, GenerationMode mode) {
        List<OMModel> models = DependenciesUtils.getDependentModels(model, false);
        for(OMModel model: models) {
            entries.add(dependentProjectEntry(model, mode));
        }
    }

    /**
     * Each dependent library becomes an exported library entry whose javadoc location is the "doc"
     * folder beside the library file; for example, a library at /libs/x/lib.jar gets
     * file:/libs/x/doc/.
     */
    private void addDependentLibraryEntries(List<IClasspathEntry> entries) {
        List<OMLibrary> libraries = DependenciesUtils.getDependentLibraries(model);
        for (OMLibrary library : libraries) {
            String docPath;
            try {
                // URL of the "doc" folder next to the library file
                docPath = new File(new File(library.getLibraryFileName()).getParentFile(), "doc").toURI().toURL().toString();
            } catch (MalformedURLException e) {
                docPath = "";
                Logger.log(e);
            }
            IClasspathEntry classpathEntry = JavaCore.newLibraryEntry(new Path(library.getLibraryFileName()), null, null, null, new IClasspathAttribute[] {
                    JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, docPath) },
                    true);

            entries.add(classpathEntry);
        }
    }

    /**
     * Unlike the if-chains above, a null mode here throws NullPointerException from the enum
     * switch, and any other value throws IllegalArgumentException.
     */
    private IClasspathEntry dependentProjectEntry(OMModel dependentModel, GenerationMode mode) {
        IJavaProject dependentJavaProject;
        switch (mode) {
        case MODE_DEVELOPMENT:
            dependentJavaProject =  ModelWorkSupport.getDevJavaProject(dependentModel);
            break;
        case MODE_BUILD:
            dependentJavaProject =  ModelWorkSupport.getBuildJavaProject(dependentModel);
            break;
        default:
            throw new IllegalArgumentException("Incorrect generationMode("+mode+")");
        }

        return JavaCore.newProjectEntry(dependentJavaProject.getPath());
    }

    /**
     * Duplicates are detected by bare file name across all modules, so the first module listed
     * wins. For example, "a/util.jar" in one module and "b/util.jar" in a later one yield only the
     * first. Relative names are resolved against the module's entries folder with '/' separators.
     * These entries are not exported, and a failing entry is logged and skipped.
     */
    private void addModuleClassPathEntries(List<IClasspathEntry> entries) {
        Set<String> filesMap = new HashSet<String>();
        List<IModule> modules = DependenciesUtils.getDependentModules(model, true);
        for (IModule module: modules) {
            for (OMClassPathEntry classPathEntry : module.getClassPathEntries()) {
                final String entryName = FileUtils.getFileName(classPathEntry.getFileName());
                if(!filesMap.add(entryName))  // skip entries whose file name was already added
                    continue;
                String absFileName = classPathEntry.getFileName();
                if (classPathEntry.isRelative()) {
                    absFileName = new File(module.getClassPathEntriesFolder(), absFileName).getAbsolutePath().replace(File.separatorChar, '/');
                }
                IPath libJarPath = new Path(absFileName);
                try {
                    entries.add(JavaCore.newLibraryEntry(libJarPath, null, null, false));
                } catch (Throwable ex) {
                    Logger.log(ex);
                }
            }
        }
    }
  
    private static IPath findBundlePath(String name, Bundle bundle) {
        if (bundle != null) {
            URL url = FileLocator.find(bundle, new Path(name), null);
            if (url != null) {
                URL location;
                try {
                    location = FileLocator.resolve(url);
                    return new Path(location.getFile());
                }
                catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Appends ";" plus the absolute path of each regular file ending in ".jar" (case-sensitive) in
     * the bundle's lib folder; for example, "x" with lib/a.jar becomes "x;/…/lib/a.jar". If the
     * lib folder is missing or cannot be listed, the input is returned unchanged. The order
     * follows File.listFiles, which does not guarantee an order.
     */
    public static String updateClassPath(Bundle bundle, String modClassPath) {
        URL url = FileLocator.find(bundle, new Path("lib"), null);
        if (url == null) return modClassPath;

        URL location;
        try {
            location = FileLocator.resolve(url);
            
            File jars = new File(location.getPath());
            File[] files = jars.listFiles();
            if (files == null) return modClassPath;
            for( File f: files) {
                if (!f.isFile()) continue;
                if (!f.getName().endsWith(".jar")) continue;

                IPath jarPath =  new Path(f.getAbsolutePath());
                try {
                    String absolutePath = jarPath.toFile().getAbsolutePath();
                    modClassPath = modClassPath.concat(";" + absolutePath);
                } catch (Throwable t) {
                    Logger.log(t);
                }

            }           
        } catch (IOException e) {
            Logger.log(e);
        }
        return modClassPath;
    }
     
    public boolean isUpdateClassPathFlag() {
        return updateClassPathFlag;
    }

    public void setUpdateClassPathFlag(boolean updateClassPathFlag) {
        this.updateClassPathFlag = updateClassPathFlag;
    }
    
    
    /**
     * No compiled-by version is given, so the registry is asked for the jars with a null version.
     */
    private void addLibPackJars(List<IClasspathEntry> entries) {
        String compiledByVersionOrNull = null;
        ArrayList<IPath> jars = LibPackRegistry.getInstance().getJars(model, compiledByVersionOrNull);
        for(IPath jar :jars) entries.add(createLibraryEntry(jar));
    }

    /**
     * True as soon as any container of the model has at least one text file.
     */
    public static boolean containsTextFile(OMModel model) {
        for(OMAbstractContainerElement container: model.getContainers()) {
            if (!container.getTextFiles().isEmpty()) return true;
        }
        return false;
    }
    /**
     * Depth-first search that stops at the first element that is shown in 3D or is an Object3D. It
     * descends into nested containers and, for active object classes, into the classes of embedded
     * objects whose reference is resolved; unresolved references are skipped.
     */
    public static final boolean contains3DElement(IContainer cntr) {
        for (OMAbstractModelElement el : cntr.getChildren()) {
            if(ModelUtilities.isShowIn3D(el)) {
                return true;
            }
            if(el instanceof Object3D) {
                return true;
            }
            if (el instanceof IContainer && contains3DElement((IContainer)el)) {
                return true;
            }
        }
        if (cntr instanceof OMActiveObjectClass) {
            for (OMEmbeddedObject eo : ((OMActiveObjectClass) cntr).getEmbeddedObjects()) {
                if (eo.getAocReference().isResolved()) {
                        if (contains3DElement((IContainer) eo.getAocReference().getElement())) {
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Currently this is true exactly when usesTextures is true.
     */
    public static final boolean usesEngineResources(OMModel mdl) {
        if (usesTextures(mdl)) return true;
        return false;
    }
    
    /**
     * True if any element at any depth has a road background, fill, line or road delimiter
     * material. Unlike contains3DElement, it does not follow embedded objects into their classes.
     */
    public static final boolean usesTextures(IContainer cntr) {
        for (OMAbstractModelElement el : cntr.getChildren()) {

            if(el instanceof OMRoadNetwork && ((OMRoadNetwork)el).getRoadBackgroundMaterial()!=null) return true;
            if (el instanceof IContainer && usesTextures((IContainer)el)) {
                return true;
            }

            if(el instanceof IFillMaterialEnabled && ((IFillMaterialEnabled)el).getFillMaterial()!=null) return true;
            if(el instanceof ILineMaterialEnabled && ((ILineMaterialEnabled)el).getLineMaterial()!=null) return true;
            if(el instanceof OMRoad && ((OMRoad)el).getRoadDelimiterMaterial()!=null) return true;
        }

        return false;
    }
}
