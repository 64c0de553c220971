/*
 * Caches runtime preferences in static fields, reading each one lazily from
 * RuntimePreferenceReader under its key the first time its getter runs and keeping it until a
 * setter replaces it. Boolean getters parse the returned string with Boolean.valueOf, so only a
 * case-insensitive "true" reads as true. A setter called before the first getter means the reader
 * is never consulted for that preference, and setting a Boolean field back to null makes the next
 * getter read it again. Only seven keys are backed by a field and getter here; the rest are plain
 * constants.
 */
package com.miremex.engine;

import com.miremex.engine.internal.cd;
import com.miremex.engine.internal.RuntimePreferenceReader;

/**
 * Class that holds values of the runtime preferences.
 * Some represent a visual look&feel of flowcharts.
 */
@MireMexInternalAPI
public class MireMexRuntimePreferences {

    /**
     * These keys are passed to RuntimePreferenceReader.getPreference in the lazy getters below, each together with a default
     * string.
     */
    @MireMexInternalAPI
    public static final String FLOWCHART_COUNTERS_VISIBLE = "flowchartCountersVisible";

    /**
     * Key for isFlowchartPortStateAnimated, which is read with the default string "true".
     */
    @MireMexInternalAPI
    public static final String FLOWCHART_PORT_STATE_ANIMATED = "flowchartPortStateAnimated";

    @MireMexInternalAPI
    public static final String ENABLE_WARNINGS = "enableWarnings";

    @MireMexInternalAPI
    public static final String ENABLE_OBJECT3D_LOD = "enableObject3DLod";

    @MireMexInternalAPI
    public static final String ENABLE_2D_VISIBILITY_CHECK = "enable2DVisibilityCheck";

    @MireMexInternalAPI
    public static final String PROXY_ENABLED = "useProxy";
    @MireMexInternalAPI
    public static final String PROXY_HOST = "proxy";
    @MireMexInternalAPI
    public static final String PROXY_SKIP_BASIC_AUTH = "proxySkipBasicAuth";
    @MireMexInternalAPI
    public static final String PROXY_PORT = "proxyPort";
    @MireMexInternalAPI
    public static final String PROXY_LOGIN = "proxyLogin";
    @MireMexInternalAPI
    public static final String PROXY_PASSWORD = "proxyPassword";
    @MireMexInternalAPI
    public static final String PROXY_BYPASS_ADDRESSES = "proxyBypassAddresses";

    @MireMexInternalAPI
    public static final String PERFORMANCE_PARALLEL_WORKERS_COUNT = "parallelWorkersCount";

    @MireMexInternalAPI
    public static final String STANDALONE_BROWSER_PATH = "standaloneBrowserPath";
    @MireMexInternalAPI
    public static final String STANDALONE_BROWSER_COMMAND_ARGUMENTS = "standaloneBrowserCommandArguments";
    @MireMexInternalAPI
    public static final String BROWSER_USER_DATA_PATH = "browserUserDataPath";
    @MireMexInternalAPI
    public static final String STANDALONE_SERVER_PORT = "standaloneServerPort";
    /**
     * This key, OMNIVERSE_EDITOR_PID, MIREMEX_INCOMING_PORT and MIREMEX_ENGINE_RUNS_IN_APP are the
     * only keys without the MireMexInternalAPI annotation.
     */
    public static final String STANDALONE_OMNI_CONNECTOR_PORT = "standaloneOmniConnectorPort";
    @MireMexInternalAPI
    public static final String PAUSE_EXPERIMENT_AT_START = "pauseExperimentAtStart";
    @MireMexInternalAPI
    public static final String START_BROWSER = "startBrowser";
    @MireMexInternalAPI
    public static final String USE_OMNIVERSE_PRESENTATION = "useOmniversePresentation";
    public static final String OMNIVERSE_EDITOR_PID = "omniverseEditorPid";

    public static final String MIREMEX_INCOMING_PORT = "miremexIncomingPort";

    @MireMexInternalAPI
    public static final String LANGUAGE_ID = "languageId";

    public static final String MIREMEX_ENGINE_RUNS_IN_APP = "miremexEngineRunsInApp";

    /**
     * The value is built during class initialization from the toString of a new cd instance rather
     * than written as a literal, so it is only known at run time; the next two keys are built the
     * same way.
     */
    @MireMexInternalAPI
    public static final String STANDALONE_EXPERIMENT = new cd(new long[] {-3750962177198902205L,730346373687409156L,6350592586706325001L,-4554511050107143263L}).toString();

    @MireMexInternalAPI
    public static final String SYSTEM_PROP_SUFFIX_XJAL = new cd(new long[] {4952731231382597786L,3943039603090716621L}).toString();

    @MireMexInternalAPI
    public static final String BUILT_IN_TILE_CACHE_PATH = new cd(new long[] {8843085144825885543L,-1272541140471096528L,-2549488159353853989L,3228774625200918753L}).toString();

    @MireMexInternalAPI
    public static final String GIS_CACHE_SIZE_LIMIT_MB = "gisCacheSizeLimitMB";

    /**
     * A null field means the preference has not been read yet. Each getter fills it once from RuntimePreferenceReader.getPreference
     * and keeps it until a setter replaces it.
     */
    private static Boolean flowchartCountersVisible;

    /**
     * Uses the same lazy scheme as flowchartCountersVisible and is filled by
     * isFlowchartPortStateAnimated.
     */
    private static Boolean flowchartPortStateAnimated;

    private static Boolean enableWarnings;

    private static Boolean enableObject3dLod;

    private static Boolean enable2DVisibilityCheck;

    /**
     * Holds the string exactly as the reader returns it, with no parsing, so once it is non-null
     * it is returned on every later call.
     */
    private static String builtInTileCachePath;

    /**
     * Boxed so that null can mark it as unread, but its setter takes a primitive and so can never
     * clear it.
     */
    private static Boolean mireMexEngineRunsInApp;

    public static boolean isFlowchartCountersVisible() {
        if (flowchartCountersVisible == null) {
            // Boolean.valueOf never returns null, so the unboxing on return cannot fail; any value
            // other than a case-insensitive "true", a typo included, reads as false.
            flowchartCountersVisible = Boolean.valueOf(RuntimePreferenceReader.getPreference(FLOWCHART_COUNTERS_VISIBLE, "true"));
        }
        return flowchartCountersVisible;
    }

    /**
     * Passing null discards the cached value, so the next isFlowchartCountersVisible call reads
     * the preference again.
     */
    public static void setFlowchartCountersVisible(Boolean flowchartCountersVisible) {
        MireMexRuntimePreferences.flowchartCountersVisible = flowchartCountersVisible;
    }

    public static boolean isFlowchartPortStateAnimated() {
        if (flowchartPortStateAnimated == null) {
            flowchartPortStateAnimated = Boolean.valueOf(RuntimePreferenceReader.getPreference(FLOWCHART_PORT_STATE_ANIMATED, "true"));
        }
        return flowchartPortStateAnimated;
    }

    public static void setFlowchartPortStateAnimated(Boolean flowchartPortStateAnimated) {
        MireMexRuntimePreferences.flowchartPortStateAnimated = flowchartPortStateAnimated;
    }

    public static boolean isEnableWarnings() {
        if (enableWarnings == null) {
            enableWarnings = Boolean.valueOf(RuntimePreferenceReader.getPreference(ENABLE_WARNINGS, "true"));
        }
        return enableWarnings;
    }

    public static void setEnableWarnings(Boolean enableWarnings) {
        MireMexRuntimePreferences.enableWarnings = enableWarnings;
    }

    /**
     * Returns the reader's string unchanged; the default passed to the reader is the empty string.
     */
    public static String getBuiltInTileCachePath() {
        if (builtInTileCachePath == null) {
            builtInTileCachePath = RuntimePreferenceReader.getPreference(BUILT_IN_TILE_CACHE_PATH, "");
        }
        return builtInTileCachePath;
    }

    public static void setBuiltInTileCachePath(String builtInTileCachePath) {
        MireMexRuntimePreferences.builtInTileCachePath = builtInTileCachePath;
    }

    public static boolean isEnableObject3dLod() {
        if (enableObject3dLod == null) {
            enableObject3dLod = Boolean.valueOf(RuntimePreferenceReader.getPreference(ENABLE_OBJECT3D_LOD, "true"));
        }
        return enableObject3dLod;
    }

    public static void setEnableObject3dLod(Boolean enableObject3dLod) {
        MireMexRuntimePreferences.enableObject3dLod = enableObject3dLod;
    }

    public static boolean isEnable2DVisibilityCheck() {
        if (enable2DVisibilityCheck == null) {
            enable2DVisibilityCheck = Boolean.valueOf(RuntimePreferenceReader.getPreference(ENABLE_2D_VISIBILITY_CHECK, "true"));
        }
        return enable2DVisibilityCheck;
    }

    public static boolean isMireMexEngineRunsInApp() {
        if (mireMexEngineRunsInApp == null) {
            // Unlike the other boolean preferences, this one defaults to "false".
            mireMexEngineRunsInApp = Boolean.valueOf(RuntimePreferenceReader.getPreference(MIREMEX_ENGINE_RUNS_IN_APP, "false"));
        }
        return mireMexEngineRunsInApp;
    }

    /**
     * The primitive parameter is boxed on assignment, so unlike the other setters this one cannot
     * reset the field to null to force a fresh read.
     */
    public static void setMireMexEngineRunsInApp(boolean runsInApp) {
        MireMexRuntimePreferences.mireMexEngineRunsInApp = runsInApp;
    }

    /**
     * Declared after the getters but works like the other Boolean setters: null makes
     * isEnable2DVisibilityCheck read the preference again.
     */
    public static void setEnable2DVisibilityCheck(Boolean enable2DVisibilityCheck) {
        MireMexRuntimePreferences.enable2DVisibilityCheck = enable2DVisibilityCheck;
    }
}
