/*
 * Holds a fixed, ordered list of lib packs and works out which jars a model needs: each pack's
 * predicate is tested against the model and export type, and the jar paths of the matching packs
 * are merged in list order without duplicates. A null export type stands for the model's own class
 * path in the IDE. Helpers filter jars by the version in their file names, gather jars across
 * dependent models, map a jar path to its exported lib/ location and find the versioned hsqldb jar
 * path.
 */
package com.miremex.objectmodel.support.libpack;

import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.OMAbstractReference;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;

/**
 * The main class for working with libpacks.
 * Stores all available libpacks and provides methods for retrieving the jars used by a model.
 *
 * @see AbstractLibPack
 * @see LibPack
 */
public class LibPackRegistry {
    private static LibPackRegistry instance;

    public static LibPackRegistry getInstance() {
        // Created on the first call; the pack list is built then, so the RuntimeEnvironment check
        // in createLibPacks happens once.
        if(instance == null)
            instance = new LibPackRegistry();
        return instance;
    }

    /**
     * Matches a hyphen-free run that directly follows a hyphen and directly precedes .jar:
     * hsqldb-2.5.0.jar gives 2.5.0, and log4j-api-2.17.jar gives 2.17 because api is followed by a
     * hyphen.
     */
    private static final Pattern JAR_VERSION_PATTERN = Pattern.compile("(?<=-)[^-]+(?=\\.jar)");

    private static final String THIRD_PARTY_PLUGIN_ID = "com.miremex.third_party_libraries";
    public static final String MS_JAR_NAME = "com.miremex.ms.jar";

    private static String hsqlJarSubpath;

    public static String getHsqlJarSubpath(){
        if(hsqlJarSubpath == null) {
            // Finds the hsqldb jars in the third-party bundle once and caches the pattern with its
            // star replaced by the first jar's version, e.g. lib/hsqldb-2.5.0.jar; finding no jar
            // throws instead of caching.
            var corpJars = createLibPack(THIRD_PARTY_PLUGIN_ID,  "lib/hsqldb-*.jar").getJarPaths();
            if(corpJars == null || corpJars.isEmpty()) {
                throw new RuntimeException(String.format("Could not find \"%s\" jar in \"%s\".", "lib/hsqldb-*.jar", THIRD_PARTY_PLUGIN_ID));
            }
            hsqlJarSubpath = "lib/hsqldb-*.jar".replace("*", extractJarVersion(corpJars.get(0)));
        }

        return hsqlJarSubpath;
    }

    public static final Set<String> ENGINE_JAVADOC_JAR_NAMES = Set.of("com.miremex.engine.jar", "com.miremex.engine.datautil.jar",
            "com.miremex.engine.editorapi.jar", "com.miremex.engine.gis.jar");

    public static final String ANIMATION_JAR_NAME = "com.miremex.engine.sa.web.jar";
    public static final String ANIMATION_JAR = "lib/sa/" + ANIMATION_JAR_NAME;

    /**
     * Required only when no export type is given, that is for the IDE class path.
     */
    private static final BiPredicate<OMModel, ExportType> NO_EXPORT_TYPE = (m, t) -> t == null;
    private static final BiPredicate<OMModel, ExportType> NOT_CLOUD = (m, t) -> t != ExportType.CLOUD ;

    /**
     * Built once per instance; its order is the order in which getJars returns jars.
     */
    private final List<LibPack> libPacks = createLibPacks();

    static List<LibPack> createLibPacks() {
        List<LibPack> libPacks = new ArrayList<>();
        // When RuntimeEnvironment.isUnderEclipse() is true, all engine jars come from lib/development of the single engine
        // plugin. They are then required only when an export type is given.
        if(!RuntimeEnvironment.isUnderEclipse()) {
            // Outside Eclipse each engine part comes from its own plugin as one packed jar; packs
            // made with the two-argument createLibPack are required for every model and export
            // type.
            libPacks.add(createLibPack("com.miremex.engine", "com.miremex.engine.jar"));
            libPacks.add(createLibPack("com.miremex.engine.database", "com.miremex.engine.database.jar"));
            libPacks.add(createLibPack("com.miremex.engine.datautil", "com.miremex.engine.datautil.jar"));
            libPacks.add(createLibPack("com.miremex.engine.editorapi", "com.miremex.engine.editorapi.jar"));
            libPacks.add(createLibPack("com.miremex.engine.gis", "com.miremex.engine.gis.jar"));
            libPacks.add(createLibPack("com.miremex.engine.sa", "com.miremex.engine.sa.jar", NOT_CLOUD));
            libPacks.add(createLibPack("com.miremex.core8", MS_JAR_NAME, NO_EXPORT_TYPE));
        } else {
            BiPredicate<OMModel, ExportType> ANYDIC = (m, t) -> t != null;
            libPacks.add(createLibPack("com.miremex.engine", "lib/development/com.miremex.engine.jar", ANYDIC));
            libPacks.add(createLibPack("com.miremex.engine", "lib/development/com.miremex.engine.database.jar", ANYDIC));
            libPacks.add(createLibPack("com.miremex.engine", "lib/development/com.miremex.engine.datautil.jar", ANYDIC));
            libPacks.add(createLibPack("com.miremex.engine", "lib/development/com.miremex.engine.editorapi.jar", ANYDIC));
            libPacks.add(createLibPack("com.miremex.engine", "lib/development/com.miremex.engine.gis.jar", ANYDIC));
            // This one also excludes CLOUD, like NOT_CLOUD on the packed sa jar.
            libPacks.add(createLibPack("com.miremex.engine", "lib/development/com.miremex.engine.sa.jar", (m, t) -> t != null && t != ExportType.CLOUD));
        }
        libPacks.add(createLibPack("com.miremex.engine.sa", ANIMATION_JAR));
        // The whole lib folder of the sa plugin gives every jar beneath it, which can include the
        // animation jar added just above; getJars drops such duplicates.
        libPacks.add(createLibPack("com.miremex.engine.sa", "lib", NOT_CLOUD));

        // && binds tighter than ||: always required for the IDE, otherwise only for non-cloud
        // exports of models with an OptQuest or native optimization experiment; a CLOUD export of
        // an OptQuest model gives false.
        libPacks.add(createLibPack("com.miremex.optimizer", "lib/OptQuest.jar",
                (m, t) -> t == null || t != ExportType.CLOUD && (ModelUtilities.containsOptimizationExperiment(m, OptimizationEngineEnum.OPTQUEST) || ModelUtilities.containsOptimizationExperiment(m, OptimizationEngineEnum.NATIVE))));

        // Unlike OptQuest, a CLOUD export still gets these jars when the model has a native
        // optimization experiment.
        libPacks.add(createLibPack("com.miremex.optimizer", "lib/jmetal_*.jar",
                (m, t) -> t == null || ModelUtilities.containsOptimizationExperiment(m, OptimizationEngineEnum.NATIVE)));

        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/querydsl-core-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/querydsl-sql-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/querydsl-sql-codegen-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/commons-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/log4j-api-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/log4j-core-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/poi-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/xmlbeans-*.jar"));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/joml-*.jar"));

        // Ignores the export type: these jars depend only on whether the model contains a GIS
        // element.
        BiPredicate<OMModel, ExportType> GIS = (m, t) -> ModelUtilities.containsGISElement(m);

        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/ejml-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/graphhopper-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/gt-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/json-simple-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/jsr-275-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/jts-core-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/mapdb-*.jar", GIS));
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/openmap-*.jar", GIS));
        // The whole third-party lib folder, added for database use; it overlaps the single-library
        // packs above, whose jars keep their earlier position.
        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib", (m, t) -> ModelUtilitiesEx.containsMireMexDatabase(m) || ModelUtilities.containsDatabaseElement(m)));

        libPacks.add(createLibPack("com.miremex.third_party_libraries", "lib/al-ecj-*.jar", (m, t) -> t == null || CodeProcessingUtils.isExpressionPerformerUsed(m) || ModelUtilitiesEx.containsMireMexDatabase(m)));

        String rlLibPath = RuntimeEnvironment.isUnderEclipse() ? "lib/development" : "lib";
        // Required on a REINFORCEMENT_LEARNING export, or on the IDE class path when the model has
        // an RL experiment; other export types never get it.
        libPacks.add(createLibPack("com.miremex.reinforcement_learning", rlLibPath + "/com.miremex.rl.jar",
                (m, t) -> t == ExportType.REINFORCEMENT_LEARNING || t == null && ModelUtilitiesEx.containsRLExperiment(m)));

        return libPacks;
    }

    private LibPackRegistry() {
    }

    private static LibPack createLibPack(String pluginId, String rootPath) {
        return createLibPack(pluginId, rootPath, (m, t) -> true);
    }

    private static LibPack createLibPack(String pluginId, String rootPath, BiPredicate<OMModel, ExportType> filter) {
        return new BasicLibPack(pluginId, rootPath, filter);
    }

    List<LibPack> getLibPacks() {
        return Collections.unmodifiableList(libPacks);
    }

    private static boolean hasLibraryOrDependency(OMModel m, String jarPackageName) {
        return Stream.concat(m.getLibraries().stream().map(OMLibrary::getJavaPackageName),
                        m.getDependencies().stream().map(OMAbstractReference::getElementName))
                .anyMatch(jarPackageName::equals);
    }

    public Collection<IPath> getJars(OMModel m, ExportType type) {
        // A LinkedHashSet drops jars found by more than one pack while keeping the position of the
        // first.
        LinkedHashSet<IPath> res = new LinkedHashSet<>();
        for (LibPack libPack : libPacks) {
            if (libPack.isRequiredFor(m, type)) {
                res.addAll(libPack.getJarPaths());
            }
        }
        return res;
    }


    /**
     * The jars of the model's class path in the IDE (no export type), in lib pack order; with a
     * version, only the jars of that version.
     */
    public ArrayList<IPath> getJars(OMModel m, String compiledByVersionOrNull) {
        // The cast selects the ExportType overload, with null meaning the IDE class path.
        ArrayList<IPath> jars = new ArrayList<>(getJars(m, (ExportType) null));
        if (compiledByVersionOrNull != null) {
            // Keeps only jars whose file-name version, as read by extractJarVersion, equals the
            // given one; with 2.5.0, hsqldb-2.5.0.jar stays and joml-1.10.jar goes.
            jars.removeIf(jar -> !compiledByVersionOrNull.equals(extractJarVersion(jar)));
        }
        return jars;
    }

    public Collection<IPath> getJars(OMModel model, ExportType type, boolean includeDependencies){
        if(!includeDependencies)return getJars(model,type);

        // Collects the jars of each model returned by getDependentModels in that order, dropping
        // repeats; the result is a list, not the set of the single-model overload.
        return DependenciesUtils.getDependentModels(model,true).stream()
                .flatMap(m -> getJars(m, type).stream()).distinct().collect(Collectors.toList());

    }

    public static String getExportedJarPath(IPath path) {
        // Backslashes become slashes so Windows paths match /lib/; C:\x\lib\sa\a.jar gives
        // lib/sa/a.jar, and a path without /lib/ falls back to lib/ plus the file name.
        String pathStr = path.toOSString().replace('\\', '/');
        int ind = pathStr.lastIndexOf("/lib/");
        if(ind < 0) {
            return "lib/" + path.lastSegment();
        }
        return pathStr.substring(ind + 1);
    }

    private static String extractJarVersion(IPath jarPath) {
        Matcher matcher = JAR_VERSION_PATTERN.matcher(jarPath.lastSegment());
        if(matcher.find()){
            return matcher.group(0);
        }

        // A name with no version is logged rather than thrown, so callers continue with the empty
        // result.
        Logger.error("Could not extract jar version from \"%s\" with \"%s\" pattern.", jarPath.toOSString(), JAR_VERSION_PATTERN);
        return "";
    }
}
