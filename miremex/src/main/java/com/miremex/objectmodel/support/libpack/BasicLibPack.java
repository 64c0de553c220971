/*
 * Lib pack backed by one OSGi bundle: a predicate passed in by the caller decides whether the pack
 * applies to a model and export type, and the jar list is found on first request and cached. The
 * bundle is looked up by plugin id and cached as well. Jars are gathered by walking the bundle's
 * files on disk and matching them against a glob built from the root path, which may name a
 * folder, one jar or a wildcard pattern.
 */
package com.miremex.objectmodel.support.libpack;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.util.Logger;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BasicLibPack extends AbstractLibPack {

    private final String pluginId;

    private Bundle cachedBundle;

    private final String rootPath;

    /**
     * Null until getJarPaths first runs; then the unmodifiable result, kept even when the search
     * failed and gave an empty list, so the search is not repeated.
     */
    private List<IPath> jarPaths = null;

    private final BiPredicate<OMModel, ExportType> predicate;


    public BasicLibPack(String pluginId, String rootPath, BiPredicate<OMModel, ExportType> predicate) {
        this.pluginId = pluginId;
        this.rootPath = rootPath;
        this.predicate = predicate;
    }

    String getPluginId() {
        return pluginId;
    }

    String getRootPath() {
        return rootPath;
    }

    @Override
    public boolean isRequiredFor(OMModel model, ExportType type) {
        return predicate.test(model, type);
    }

    @Override
    public List<IPath> getJarPaths() {
        if (jarPaths == null) {
            jarPaths = findJarPaths();
        }
        return jarPaths;
    }

    private Bundle getBundle() {
        try {
            if (cachedBundle == null) {
                cachedBundle = Platform.getBundle(pluginId);
                if (cachedBundle == null) {
                    // Passed through sneakyThrow unwrapped, so the catch block in findJarPaths
                    // logs it and an empty list is returned.
                    throw new Exception(String.format("Bundle for plugin %s not found!", pluginId));
                }
            }
            return cachedBundle;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    private List<IPath> findJarPaths() {
        List<IPath> systemDependencyPlugins = new ArrayList<>();
        try {
            Bundle bundle = getBundle();

            // getBundleFileLocation returns an Optional; if it is empty, get throws and the catch
            // below logs the failure.
            File projectRootFile = FileLocator.getBundleFileLocation(bundle).get();

            if(projectRootFile.isDirectory()) {

                if (this.rootPath.contains("*")) {
                    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**/" + rootPath);
                    collectJars(systemDependencyPlugins, projectRootFile, matcher);
                } else {
                    URL url = FileLocator.find(bundle, new Path(rootPath), null);
                    if (url == null) {
                        throw new Exception("Lib pack path not found");
                    }

                    url = FileLocator.resolve(url);
                    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**/*.jar");
                    // Spaces are escaped because the URI constructor rejects them. A root path
                    // naming a folder yields every jar beneath it, while one naming a jar file
                    // yields just that file.
                    File file = Paths.get(new URI(url.toString().replace(" ", "%20"))).toFile();
                    collectJars(systemDependencyPlugins, file, matcher);
                }
            } else {
                // bundle is packaged as a single file
                PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**/*.jar");
                // For a packed bundle the bundle file itself is the only candidate, added when its
                // name ends in .jar; the root path is compared with it only to decide on the
                // warning.
                collectJars(systemDependencyPlugins, projectRootFile, matcher);
                if (!projectRootFile.toString().endsWith(rootPath)) {
                    Logger.warning("Lib pack rootFolder name mismatch: %s / %s VS %s", pluginId, rootPath, projectRootFile);
                }
            }
        } catch (Exception e) {
            Logger.log(e, "Couldn't locate the lib pack content: %s / %s", pluginId, rootPath);
        }
        return Collections.unmodifiableList(systemDependencyPlugins);
    }

    private void collectJars(List<IPath> systemDependencyPlugins, File dir, PathMatcher matcher) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                collectJars(systemDependencyPlugins, f, matcher);
            }
            return;
        }
        if(matcher.matches(Paths.get(dir.getAbsolutePath()))) {
            systemDependencyPlugins.add(new Path(dir.getAbsolutePath()));
        }
    }

    // rethrows a checked throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
