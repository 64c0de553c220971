/*
 * Facade that the experiment GUI calls: it swaps and reads the shown presentable, drives
 * navigation and zoom, toggles UI controls and inspection windows, shows dialogs, saves and loads
 * snapshots, and launches or closes the experiment. The internal methods serve a remote client:
 * getUpdate hands out batches of SVG frames, executeUserAction and executeCommand carry input
 * back, and setValue, getValue and callFunction exchange values by name. The snapshot and launch
 * defaults delegate to the full forms with fixed arguments.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Experiment;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.FrameFlag;
import com.miremex.engine.presentation.INavigationPoint;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.ViewArea;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Interface represents the facade for experiment GUI.
 */
public interface IExperimentHost {
    /**
     * SVGFrameCollector compares getPresentable by reference on each collection cycle, so setting
     * a different presentable resets its target and frame rate to 15 fps.
     */
    void setPresentable(Presentable presentable);

    Presentable getPresentable();

    Experiment<?> getExperiment();

    //navigation methods go here
    void navigateHome();

    void navigateTo(ViewArea navArea);

    void zoomIn(double scaleFactor);

    void zoomOut(double scaleFactor);

    double getZoom();

    void setZoom(double zoom);

    void setCenter(double x, double y);

    void setZoomAndPanningEnabled(boolean val);

    boolean isZoomAndPanningEnabled();

    void setDeveloperPanelEnabled(boolean val);

    void setDeveloperPanelVisibleOnStart(boolean val);

    void setRunControlEnabled(boolean val);

    boolean isRunControlEnabled();

    void setSpeedControlEnabled(boolean val);

    boolean isSpeedControlEnabled();

    void addInspect(double x, double y, Presentable presentable, String path);

    void removeInspect(Presentable presentable, String path);

    void showAllInspectionWindows();

    void hideAllInspectionWindows();

    void showMessageDialog(String message);

    @MireMexInternalAPI
    void showErrorDialog(String caption, String message);

    @MireMexInternalAPI
    void showErrorInModelDialog(String caption, String message);

    void openWebSite(String url);

    /**
     * Copies the specified text to clipboard.
     */
    void copyToClipboard(String text);

    /**
     * Delegates with null for both the completion runnable and the error consumer, so this form
     * reports neither outcome.
     */
    default void saveSnapshot(String arg0_xjal) {
        saveSnapshot(arg0_xjal, null, null);
    }

    void saveSnapshot(String arg0_xjal, Runnable arg1_xjal, Consumer<Throwable> arg2_xjal);

    /**
     * Same as saveSnapshot: both callbacks are passed as null.
     */
    default void loadSnapshot(String arg0_xjal) {
        loadSnapshot(arg0_xjal, null, null);
    }

    void loadSnapshot(String arg0_xjal, Runnable arg1_xjal, Consumer<Throwable> arg2_xjal);

    void close();

    /**
     * Launches experiment
     * @param showAnimation determines whether animation should be shown
     * @param runHeadless determines whether experiment should run headless
     */
    @MireMexInternalAPI
    void launch(boolean showAnimation, boolean runHeadless);

    /**
     * @see #launch(boolean, boolean)
     */
    default void launch() {
        launch(true, false);
    }

    @MireMexInternalAPI
    LaunchConfiguration getConfiguration();

    /**
     * SVGFrameCollector.getUpdate takes the same flag and returns the same packet type; there,
     * true drops queued frames before the first full frame.
     */
    @MireMexInternalAPI
    AnimationPacket getUpdate(boolean sendFullFrame_xjal);

    @MireMexInternalAPI
    long getNextFrameNumber();

    @MireMexInternalAPI
    void executeUserAction(long designElementID_xjal, String type_xjal);

    @MireMexInternalAPI
    void executeCommand(String act_xjal, String command_xjal);

    @MireMexInternalAPI
    Experiment.State getExperimentState();

    /**
     * @param value_xjal function-like object that provides the value
     */
    @MireMexInternalAPI
    void setValue(String name_xjal, IValue value_xjal);

    @MireMexInternalAPI
    Object getValue(String name_xjal);

    /**
     * Lazily typed value: the reader of get picks the target class, and the conversion may throw
     * any checked exception.
     */
    @MireMexInternalAPI
    interface IValue {
        @SuppressWarnings("unused")
        <T> T get(Class<T> cls_xjal) throws Exception;
    }

    /**
     * Arguments arrive as IValue wrappers, so each one can be read as whatever class the call asks
     * for.
     */
    @MireMexInternalAPI
    Object callFunction(String functionName_xjal, IValue... parms_xjal);

    /**
     * between 0 - 1
     */
    @MireMexInternalAPI
    double getProgress();

    @MireMexInternalAPI
    void setSpeed(double theSpeed);

    @MireMexInternalAPI
    void setMaxFPS(double maxFPS);

    @MireMexInternalAPI
    void setSendConsoleItems(boolean enable_xjal);

    @MireMexInternalAPI
    void postExperimentSettings();

    @MireMexInternalAPI
    void onAgentDestroyed_xjal(Agent dead);

    @MireMexInternalAPI
    SVGFrameProducer getFrameProducer();

    @MireMexInternalAPI
    boolean isOmniverseAnimtaion();

    @MireMexInternalAPI
    boolean has3D();

    /**
     * NavigationPoint is one implementation; it holds its presentable weakly, so getPresentable on
     * it can return null.
     */
    @MireMexInternalAPI
    INavigationPoint getCurrentNavigationPoint();

    @MireMexInternalAPI
    FrameFlag getFrameFlag();

    @MireMexInternalAPI
    void setFrameFlag(FrameFlag frameFlag);

    @MireMexInternalAPI
    Map<String, String> getDependencyModelFolders();
}
