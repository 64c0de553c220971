/*
 * ExperimentHost connects one Experiment to a remote viewer. It keeps the presentable being shown
 * (the experiment or one of its agents), a viewport rectangle with a cumulative zoom factor, and a
 * navigation history stack whose head is the current view. Commands and user actions arrive as
 * strings through executeCommand and executeUserAction and change that state or the experiment,
 * mostly under the experiment's write and read mutexes. Every view change ends in
 * pushNavigationPoint, which records the point and hands it to the SVGFrameProducer. Frames are
 * pulled through getUpdate from an SVGFrameCollector that renders the current presentable. The
 * history exists only after launch or runOnly, and close tears down the queues, the experiment,
 * the collectors and the server.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.Presentable;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.gis.ALGISSafeAccess;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.RuntimeLicense;
import com.miremex.engine.internal.SystemPropertyReader;
import com.miremex.engine.internal.CalendarDefaults;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.SystemBrowser;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.presentation.FrameFlag;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.AbstractPositionalMarkup;
import com.miremex.engine.markup.ElevatorShaft;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.omniverse_connector.OmniFrame;
import com.miremex.engine.omniverse_connector.OmniverseSyncParameters;
import com.miremex.engine.presentation.INavigationPoint;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.NetworkActivityMonitorImpl;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectIcon;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeInputControl;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeModelPrimitives;
import com.miremex.engine.presentation.ViewArea;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@MireMexInternalAPI
public class ExperimentHost implements IExperimentHost {
    /**
     * Ids start at 1 because incrementAndGet runs before the first value is returned, and the
     * atomic counter gives concurrent callers distinct ids.
     */
    private final AtomicLong usdIdCounter = new AtomicLong(0);
    /**
     * Created only in the constructor, and only for an ExperimentSimulation with
     * isOmniverseEnabled(). It stays null otherwise, and getOmniUpdate relies on it being set.
     */
    private OmniFrameCollector omniFrameCollector;

    @MireMexInternalAPI
    public long generateNewUsdId() {
        return usdIdCounter.incrementAndGet();
    }

    @Override
    public Presentable getPresentable() {
        return presentable;
    }

    @Override
    public Experiment<?> getExperiment() {
        return experiment;
    }

    @Override
    public boolean has3D() {
        // The result is false only when the 2D visibility-check preference is on and no 3D content
        // has been flagged for the current view. With the preference off, every view reports 3D.
        if (MireMexRuntimePreferences.isEnable2DVisibilityCheck() && !has3DEnabled)
        {
            return false;
        }
        return true;
    }
    /**
     * May be used to set if active view contains valid 3D content.
     *
     * @param has3D true if active view contains 3D content
     */
    public void setHas3D(boolean has3D) {
        this.has3DEnabled = has3D;
    }


    @Override
    public void navigateHome() {
        // Resets the viewport to the origin and the experiment window size. The point is pushed
        // with rebuild=true, so it is added on top of the history instead of replacing the current
        // head.
        synchronized (experiment.getMutexRead_xjal()) {
            viewportX = 0;
            viewportY = 0;
            viewportWidth = experiment.getWindowWidth();
            viewportHeight = experiment.getWindowHeight();

            // The presentable is taken to be null, an Agent or an Experiment. The title is the
            // name of whichever it is, or null when nothing is shown.
            if (presentable == null)
                currentViewTitle = null;
            else if (presentable instanceof Agent)
                currentViewTitle = ((Agent) presentable).getName();
            else
                currentViewTitle = ((Experiment) presentable).getName();

            pushNavigationPoint(true);

            resetHas3D();
        }
    }

    /**
     * Every view change (home, navigateTo, zoom, centering, failed back) clears the flag, so a new
     * view counts as 2D until setHas3D(true) is called again.
     */
    private void resetHas3D() {
        // the new view is treated as having no 3D content until set otherwise
        this.has3DEnabled = false;
    }

    @MireMexInternalAPI
    @Override
    public void navigateTo(ViewArea view) {
        // Captured before applyPresentable, which replaces this.presentable, so afterwards it
        // still tells whether the owner differs from the view shown before.
        boolean presentableChanged = view.getOwner() != presentable;

        // applyPresentable refuses an agent when the experiment is not a simulation, and then the
        // viewport and history are left untouched.
        if (!applyPresentable(view.getOwner()))
            return;

        viewportX = view.getX();
        viewportY = view.getY();
        viewportWidth = view.getWidth();
        viewportHeight = view.getHeight();

        // A view area without its own title takes the map key under which the presentable
        // registers that exact instance, compared by identity. If no key matches, the previous
        // title stays.
        if (view.getTitle() == null) {
            Map<String, ViewArea> views = new HashMap<>();
            presentable.getViewAreas(views);
            search:
            for (Map.Entry<String, ViewArea> entry : views.entrySet())
                if (entry.getValue() == view) {
                    currentViewTitle = entry.getKey();
                    break search;
                }
        } else
            currentViewTitle = view.getTitle();

        synchronized (experiment.getMutexRead_xjal()) {
            // A change of presentable adds a new history entry, so back returns to the previous
            // agent. Moving within the same presentable replaces the head entry.
            pushNavigationPoint(presentableChanged);
        }
        // Clearing the override makes getCurrentNavigationPoint return the stored point again
        // instead of one rebuilt from the fields that setViewport wrote.
        viewAreaOverride = false;
        resetHas3D();
    }

    @Override
    public void zoomIn(double factor) {
        applyZoom(factor);
    }

    @Override
    public void zoomOut(double factor) {
        // Zooming out by a factor is zooming in by its reciprocal: zoomOut(2) applies 0.5, which
        // doubles the viewport width and height around the same center.
        applyZoom(1.0 / factor);
    }

    @Override
    public double getZoom() {
        return zoomFactor;
    }

    @Override
    public void setZoom(double zoom) {
        // A negative zoom is rejected. The absolute zoom is turned into a factor relative to the
        // current one: with zoomFactor 2, setZoom(4) applies a factor of 2.
        if (zoom < 0)
            throw new IllegalArgumentException(MessageKeys.negativeZoom);

        applyZoom(zoom / zoomFactor);
    }

    /**
     * Scales the viewport around its center. With x=0, width=1000 and factor 2, dif is 0.5, so x
     * becomes 0 + 1000*0.5/2 = 250 and the width becomes 500, keeping the center at 500. A factor
     * below 1 gives a negative dif and widens the view the same way.
     */
    private void applyZoom(double factor) {
        zoomFactor *= factor;

        double dif = 1.0 - 1.0 / factor;
        viewportX += viewportWidth * dif / 2.0;
        viewportY += viewportHeight * dif / 2.0;
        viewportWidth = viewportWidth / factor;
        viewportHeight = viewportHeight / factor;

        // Passing false replaces the head of the history, so zoom steps never pile up as separate
        // back entries.
        pushNavigationPoint(false);
        resetHas3D();
    }

    @Override
    public void setCenter(double x, double y) {
        // Width and height stay the same, so the viewport is only shifted: with width 400,
        // setCenter(500, y) puts viewportX at 300.
        viewportX = x - viewportWidth / 2.0;
        viewportY = y - viewportHeight / 2.0;

        pushNavigationPoint(false);
        resetHas3D();
    }

    @Override
    public void setZoomAndPanningEnabled(boolean zapEnabled) {
        zoomAndPanningEnabled = zapEnabled;
        // Pushed again, replacing the head, so the frame producer receives a navigation point that
        // carries the new flag.
        pushNavigationPoint(false);
    }

    @Override
    public boolean isZoomAndPanningEnabled() {
        return zoomAndPanningEnabled;
    }

    @Override
    public void setDeveloperPanelEnabled(boolean enabled) {
        developerPanelEnabled = enabled;
    }

    @Override
    public void setDeveloperPanelVisibleOnStart(boolean visible) {
        developerPanelVisibleOnStart = visible;
    }

    @Override
    public void setRunControlEnabled(boolean enabled) {
        // An unchanged value returns early, so no refresh request is sent to the frame producer.
        if (enabled == runControlEnabled)
            return;

        runControlEnabled = enabled;
        // The new flag reaches the viewer only through the refresh that postExperimentSettings
        // requests from the frame producer.
        postExperimentSettings();
    }

    @Override
    public boolean isRunControlEnabled() {
        return runControlEnabled;
    }

    @Override
    public void setSpeedControlEnabled(boolean enabled) {
        if (enabled == speedControlEnabled)
            return;

        speedControlEnabled = enabled;
        postExperimentSettings();
    }

    @Override
    public boolean isSpeedControlEnabled() {
        return speedControlEnabled;
    }

    @Override
    public void addInspect(double x, double y, Presentable presentable, String text) {
        synchronized (experiment.getMutexRead_xjal()) {
            // The inspect is added to the model elements group of the currently shown presentable,
            // with a placeholder inspected shape at the given coordinates. requireNonNull throws
            // with the given message when that presentable has no such group.
            Objects.requireNonNull(this.presentable.getModelElementsShape(), "Can't add inspect on basic Agent type")
                .addInspect(
                    x,
                    y,
                    new ShapeInspect.FakeInspectedShape(x, y, null),
                    text);
        }
    }

    @Override
    public void removeInspect(Presentable presentable, String text) {
        synchronized (experiment.getMutexRead_xjal()) {
            // Removal matches by text on the current presentable's model elements group.
            this.presentable.getModelElementsShape().removeInspect(text);
        }
    }

    @Override
    public void showAllInspectionWindows() {
        synchronized (experiment.getMutexRead_xjal()) {
            // The engine-wide flag is changed first. The current presentable is then dropped from
            // the frame producer's presentation state.
            getExperiment().getEngine().setInspectionWindowsVisible(true);
            frameProducer.removeFromPresentation(presentable);
        }
    }

    @Override
    public void hideAllInspectionWindows() {
        synchronized (experiment.getMutexRead_xjal()) {
            getExperiment().getEngine().setInspectionWindowsVisible(false);
            frameProducer.removeFromPresentation(presentable);
        }
    }

    @Override
    public void showMessageDialog(String text) {
        // Dialogs and browser or clipboard actions are only queued as commands on the frame
        // producer, and the first argument names the dialog kind. Error dialogs from the model use
        // the same "error" kind as showErrorDialog.
        frameProducer.addMessageCommand("message", "", text);
    }

    @Override
    public void showErrorDialog(String text, String title) {
        frameProducer.addMessageCommand("error", title, text);
    }

    @Override
    public void showErrorInModelDialog(String text, String title) {
        frameProducer.addMessageCommand("error", title, text);
    }

    @Override
    public void openWebSite(String url) {
        frameProducer.addUrlCommand(url);
    }

    @Override
    public void copyToClipboard(String text) {
        frameProducer.addTextCommand(text);
    }

    @Override
    public void saveSnapshot(String fileName, Runnable callback, Consumer<Throwable> exceptionCallback) {
        // Snapshot preconditions: a simulation experiment, since snapshotSerializer is null
        // otherwise, and a RuntimeLicense level other than 0. Both are checked on the caller's
        // thread before anything is queued.
        if (!isSimulation())
            throw new UnsupportedOperationException("Snapshot operations are only available in simulation experiment");

        if (((RuntimeLicense) experiment.getEngine().getVMethods()).getLevel() == 0) {
            var e = new RuntimeException(MessageKeys.snapshotUnavailable);
            var stack = e.getStackTrace();
            // The stack trace is cut down to its last element, the outermost caller frame. An
            // empty trace is kept as it is.
            e.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]} : stack);
            throw e;
        }

        // The save runs later on the model execution command queue, so this method returns before
        // the file exists. Results are reported only through the two callbacks.
        experiment.modelExecutionCommandQueue.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(fileName);
                Experiment.State state = getExperimentState();

                // A running experiment is paused for the write, and the finally block resumes it
                // even when saving fails.
                if (state == Experiment.RUNNING)
                    experiment.pause();

                try (OutputStream stream = new FileOutputStream(file)) {
                    // Progress goes through SnapshotProgressConsumer, which posts
                    // "snapshot-progress" information for each update.
                    snapshotSerializer.save(stream, new SnapshotProgressConsumer());

                    if (callback != null)
                        callback.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (exceptionCallback != null)
                        exceptionCallback.accept(e);

                    // Returning from the catch still runs the finally block, so a paused run is
                    // resumed after a failed save. The success callback runs only when save and
                    // stream close both complete.
                    return;
                }
                finally {
                    if (state == Experiment.RUNNING)
                        experiment.run();
                }
            }
        });
    }

    @Override
    public void loadSnapshot(String fileName, Runnable callback, Consumer<Throwable> exceptionCallback) {
        if (!isSimulation())
            throw new UnsupportedOperationException("Snapshot operations are only available in simulation experiment");

        if (((RuntimeLicense) experiment.getEngine().getVMethods()).getLevel() == 0) {
            var e = new RuntimeException(MessageKeys.snapshotUnavailable);
            var stack = e.getStackTrace();
            e.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]} : stack);
            throw e;
        }

        experiment.modelExecutionCommandQueue.submit(new Runnable() {
            @Override
            public void run() {
                // show the experiment while the snapshot is being loaded
                setPresentable(experiment);

                Experiment.State state = getExperimentState();

                try {
                    if (state == Experiment.RUNNING)
                        experiment.pause();

                    try (InputStream stream = ExceptionFactory.openResource(ExperimentHost.this, fileName)) {
                        // stream.available() is passed to the serializer as the length of the
                        // snapshot data.
                        int length = stream.available();
                        snapshotSerializer.load(stream, length, new SnapshotProgressConsumer());
                    }

                    // The old history is discarded. navigateHome then pushes a fresh first point
                    // for the experiment view, whose back button stays disabled.
                    navigationHistory = new LinkedList<>();
                    navigateHome();

                    if (callback != null)
                        callback.run();
                } catch (Throwable e) {
                    e.printStackTrace();

                    // Besides the stack trace, a formatted message is written to standard error
                    // before the exception callback is given the throwable.
                    System.err.println(SharedUtils.formatSafe(MessageKeys.snapshotLoadFailed, ExceptionFactory.toMessage(e)));

                    if (exceptionCallback != null)
                        exceptionCallback.accept(e);

                    return;
                }
                finally {
                    if (state == Experiment.RUNNING)
                        experiment.run();
                }
            }
        });
    }

    @Override
    public void close() {
        try {
            // The view is moved to the experiment before stopping, so the frame producer no longer
            // refers to an agent that destroy will remove.
            if (presentable != experiment)
                setPresentable(experiment);

            if (experiment.isCommandEnabled(Experiment.STOP))
                experiment.stop();

            // Both queues are shut down after the first stop, so no queued snapshot or model
            // action runs during destroy.
            experiment.modelExecutionCommandQueue.shutdown(true);
            experiment.mutexModelActionQueue.shutdown(true);

            // if the experiment is still running at this point, stop it before destroy
            if (experiment.isCommandEnabled(Experiment.STOP))
                experiment.stop();

            try {
                // A failure in destroy is only printed, so the cleanup in the finally block still
                // runs.
                experiment.destroy_xjal();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } finally {
            // This block runs even if stopping or shutting down throws. It stops frame production
            // and console throttling, removes empty internal folders, closes GIS caches and stops
            // the server when launch started one.
            frameCollector.destroy();
            consoleThrottle.stop();

            deleteEmptyInternalFolders();

            ALGISSafeAccess.closeAllCaches();

            // The volatile server field is read once into a local, so the null check and the stop
            // call use the same reference.
            IExperimentServer server = experimentServer;
            if (server != null)
                server.stop();
        }
    }

    @Deprecated
    @MireMexInternalAPI
    public ExperimentHost(String expClass) {
        // The named class is instantiated and cast to ExperimentSimulation, so a missing or
        // non-simulation class is wrapped with a "Couldn't find experiment class" message.
        this(createExperimentByClass(expClass));
    }

    @MireMexInternalAPI
    public ExperimentHost(Experiment<?> experiment) {
        // The omni collector and connector preparation are set up before the experiment field is
        // assigned, and the collector receives this partly built host.
        if (experiment instanceof ExperimentSimulation && ((ExperimentSimulation) experiment).isOmniverseEnabled()) {
            omniFrameCollector = new OmniFrameCollector(this);
            ((ExperimentSimulation) experiment).prepareForOmniverse();
        }
        // Only simulation experiments get a serializer. Both snapshot methods call isSimulation
        // first, so they never reach the null.
        snapshotSerializer = experiment instanceof ExperimentSimulation ? new SnapshotSerializer((ExperimentSimulation) experiment) : null;

        this.experiment = experiment;
        // Registers this host with the experiment, which can then call back into it, for example
        // onAgentDestroyed_xjal.
        this.experiment.registerExperimentHost_xjal(this);

        // set initial zoom and pan values
        viewportX = 0.0;
        viewportY = 0.0;
        viewportWidth = experiment.getWindowWidth();
        viewportHeight = experiment.getWindowHeight();
        // Zoom and pan, run control and speed control all start enabled. navigationHistory stays
        // null until launch or runOnly creates it.
        zoomAndPanningEnabled = true;
        runControlEnabled = true;
        speedControlEnabled = true;

        resetHas3D();

        // Installs a new network activity monitor globally through the provider each time a host
        // is constructed.
        NetworkActivityMonitorProvider.setMonitor(new NetworkActivityMonitorImpl());
    }

    /*
     * Runs the experiment if the engine passes verification.
     */
    @MireMexInternalAPI
    public void runOnly() {
        // A fresh history must exist before anything is shown, or pushNavigationPoint would send
        // points without recording them.
        navigationHistory = new LinkedList<>();
        syncConsoleThrottle();

        // When verification fails, verifyEngineRunnable has already printed the reason and the
        // experiment is not run.
        if (!verifyEngineRunnable())
            return;

        runExperiment();
    }

    @MireMexInternalAPI
    @Override
    public void launch(boolean startServer, boolean runSimulation) {
        // The same preparation as runOnly: a fresh history, a console throttle matching
        // sendConsoleItems, then the runnability check.
        navigationHistory = new LinkedList<>();
        syncConsoleThrottle();

        if (!verifyEngineRunnable())
            return;

        if (runSimulation)
            runExperiment();
        else {
            // Without a run, the experiment itself is shown if nothing is yet. runExperiment picks
            // the root agent instead.
            if (presentable == null)
                setPresentable(experiment);
        }

        if (startServer) {
            int port;
            IExperimentServer server;
            try {
                // A class found by a decoded name has a decoded static-style method invoked
                // reflectively with this host before the server is created. Any failure there or
                // in newServer is rethrown wrapped with a decoded message.
                Class targetClass = Class.forName(new LongArrayStringDecoder(new long[] {
                        -5000578254879456294L, -3167900666315314108L, 473779430453534775L, 4064733791818945307L, 4466596800345572521L
                }).toString());
                targetClass.getMethod(new LongArrayStringDecoder(new long[] {
                        8211775463029821959L, 1146567412597190000L
                }).toString(), Object.class).invoke(targetClass, this);
                server = ExperimentServerSupport.newServer(this);
                experimentServer = server;
            }catch (Throwable th){
                throw ExceptionFactory.wrap(th, new LongArrayStringDecoder(new long[] {
                        730904674029423430L, -1917389521078376667L, -6876218842131691243L, -3348517241424694454L,
                        -3583333573840574880L
                }).toString());}
            try{
                // start returns the port that goes into the browser URL. A failure is rethrown
                // wrapped.
                port = server.start();}
            catch (Throwable e){
                throw ExceptionFactory.wrap(e, new LongArrayStringDecoder(new long[] {
                        2288517945945488717L, -3876279223593353216L, 919044621420495466L, 8024138896529286042L
                }).toString());
            }
            boolean isOmniverseSynchronization = Boolean.parseBoolean(SystemPropertyReader.get("useOmniversePresentation", "false"));
            // The browser opens by default. The property startBrowser=false or the presentation
            // mode property useOmniversePresentation=true suppresses it.
            boolean shouldLaunchBrowser = Boolean.parseBoolean(SystemPropertyReader.get("startBrowser", "true")) && !isOmniverseSynchronization;
            if (shouldLaunchBrowser) {
                // The URL is a decoded prefix followed by the port number from server.start().
                String url = new LongArrayStringDecoder(new long[] {
                        -3607568652783599486L, -3859097454594905530L, -8513646534901850882L, 9021369654582518447L
                }).toString() + port;

                try {
                    launchBrowser(url);
                } catch (IOException e) {
                    // The URL is printed so it can be opened by hand before the launch error is
                    // rethrown.
                    System.err.println(url);
                    throw ExceptionFactory.wrap(e, new LongArrayStringDecoder(new long[] {
                            -8354724180711025851L, -511819230810883724L, 7075055893234400357L, -8417037954070229551L, -7032215014696171770L
                    }).toString());
                }
            } else if (isOmniverseSynchronization) {
                // In presentation mode a daemon thread watches the editor process id from a system
                // property, defaulting to 0, and the experiment starts at once with real-time
                // scale 1.
                int omniverseEditorPid = Integer.parseInt(SystemPropertyReader.get("omniverseEditorPid", "0"));
                Thread exitThread = new Thread(() -> waitForOmniverseExit(omniverseEditorPid));

                exitThread.setDaemon(true);
                exitThread.start();
                runExperiment();
                setSpeed(1);
            }
        }

        // The connector starts whenever omni is enabled, whether or not a server was started.
        if (experiment instanceof ExperimentSimulation && ((ExperimentSimulation) experiment).isOmniverseEnabled())
            ((ExperimentSimulation) experiment).startOmniverseConnector();
    }

    private void waitForOmniverseExit(int exitCheckProcessId) {
        // Polls the process table without pausing. The JVM exits with status 0 as soon as the
        // process is absent or no longer alive, and the loop ends otherwise only when the thread
        // is interrupted.
        while (!Thread.interrupted()) {
            Optional<ProcessHandle> handle = ProcessHandle.of(exitCheckProcessId);
            if (!handle.isEmpty() && handle.get().isAlive()) continue;

            System.out.println("Omniverse process terminated. Exiting...");
            System.exit(0);
        }
    }

    @MireMexInternalAPI
    @Override
    public LaunchConfiguration getConfiguration() {
        // A new configuration is built on every call. Language, debug and developer panel settings
        // come from here, and the experiment fills in the rest.
        LaunchConfiguration config = new LaunchConfiguration();
        config.language = CalendarDefaults.getLocale().toString();
        config.debug = ExceptionFactory.isDebug();
        config.developerPanelEnabled = developerPanelEnabled;
        config.developerPanelVisibleOnStart = developerPanelVisibleOnStart;
        experiment.internalFillConfig(config);
        return config;
    }

    @MireMexInternalAPI
    @Override
    public AnimationPacket getUpdate(boolean forceFullUpdate) {
        return frameCollector.getUpdate(forceFullUpdate);
    }

    public OmniFrame getOmniUpdate(boolean requestFullUpdate) {
        // A full frame is only requested here. The frame returned is the collector's latest one,
        // which may have been built before the request.
        if (requestFullUpdate) {
            omniFrameCollector.requestFullFrame();
        }
        return omniFrameCollector.getLastFrame();
    }

    @MireMexInternalAPI
    public OmniverseSyncParameters.OmniSessionParams getOmniParams() {
        return ((ExperimentSimulation)experiment).getOmniverseSyncParams().getSessionParams();
    }

    @MireMexInternalAPI
    public String getOmniPassword() {
        // In presentation mode an empty password is returned instead of the one from the sync
        // parameters.
        if (Boolean.parseBoolean(SystemPropertyReader.get("useOmniversePresentation", "false"))) {
            return "";
        }
        return ((ExperimentSimulation)experiment).getOmniverseSyncParams().omniPassword();
    }

    @Override
    @MireMexInternalAPI
    public boolean isOmniverseAnimtaion() {
        return experiment instanceof ExperimentSimulation && ((ExperimentSimulation) experiment).isOmniverseEnabled();
    }

    @Override
    @MireMexInternalAPI
    public long getNextFrameNumber() {
        return 0;
    }

    /**
     * Executes a user action on a presentation element.
     * Usually actions are mapped to a click or other user input.
     *
     * @param id id of the element on presentation (it may have been deleted already)
     * @param command action text passed to the element's handler
     */
    @Override
    @MireMexInternalAPI
    public void executeUserAction(long id, String command) {
        try {
            // The write mutex is taken before the read mutex, the same order used by setValue,
            // getValue, callFunction and the frame collector when events are sent.
            synchronized (experiment.getMutexWrite_xjal()) {
                synchronized (experiment.getMutexRead_xjal()) {
                    // The id is looked up first in the presentation shape and then in the model
                    // elements group, if the presentable has one.
                    SVGElement element = presentable.getPresentationShape().findSVGElement(id);

                    if (element == null) {
                        ShapeModelElementsGroup shape = presentable.getModelElementsShape();
                        if (shape != null) {
                            element = shape.findSVGElement(id);
                        }
                    }

                    if (element == null) {
                        // A missing element is logged to standard output rather than raised, since
                        // the viewer may click on a shape that was just deleted.
                        System.out.println("Unable to execute user action: SVG element with id " + id + " not found, possibly has been deleted already");
                    } else if (element instanceof ShapeInputControl) {
                        ShapeInputControl shape = (ShapeInputControl) element;

                        // Actions on disabled input controls are dropped without any message.
                        if (!shape.isEnabled())
                            return;

                        shape.executeUserAction(command);
                    } else if (element instanceof Chart) {
                        // Charts, model primitives and inspect windows handle the command text
                        // themselves. GIS maps and other shapes get it parsed as click
                        // coordinates.
                        element.executeUserAction(command);
                    } else if (element instanceof ShapeModelPrimitives) {
                        element.executeUserAction(command);
                    } else if (element instanceof ShapeInspect) {
                        ((ShapeInspect) element).executeUserAction(command);
                    } else if (element instanceof ShapeGISMap){
                        handleGisClick((ShapeGISMap) element, command);
                    } else
                        handleSvgClick(element, command);
                }
            }
        } catch (Throwable e) {
            // Any failure, including from the handlers, is registered, shown as an error dialog
            // and printed. It is not rethrown to the caller.
            ExceptionFactory.registerError(e);

            showErrorDialog(e.toString(), "Error while executing user action");
            e.printStackTrace(); //to have it in error stream
        }
    }

    /**
     * Method to execute user commands on experiment as a reaction on user input (push) button, model action
     *
     * @param command possible values are:
     *                "back"
     *                "home"
     *                "step"
     *                "run"
     *                "pause"
     *                "stop"
     *                "close"
     *                "runfor" (arg: "length|units")
     *                "rununtiltime" (arg: time)
     *                "pauseattime" (arg: time)
     *                "setviewport" (arg: "x;y;width;height;zoom")
     *                "navigateto" (arg: view area title or name)
     *                "setspeed" (arg: number)
     *                "sendevents" (arg: true or false)
     *                "setpresentable" (arg: path to agent) - opens presentation window for this agent
     *                "savesnapshot" (arg: file or folder path, may be empty)
     *                "loadsnapshot" (arg: file path)
     * @param arg string argument
     */
    @Override
    @MireMexInternalAPI
    public void executeCommand(String command, String arg) {
        switch (command) {
            case "back":
                navigateBack();
                break;
            case "home":
                navigateHome();
                break;
            case "step":
                experiment.step();
                break;
            case "run":
                runExperiment();
                break;
            case "close":
                // A failure while closing is printed with a header and then rethrown to the
                // caller.
                try {
                    close();
                }
                catch (Throwable e){
                    System.err.println("Error while closing the model:");
                    e.printStackTrace();
                    throw e;
                }
                break;
            case "pause":
                experiment.pause();
                break;
            case "stop":
                experiment.stop();
                break;
            case "runfor":
                // The argument has the form "length|units", split at the first '|'. For
                // "2.5|<unit>" the length is 2.5, and the text after '|' must exactly match a
                // TimeUnits constant name.
                int splitIndex = arg.indexOf("|");
                double length = Double.parseDouble(arg.substring(0, splitIndex));
                TimeUnits units = TimeUnits.valueOf(arg.substring(splitIndex + 1, arg.length()));

                // The length is converted to engine time first. The first flag is true for the two
                // run commands and the second is true for the two commands that take an absolute
                // time.
                requireSimulation().customRunPause_xjal(true, false, toEngineTime(units, length));
                break;
            case "rununtiltime":
                double time = Double.parseDouble(arg);
                requireSimulation().customRunPause_xjal(true, true, time);
                break;
            case "pauseattime":
                // The time is already in engine time and is passed on unchanged.
                time = Double.parseDouble(arg);
                requireSimulation().customRunPause_xjal(false, true, time);
                break;
            case "setviewport":
                // Five ';'-separated numbers are expected: x, y, width, height and zoom. Fewer
                // values throw on the array access.
                String[] values = arg.split(";");
                setViewport(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]), Double.parseDouble(values[3]), Double.parseDouble(values[4]));
                break;
            case "navigateto":
                navigateToViewByName(arg);
                break;
            case "setspeed":
                setSpeed(Double.parseDouble(arg));
                break;
            case "sendevents":
                // Any text other than exactly "true" turns event sending off.
                this.sendEvents = arg.equals("true");
                break;
            case "setpresentable":
                setPresentableByPath(arg);
                break;
            case "savesnapshot": {
                String path = arg;

                // An empty path saves into al_internal/al_temp/ under a generated unique name. An
                // existing directory gets a generated name inside it, and any other path is used
                // as the file name.
                if (path == null || path.isEmpty()) {
                    new File("al_internal/al_temp").mkdirs();

                    path = buildSnapshotPath("al_internal/al_temp/");
                } else {
                    File file = new File(path);
                    if (file.exists() && file.isDirectory()) {
                        // A trailing '/' is added so the generated name lands inside the directory
                        // rather than being appended to its name.
                        if (!path.endsWith("/"))
                            path += "/";

                        path = buildSnapshotPath(path);
                    }
                }

                final String snapshotPath = path;
                // The success callback posts the final file name and the failure callback posts
                // the message. Both run later on the command queue thread.
                saveSnapshot(
                    snapshotPath,
                    () -> postInformation("snapshot-ready", new String[]{"file-name"}, new String[]{snapshotPath}),
                    e -> postInformation("snapshot-error", new String[]{"text"}, new String[]{ExceptionFactory.toMessage(e)}));
                break;
            }
            case "loadsnapshot": {
                String path = arg;
                loadSnapshot(
                    path,
                    () -> {
                        postSimpleEvent("snapshot-ready");
                        // The loaded file is deleted after the attempt whether loading succeeded
                        // or failed.
                        deleteFileIfExists(path);
                    },
                    e -> {
                        postInformation("snapshot-error", new String[]{"text"}, new String[]{ExceptionFactory.toMessage(e)});
                        deleteFileIfExists(path);
                    });
                break;
            }
            default:
                // Unknown commands are ignored without error.
                break;
        }
    }

    @Override
    @MireMexInternalAPI
    public Experiment.State getExperimentState() {
        // For simulations the state is read while holding the engine's monitor. Other experiments
        // are read without locking.
        if (!isSimulation())
            return experiment.getState();

        synchronized (experiment.getEngine()) {
            return experiment.getState();
        }
    }

    @Override
    @MireMexInternalAPI
    public void setValue(String pathToField, IValue newValue) {
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {
                // The path is split at its last '.': for "experiment.root.speed" the owner is
                // resolved from "experiment.root" and the field name is "speed". The owner must
                // resolve exactly, or resolveOwner throws.
                Presentable owner = resolveOwner(pathToField);
                String name = pathToField.substring(pathToField.lastIndexOf('.') + 1);

                // get a new value casted to type of the existing field
                Object obj;
                Class<?> fieldType;
                try {
                    fieldType = ExceptionFactory.getFieldType(owner, name);
                } catch (Exception e) {
                    throw new RuntimeException("No such field or field unaccessible: '" + name + "'", e);
                }

                try {
                    // The new value is converted to the boxed form of the field's declared type,
                    // so an int field asks the IValue for an Integer.
                    obj = newValue.get(ExceptionFactory.boxedType(fieldType));
                } catch (Exception e) {
                    throw new RuntimeException("The value '" + newValue + "' is not of type '" + fieldType + "'", e);
                }

                // For agents, setParameter is tried first. When it returns true the field is not
                // written directly, so the parameter path takes precedence.
                if (owner instanceof Agent && ((Agent)owner).setParameter(name, obj, true))
                    return;

                try {
                    ExceptionFactory.setFieldValue(owner, name, obj);
                } catch (Exception e) {
                    throw new RuntimeException("Could not set the vlaue of '" + name + "' to '" + newValue + "'", e);
                }
            }
        }
    }

    @Override
    @MireMexInternalAPI
    public Object getValue(String pathToField) {
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {
                // Reads a field by path under the same lock order as setValue, and failures are
                // wrapped with the field name.
                Presentable owner = resolveOwner(pathToField);
                String name = pathToField.substring(pathToField.lastIndexOf('.') + 1);

                Object obj;

                try {
                    obj = ExceptionFactory.getFieldValue(owner, name);
                } catch (Exception e) {
                    throw new RuntimeException("No such field or field unaccessible: '" + name + "'", e);
                }

                return obj;
            }
        }
    }

    @Override
    public Object callFunction(String pathToFunction, IValue... args) {
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {
                Presentable owner = resolveOwner(pathToFunction);
                String name = pathToFunction.substring(pathToFunction.lastIndexOf('.') + 1);
                Method method;
                try {
                    // The method is found by name only, so the argument count check below is the
                    // only signature check.
                    method = ExceptionFactory.findMethod(owner, name);
                } catch (Exception e) {
                    throw new RuntimeException("The function '" + name + "' not found (MireMex classes were not searched)");
                }

                boolean isPublic = Modifier.isPublic(method.getModifiers());
                // Non-public methods are made accessible just for this call, and the finally block
                // restores the flag even when invocation fails.
                if (!isPublic)
                    method.setAccessible(true);

                Class<?>[] paramTypes = method.getParameterTypes();

                if (paramTypes.length != args.length)
                    throw new RuntimeException("Incorrect number of arguments for function '" + name + "': "
                        + args.length + ", required: " + paramTypes.length);

                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++)
                        values[i] = args[i].get(ExceptionFactory.boxedType(paramTypes[i]));
                } catch (Exception e) {
                    throw new RuntimeException("Wrong argument(s) type for function '" + name + "'", e);
                }

                // call the function
                Object obj;
                try {
                    obj = method.invoke(owner, values);
                } catch (Exception e) {
                    throw new RuntimeException("Could not invoke the function '" + name + "'", e);
                } finally {
                    if (!isPublic)
                        method.setAccessible(false);
                }

                return obj;
            }
        }
    }

    @Override
    @MireMexInternalAPI
    public double getProgress() {
        return experiment.getProgress();
    }

    @Override
    @MireMexInternalAPI
    public void setSpeed(double value) {
        requireSimulation();

        // Positive infinity switches real-time mode off. Any other value turns it on and becomes
        // the scale, so setSpeed(2) sets the real-time scale to 2.
        boolean isRealTimeMode = value < Double.POSITIVE_INFINITY;

        experiment.getEngine().setRealTimeMode(isRealTimeMode);

        if (isRealTimeMode)
            experiment.getEngine().setRealTimeScale(value);
    }

    @Override
    @MireMexInternalAPI
    public void setMaxFPS(double value) {
        // The value is passed on as the frame collector's target rate.
        frameCollector.setTargetRate(value);
    }

    @Override
    @MireMexInternalAPI
    public void setSendConsoleItems(boolean value) {
        sendConsoleItems = value;
        // The throttle is started or stopped right away to match the new flag.
        syncConsoleThrottle();
    }

    @Override
    @MireMexInternalAPI
    public void postExperimentSettings() {
        frameProducer.requestRefresh();
    }

    @MireMexInternalAPI
    @Override
    public void onAgentDestroyed_xjal(Agent a) {
        // Only the destruction of the shown agent matters. If it is the root, the history is
        // cleared and the experiment is shown. Otherwise the head point is dropped and the root
        // agent is shown.
        if (a == getPresentable()) {
            final Agent root = a.getRootAgent();

            if (navigationHistory != null) {
                if (a == root)
                    navigationHistory.clear();
                else if (!navigationHistory.isEmpty())
                    navigationHistory.removeFirst();
            }
            setPresentable(a != root ? root : experiment);
        }
    }

    @Override
    public INavigationPoint getCurrentNavigationPoint() {
        NavigationPoint navPoint = navigationHistory == null ? null : navigationHistory.peek();
        if (navPoint == null)
            return null;

        // When the viewport was overridden, or the head point allows zoom and pan, a point is
        // rebuilt from the current viewport at twice the size around the same center. With x=100,
        // y=50, w=200, h=100 it becomes (0, 0, 400, 200), with zoom and pan off and an empty
        // title.
        if (viewAreaOverride || navPoint.isZoomAndPanningEnabled()) {
            if (presentable != null) {
                return new NavigationPoint(
                    presentable,
                    viewportX - viewportWidth / 2.0,
                    viewportY - viewportHeight / 2.0,
                    2.0 * viewportWidth,
                    2.0 * viewportHeight,
                    false,
                    "");
            }
        }

        return navPoint;
    }


    @Override
    public SVGFrameProducer getFrameProducer() {
        return frameProducer;
    }

    public OmniFrameCollector getOmniFrameCollector() {
        return omniFrameCollector;
    }

// internals

    private ExperimentSimulation<?> requireSimulation() {
        // Simulation-only commands fail here with UnsupportedOperationException, before any state
        // changes.
        if (experiment instanceof ExperimentSimulation)
            return (ExperimentSimulation<?>) experiment;

        throw new UnsupportedOperationException("This command requires Simulation experiment");
    }

    private boolean isSimulation() {
        return experiment instanceof ExperimentSimulation;
    }

    /**
     * Path grammar: "experiment" alone, then "root", then items that are an embedded agent name,
     * "name[i]" for element i of an embedded agent list, or "<population>" with an optional [i]
     * for the default population. Bad indices are clamped and the result marked unresolved. With
     * nullIfUnresolved false, the nearest agent reached is returned instead of null.
     */
    private Presentable resolvePresentable(String path, boolean nullIfUnresolved) {
        String[] pathItems = path.split("\\.");
        // Splitting a string made only of dots yields no items. An empty string yields one empty
        // item and fails the next check.
        if (pathItems.length == 0) {
            throw new RuntimeException("Invalid path: " + path);
        }
        if (!pathItems[0].equals("experiment")) {
            throw new RuntimeException("Path must start with \"experiment\": " + path);
        }

        boolean resolved = true;
        Presentable pr = experiment;

        if (pathItems.length > 1) {
            if (!pathItems[1].equals("root")) {
                throw new RuntimeException("The 2nd item in the path must be \"root\": " + path);
            }
            Agent currentAgent = experiment.getEngine().getRoot();
            if (currentAgent != null) {
                // An item that cannot be matched leaves currentAgent where it was and marks the
                // path unresolved, and the remaining items are applied from there.
                for (int i = 2; i < pathItems.length; i++) {
                    String pathPart = pathItems[i];

                    int openingBracket = pathPart.indexOf("[");
                    String name;
                    int index;

                    if (openingBracket < 0) {
                        name = pathPart;
                        index = 0;
                    } else {
                        name = pathPart.substring(0, openingBracket);
                        // The text between '[' and ']' must be an integer, or parseInt throws.
                        index = Integer.parseInt(
                            pathPart.substring(openingBracket + 1, pathPart.indexOf("]")));
                    }

                    // A negative index counts as unresolved and is raised to 0.
                    if (index < 0) resolved = false;
                    index = Math.max(0, index);

                    if (name.equals("<population>")) {
                        AgentList currentCollection = currentAgent.getDefaultPopulation();
                        if ((currentCollection == null) || (currentCollection.size() <= 0)) {
                            resolved = false;
                        } else {
                            if (index > currentCollection.size() - 1) resolved = false;

                            // Indices past the end are clamped to the last element: "trucks[7]"
                            // with 5 trucks selects trucks.get(4) and marks the path unresolved.
                            index = Math.min(index, currentCollection.size() - 1);
                            currentAgent = (currentCollection.get(index));
                        }
                    } else {
                        boolean found = false;
                        var embeddedObjects = currentAgent.getEmbeddedObjects();

                        if (embeddedObjects != null) {
                            for (Object obj : embeddedObjects) {
                                // Plain names match only embedded Agent objects, and bracketed
                                // names only embedded AgentList objects. Both compare against the
                                // name the parent reports through getNameOf.
                                if ((openingBracket < 0) && (obj instanceof Agent)) {
                                    Agent a = (Agent) obj;
                                    if (currentAgent.getNameOf(a).equals(name)) {
                                        currentAgent = a;
                                        found = true;
                                        break;
                                    }
                                }
                                if ((openingBracket < 0) || !(obj instanceof AgentList)) {
                                    continue;
                                }
                                AgentList currentCollection = (AgentList) obj;
                                if (!currentAgent.getNameOf(currentCollection).equals(name)) {
                                    continue;
                                }
                                if (currentCollection.size() > 0) {
                                    if (index > currentCollection.size() - 1) resolved = false;

                                    index = Math.min(index, currentCollection.size() - 1);
                                    currentAgent = (currentCollection.get(index));
                                } else resolved = false;

                                found = true;
                                break;
                            }
                        }
                        else
                            resolved = false;

                        if (!resolved || !found)
                            resolved = false;
                    }
                }

                pr = currentAgent;
            } else
                resolved = false;
        }

        if (nullIfUnresolved && !resolved)
            pr = null;

        return pr;
    }

    private Presentable resolveOwner(String pathToField) {
        int i = pathToField.lastIndexOf('.');
        if (i < 0)
            throw new RuntimeException("Incorrect path of a field: " + pathToField);
        String agPath = pathToField.substring(0, i);
        Presentable pr = resolvePresentable(agPath, true);
        if (pr == null)
            throw new RuntimeException("Agent (or experiment) could not be resolved: " + agPath);
        return pr;
    }

    private void setPresentableByPath(String path) {
        Presentable pr = resolvePresentable(path, false);
        // Non-simulation experiments always show the experiment, whatever path is given.
        if (!isSimulation())
            pr = experiment;

        // Selecting the already shown presentable re-pushes the current point, replacing the head,
        // so the viewer is sent the view again.
        if (pr == presentable)
            pushNavigationPoint(false);
        else
            setPresentable(pr);
    }

    /**
     * Writes the viewport directly without pushing a navigation point. The override flag makes
     * getCurrentNavigationPoint report these values until the next navigateTo.
     */
    private void setViewport(double x, double y, double w, double h, double zoom) {
        // The zoom factor is replaced rather than multiplied, so a later setZoom works relative to
        // this value.
        zoomFactor = zoom;

        viewportX = x;
        viewportY = y;
        viewportWidth = w;
        viewportHeight = h;
        viewAreaOverride = true;
    }

    private void navigateToViewByName(String name) {
        synchronized (experiment.getMutexRead_xjal()) {
            if (presentable == null)
                return;

            Map<String, ViewArea> viewAreas = new HashMap<>();
            presentable.getViewAreas(viewAreas);
            for (Map.Entry<String, ViewArea> e : viewAreas.entrySet()) {
                ViewArea area = e.getValue();
                // A view area matches when either its title or its map key equals the name. If
                // several match, the first one in the map's iteration order is used.
                if (area.getTitle() == null || !area.getTitle().equals(name)) {
                    if (!e.getKey().equals(name))
                        continue;
                }

                navigateTo(area);
                return;
            }
        }
    }

    private void navigateBack() {
        // With fewer than two points there is nothing to go back to, and the current view is
        // re-pushed, replacing the head.
        if (navigationHistory == null || navigationHistory.size() < 2) {
            pushNavigationPoint(false);
            resetHas3D();
            return;
        }

        navigationHistory.removeFirst(); // first item is "current", second "previous"

        // Points are popped until one refers to a presentable that is still present and navigable.
        // Skipped points are lost for good.
        while (!navigationHistory.isEmpty()) {
            NavigationPoint nav = navigationHistory.removeFirst();
            // A null from presentableRef means the presentable is no longer available, and that
            // point is skipped.
            Presentable p = nav.presentableRef.get();
            if (p == null || !isNavigable(p))
                continue;

            applyPresentable(p);
            viewportX = nav.x;
            viewportY = nav.y;
            viewportWidth = nav.width;
            viewportHeight = nav.height;
            zoomAndPanningEnabled = nav.zoomAndPanningEnabled;
            currentViewTitle = nav.title;

            synchronized (experiment.getMutexRead_xjal()) {
                // rebuild=true adds the restored point on top of the remaining history instead of
                // replacing the entry below it.
                pushNavigationPoint(true);
            }

            return;
        }

        // If no usable point remains, the current view becomes the only entry of the now empty
        // history.
        pushNavigationPoint(false);
        resetHas3D();
    }

    /**
     * Switches the shown presentable without touching the viewport or history, and returns false
     * only when an agent is requested for a non-simulation experiment. Callers push the navigation
     * point themselves.
     */
    private boolean applyPresentable(Presentable presentable) {
        if (presentable == this.presentable)
            return true;
        if (presentable instanceof Agent && !isSimulation())
            return false;

        // The old presentable is removed from the frame producer and the 3D position watcher is
        // retargeted only when something was shown before. The inspect position watcher is
        // retargeted every time.
        if (this.presentable != null) {
            synchronized (experiment.getMutexRead_xjal()) {
                frameProducer.removeFromPresentation(this.presentable);

                if (!(presentable instanceof Agent)) {
                    frameProducer.getShape3DObjectPositionWatcher().setTopLevelAgent(null);
                } else {
                    frameProducer.getShape3DObjectPositionWatcher().setTopLevelAgent((Agent)presentable);
                }
            }
        }

        this.presentable = presentable;

        if (!(presentable instanceof Agent)) {
            frameProducer.getShapeInspectPositionWatcher().setTopLevelAgent(null);
        } else {
            frameProducer.getShapeInspectPositionWatcher().setTopLevelAgent((Agent)presentable);
        }

        return true;
    }

    private static boolean isNavigable(Presentable presentable) {
        // check if this agent is still attached to a root agent
        if (presentable instanceof Agent && ((Agent)presentable).getRootAgent() == null)
            return false;

        return true;
    }

    @Deprecated
    private static Experiment<?> createExperimentByClass(String expName) {
        try {
            return (ExperimentSimulation<?>) Class.forName(expName).newInstance();
        } catch (Exception e) {
            throw ExceptionFactory.wrapFormatted(e, "Couldn't find experiment class %s", new Object[]{expName});
        }
    }

    private static void launchBrowser(String uri) throws IOException {
        String browserPath = SystemPropertyReader.get("standaloneBrowserPath", null);
        String browserArgs = "";
        // A configured browser path is used only if it exists, with arguments from a property that
        // has a decoded default. Otherwise the bundled pack's executable and arguments are used.
        if (browserPath != null && new File(browserPath).exists()){
            browserArgs = SystemPropertyReader.get("standaloneBrowserCommandArguments", new LongArrayStringDecoder(new long[]{
                1777654948716940128L, -1036272016530744306L
            }).toString());
        }else {
            browserPath = SharedUtils.getChromiumExecutablePath(SharedUtils.getChromiumPackFolderName());
            browserArgs = SharedUtils.getChromiumExecutableArguments();
        }
        String currentExecutionFolder = System.getProperty("user.dir");
        String options = SystemPropertyReader.get("browserUserDataPath", "");
        // Without an explicit user data path, one is derived only when the bundled pack folder
        // exists in the working directory.
        if (options.equals("")) {
            File pack = new File(currentExecutionFolder, SharedUtils.getChromiumPackFolderName());

            // use the browser pack from the current folder if it is there
            if (pack.exists()) {
                options = SharedUtils.getChromiumUserDataArgument(currentExecutionFolder);
                boolean successful = updateRunPathFile(pack);
                // browser caches are deleted unless run.path was already up to date
                if (!successful) {
                    SharedUtils.deleteChromiumCacheFiles(currentExecutionFolder);
                }
            }
        }

        File executableFile = new File(browserPath);
        if (executableFile.exists()) {
            // A directory ending in ".app" is launched as "/usr/bin/open -a <app> <args> --args
            // <options>". Other executables get "<path> <args> <options>".
            boolean isMac = executableFile.isDirectory() && executableFile.getName().toLowerCase().endsWith(".app");
            List<String> cmd = new ArrayList<String>();
            if (isMac) {
                cmd.add("/usr/bin/open");
                cmd.add("-a");
            }
            cmd.add(browserPath);
            // Every "$1" in the argument template is replaced by the URL, and the result is split
            // on whitespace into separate arguments.
            for (String s : browserArgs.replace("$1", uri).split("\\s+"))
                cmd.add(s);
            if  (isMac){
                cmd.add("--args");
            }
            // The user data option is always added as the last argument, even when it is an empty
            // string.
            cmd.add(options);
            Process pr =  new ProcessBuilder(cmd).start();
            // The browser process is destroyed when the JVM shuts down.
            Runtime.getRuntime().addShutdownHook(new Thread(pr::destroy));
        } else {
            System.err.println(SharedUtils.formatSafe("Couldn't find browser: %s. Attempting to open system-default browser for url: %s", browserPath, uri));
            // When the executable is missing, a message is printed and the system default browser
            // is opened instead.
            SystemBrowser.open(uri);
        }
    }

    /**
     * Writes the canonical path of run.path into it.
     * Returns true only if the file already contained that path.
     */
    private static boolean updateRunPathFile(File browserpackDir){
        // A file that cannot be created makes this return false. A read failure leaves currentPath
        // empty, which does not match the canonical path, so the file is rewritten. Only the first
        // line is compared.
        File runpath  = new File(browserpackDir,"run.path");
        //creates file if not exist
        if (!runpath.exists()) {
            try {
                runpath.createNewFile();
            } catch (IOException e) {
                ExceptionFactory.wrap(e, new LongArrayStringDecoder(new long[]{
                    1737234229252099817L, 5952943362406576546L, 3248636337416199741L, -2048218123062664707L, 8117445951707946646L
                }).toString());
                return false;
            }
        }
        String currentPath ="";
        //read the first line from file
        try (BufferedReader br = new BufferedReader(
            new InputStreamReader(new FileInputStream(runpath), "UTF8"))) {
            String line = br.readLine();
            if (line != null)
                currentPath = line;
        }catch (Exception e){
            ExceptionFactory.wrap(e, new LongArrayStringDecoder(new long[]{
                -1759715014115609854L, -5155530251199661351L, 1082346968132058620L, -4757185354677367871L
            }).toString());
        }
        try {
            //compare content with canonical path to file
            if (currentPath.equals(runpath.getCanonicalPath()))
                return true;
        }catch (IOException e){
            ExceptionFactory.wrap(e, new LongArrayStringDecoder(new long[]{
                -1797098285770705837L, -2489453769087595165L, 3792984949114208015L, -6693129718729177943L, -1010154573098273000L
            }).toString()+currentPath);
            return false;
        }
        //Current run.path does not match updating file
        try (Writer writer = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(runpath), "UTF8"))) {
            writer.write(runpath.getCanonicalPath());
        }catch (Exception e){
            ExceptionFactory.wrap(e, new LongArrayStringDecoder(new long[]{
                8337578733009488357L, 2945372596466035762L, 2071734059425215937L, -1017721574800749963L, -3077979069079576034L
            }).toString());
            return false;
        }
        return false; //since run.path is changed

    }

    /**
     * Volatile because launch sets it and close reads it, possibly on different threads.
     */
    private volatile IExperimentServer experimentServer;

    /**
     * Checks whether the engine can run the model. Prints an error if it cannot.
     */
    private final boolean verifyEngineRunnable() {
        LaunchConfiguration econf = new LaunchConfiguration();
        experiment.internalFillConfig(econf);
        // The check applies only when the experiment's configuration has a startOrigin equal to a
        // decoded value. Any other origin counts as runnable at once.
        if ( !econf.startOrigin.equals(
            new LongArrayStringDecoder(new long[]{
                4287048298107482002L, -7894206425680325020L, 903073952580448796L
            }).toString())
        ) {
            return true;
        }

        Engine engine = experiment.getEngine();
        RuntimeLicense bindingData;
        try {
            // The RuntimeLicense is obtained from the engine through a reflectively found method.
            // If the lookup fails, a default-valued license is used instead.
            Class<?> c = Class.forName(new LongArrayStringDecoder(new long[]{
                -2212823354938965488L, -4240664950433524694L, -3482051246480362014L, -8541473467894356777L,
                7416661422702929012L
            }).toString());

            bindingData = (RuntimeLicense) c.getMethod(new LongArrayStringDecoder(new long[]{
                3137261513399000438L, -1755638775614317720L, -7156027288404118230L
            }).toString()).invoke(engine);
        } catch (Exception e) {
            bindingData = new RuntimeLicense(RuntimeLicense.defaultValue());
        }

        // Level 0 stops the launch. A default license is first passed to the engine through
        // another reflective call whose failures are ignored, and a decoded message is printed to
        // standard error.
        if (bindingData.getLevel() == 0) {
            try {
                Class.forName(new LongArrayStringDecoder(new long[]{
                    -8001831727916587804L, 5792998333733152515L, 2063857941528788438L, 4863830052918424883L,
                    -326163112542149475L
                }).toString())
                    .getMethod(new LongArrayStringDecoder(new long[]{
                        7288768629105645498L, 4866461618655679068L, 6739937593829785142L
                    }).toString(), Class.forName(new LongArrayStringDecoder(new long[]{
                        -5591646693507938405L, 2090504699285806697L, 7103264352572056730L
                    }).toString())).invoke(engine, new RuntimeLicense(RuntimeLicense.defaultValue()));
            } catch (Exception e) {
                // ignored
            }

            System.err.println(new LongArrayStringDecoder(new long[]{
                -5607968357551559306L, 6877744188862529511L, 858026191328026704L, 9127770355153465406L,
                -4897600965231830400L, 5946001490082114376L, -2692975307067560596L
            }).toString());
            return false;
        }

        return true;
    }

    private void syncConsoleThrottle() {
        // Starts the throttle when console items should be sent and it is stopped, or stops it in
        // the opposite case. Otherwise nothing changes.
        if (sendConsoleItems && !consoleThrottle.isStarted())
            consoleThrottle.start();
        else if (!sendConsoleItems && consoleThrottle.isStarted())
            consoleThrottle.stop();
    }

    private static void deleteEmptyInternalFolders() {
        // Paths are relative to the working directory. The order lets al_internal become empty
        // after al_temp inside it has been removed, so both can go in one pass.
        for (String folder: internalFolders) {
            File dir = new File(folder);

            try {
                if (dir.exists() && dir.isDirectory()) {
                    String[] files = dir.list();

                    // Only directories with no entries are removed. A null listing raises an
                    // exception that the catch below ignores.
                    if (files.length == 0)
                        dir.delete();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void runExperiment() {
        // The state is read before run() changes it. Only the first run from IDLE moves the view
        // from the experiment to the root agent, and only while the user has at most one history
        // point.
        final boolean wasIdle = getExperimentState() == Experiment.State.IDLE;
        experiment.run();

        // If simulation was idle before run and navigation history has at most one point - show the root agent.
        if (isSimulation() && wasIdle && (navigationHistory == null || navigationHistory.size() <= 1))
            setPresentable(experiment.getEngine().getRoot());
    }

    private void handleGisClick(ShapeGISMap gisShape, String command) {
        // The command is "x y [zoom] [setposition]". With four or more parts and "setposition"
        // fourth, the map view is moved to the given zoom. Otherwise it is a click, and both map
        // calls take y before x.
        String[] args = command.split(" ");
        double x = Double.parseDouble(args[0]);
        double y = Double.parseDouble(args[1]);

        boolean isChangeZoom = args.length > 3 && args[3].equals("setposition");
        if (isChangeZoom){
            gisShape.changeViewPosition(y, x, Double.parseDouble(args[2]));
        } else {
            gisShape.onClick(y, x);
        }
    }

    private void handleSvgClick(SVGElement shape, String command) {
        // The command is "x y", optionally followed by "dblclick" as the third part.
        String[] args = command.split(" ");
        double x = Double.parseDouble(args[0]);
        double y = Double.parseDouble(args[1]);
        boolean dblClick = args.length > 2 && args[2].equals("dblclick");

        // A click on an elevator shaft is handled by its elevator when it has one.
        if (shape instanceof ElevatorShaft) {
            ElevatorShaft elShaft = (ElevatorShaft)shape;
            if (elShaft.getElevator() != null)
                shape = elShaft.getElevator();
        }
        if (shape instanceof Shape) {
            Shape asset = (Shape) shape;
            if (asset.onClick(x, y)) {
                ShapeGroup group = asset.getGroup();
                // After a hit, the search climbs to the nearest enclosing model elements group and
                // stops there, whether or not that group has an owner icon.
                while (group != null) {
                    if (group instanceof ShapeModelElementsGroup) {
                        ShapeModelElementsGroup mg = (ShapeModelElementsGroup) group;
                        ShapeEmbeddedObjectIcon owner = mg.getOwner();

                        if (owner != null) {
                            if (dblClick) {
                                Agent agent;

                                AgentList pop = owner.getPopulation();

                                // A double click opens the icon's embedded agent, or the first
                                // agent of its population. An empty population opens nothing, and
                                // a single click adds an inspect instead.
                                if (pop == null)
                                    agent = owner.getEmbeddedObject();
                                else
                                    agent = pop.size() > 0 ? pop.get(0) : null;

                                if (agent != null)
                                    setPresentable(agent);
                            } else
                                ShapeModelElementsGroup.addInspect(owner, presentable);
                        }

                        return;
                    }
                    group = group.getGroup();
                }
            }
        } else if (shape instanceof MarkupShape) {
            MarkupShape markup = (MarkupShape)shape;
            if (markup.onClick(x, y)) {
                ShapeModelElementsGroup rpg = markup.getPresentable().getModelElementsShape();
                boolean differentPresentable = rpg.getPresentable() != presentable;

                if (markup instanceof AbstractPositionalMarkup) {
                    AbstractPositionalMarkup svg = (AbstractPositionalMarkup)markup;
                    // The inspect window is placed 15 right and 10 below the markup's own
                    // position, or below the click point for non-positional markup. The flag tells
                    // whether the markup belongs to another presentable.
                    rpg.addInspect(svg.getX() + 15, svg.getY() + 10, presentable, markup, markup.getName(), differentPresentable);
                } else
                    rpg.addInspect(x + 15, y + 10, presentable, markup, markup.getName(), differentPresentable);
            }
        } else
            throw new RuntimeException("The element " + shape.getClass().getName() + " has no click handler");
    }

    private String buildSnapshotPath(String baseName) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm");
        // The name comes from the experiment, else from the model name property, else "Snapshot".
        // The file is "<base><name> - <yyyy-MM-dd HH-mm>.als", made unique.
        String name = getExperiment().getName();

        if (name == null) {
            name = experiment.getEngine().getModelProperties().getStringProperty(ModelPropertyName.MODEL_NAME);
            if (name == null || name.trim().isEmpty())
                name = "Snapshot";
        }

        return uniqueFileName(baseName + ExceptionFactory.toFileName(name) + " - " + format.format(new Date()), ".als");
    }

    private static void deleteFileIfExists(String path) {
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    private static String uniqueFileName(String baseName, String extension) {
        String fullName = baseName + extension;
        int i = 0;

        // Counting starts at 1: if "a.als" exists the next name tried is "a (1).als", then "a
        // (2).als", until a name is free.
        while (new File(fullName).exists())
            fullName = baseName + " (" + ++i + ")" + extension;

        return fullName;
    }

    private void pushNavigationPoint(boolean rebuildNavigationHistory) {
        // With no presentable, nothing is recorded or sent, and the back button state is left
        // unchanged.
        if (presentable == null)
            return;

        NavigationPoint nav = new NavigationPoint(presentable, viewportX, viewportY, viewportWidth, viewportHeight, zoomAndPanningEnabled, currentViewTitle);

        // there is no navigation history before launch
        if (navigationHistory != null) {
            // rebuild=false replaces the head with the new point, and true adds a new entry.
            // Before launch or runOnly the history is null, so the point is sent but not recorded.
            if ((navigationHistory.size() > 0) && !rebuildNavigationHistory)
                navigationHistory.removeFirst();

            navigationHistory.addFirst(nav);
        }

        // Back is enabled only when a previous point exists, for example after navigating from the
        // experiment to an agent, which leaves two entries.
        frameProducer.setBackEnabled(navigationHistory != null && navigationHistory.size() >= 2);
        frameProducer.navigateTo(nav);
    }

    private class SnapshotProgressConsumer implements ProgressConsumer {
        private double progressFraction = -1.0;
        private String progressMessage = null;

        @Override
        public void setProgress(int percent) {
            // Negative percentages map to -1.0 and values above 100 are clamped: 40 gives 0.4 and
            // 150 gives 1.0.
            progressFraction = percent < 0 ? -1.0 : Math.min(percent, 100) / 100.0;
            publishProgress();
        }

        @Override
        public void setMessage(String message) {
            progressMessage = message;
            // Each change posts both the latest fraction and the latest message, so the viewer
            // always receives a complete progress pair.
            publishProgress();
        }

        private void publishProgress() {
            postSnapshotProgress(progressFraction, progressMessage);
        }
    }

    private void postSnapshotProgress(double fraction, String value) {
        // The fraction uses the SVG number format, and a null message is sent as the text "null".
        postInformation("snapshot-progress", new String[] {"fraction", "text"}, new String[] {SVGUtils.svgNumberFormat(fraction), String.valueOf(value)});
    }

    private void postSimpleEvent(String name) {
        postInformation(name, new String[0], new String[0]);
    }

    private void postInformation(String name, String[] names, String[] values) {
        frameProducer.postInformationCommand(name, names, values);
    }

    private double toEngineTime(TimeUnits units, double value) {
        // With a calendar date in use, the experiment converts the duration against the calendar.
        // Otherwise it is a plain conversion into the engine's time unit.
        if (experiment.getEngine().isCalendarDateUsed())
            return experiment.toTimeoutInCalendar(units, value);
        else
            return units.convertTo(value, experiment.getEngine().getTimeUnit());
    }

    private FrameFlag frameFlag;

    @Override
    public FrameFlag getFrameFlag() {
        return frameFlag;
    }

    @Override
    public void setFrameFlag(FrameFlag frameFlag) {
        this.frameFlag = frameFlag;
    }

    private final SnapshotSerializer snapshotSerializer;
    private final SVGFrameProducer frameProducer = new SVGFrameProducer();
    /**
     * Volatile because frame rendering reads it on a collector thread while commands replace it.
     */
    private volatile Presentable presentable;
    private final Experiment<?> experiment;

    private final SVGFrameCollector frameCollector = new SVGFrameCollector(this) {
        @Override
        public SVGFrame getModelFrame(boolean forceFullFrame, Runnable beforeFrameCreation, Consumer<SVGFrame> afterFrameCreation) {
            // block model changes while events are being sent in a simulation experiment
            if (ExperimentHost.this.isSimulation() && ExperimentHost.this.sendEvents) {
                synchronized (ExperimentHost.this.experiment.getMutexWrite_xjal()) {
                    return renderFrame(forceFullFrame, beforeFrameCreation, afterFrameCreation);
                }
            } else {
                return renderFrame(forceFullFrame, beforeFrameCreation, afterFrameCreation);
            }
        }

        private SVGFrame renderFrame(boolean forceFullFrame, Runnable beforeFrameCreation, Consumer<SVGFrame> afterFrameCreation) {
            // Both hooks run inside the read mutex, so they see the same model state as the frame
            // they surround.
            synchronized (ExperimentHost.this.experiment.getMutexRead_xjal()) {
                if (beforeFrameCreation != null)
                    beforeFrameCreation.run();

                SVGFrame frame = buildFrame(forceFullFrame);

                if (afterFrameCreation != null)
                    afterFrameCreation.accept(frame);

                return frame;
            }
        }

        private SVGFrame buildFrame(boolean forceFullFrame) {
            // The coordinate cache is cleared before every model frame, so positions are computed
            // afresh for it.
            ExperimentHost.this.getFrameProducer().clearCoordinatesCache();

            SVGFrame frame = ExperimentHost.this.frameProducer.getFrame(ExperimentHost.this.experiment, ExperimentHost.this.presentable, forceFullFrame);

            frame.setConsoleUpdate(ExperimentHost.this.consoleThrottle.getConsoleUpdate());

            // Event information is attached only for simulations with sendEvents on, the same
            // condition under which the write mutex was taken.
            if (ExperimentHost.this.isSimulation() && ExperimentHost.this.sendEvents)
                ExperimentHost.this.frameCollector.attachEventInfo(frame, forceFullFrame);

            return frame;
        }

        @Override
        public SVGFrame getEmptyFrame(Runnable beforeFrameCreation, Consumer<SVGFrame> afterFrameCreation) {
            // The empty frame holds only progress and console output and is built without taking
            // the experiment mutexes.
            if (beforeFrameCreation != null)
                beforeFrameCreation.run();

            SVGFrame frame = ExperimentHost.this.frameProducer.getProgressOnlyFrame(ExperimentHost.this.experiment);
            frame.setConsoleUpdate(ExperimentHost.this.consoleThrottle.getConsoleUpdate());

            if (afterFrameCreation != null)
                afterFrameCreation.accept(frame);
            return frame;
        }
    };
    /**
     * Started and stopped by syncConsoleThrottle and by close, and its pending console update goes
     * into every frame.
     */
    private final ConsoleUpdateThrottle consoleThrottle = new ConsoleUpdateThrottle(500);
    /**
     * True by default, so launch and runOnly start the console throttle.
     */
    private boolean sendConsoleItems = true;
    private boolean sendEvents = false;// whether event records are attached to frames
    private double viewportX;
    private double viewportY;
    private double viewportWidth;
    private double viewportHeight;
    /**
     * Cumulative across zoom calls, replaced by setViewport, and left unchanged by navigateHome
     * and navigateTo.
     */
    private double zoomFactor = 1.0;
    private boolean zoomAndPanningEnabled;
    private boolean developerPanelEnabled;
    private boolean developerPanelVisibleOnStart;
    private boolean runControlEnabled;
    private boolean speedControlEnabled;
    private String currentViewTitle;
    /**
     * Set by setViewport and cleared by navigateTo. While set, getCurrentNavigationPoint rebuilds
     * the point from the viewport fields.
     */
    private boolean viewAreaOverride;
    private boolean has3DEnabled;

    /**
     * The head is the current view and the next element is the previous one. Null until launch or
     * runOnly.
     */
    private Deque<NavigationPoint> navigationHistory;

    // folders deleted on close when empty
    private static final String[] internalFolders = new String[] {
        "al_internal/al_temp",
        "al_uploads",
        "al_internal"
    };

    @Override
    @MireMexInternalAPI
    public Map<String, String> getDependencyModelFolders() {
        // Parsed once and cached. "a:::x::::b:::y" gives {a=x, b=y}, and the split limit of 2 lets
        // a value contain ":::". A blank property gives an empty modifiable map, and otherwise the
        // map is unmodifiable.
        if (dependencyModelFolders == null) {
            String dependencyFolders = getExperiment().getEngine().getModelProperties().getStringProperty(ModelPropertyName.DEPENDENCY_FOLDERS);
            // return modifiable map
            if (dependencyFolders.isBlank()) {
                dependencyModelFolders = new HashMap<>();
            }
            else {
                dependencyModelFolders = Arrays.stream(dependencyFolders.split("::::"))
                    .map(folder -> folder.split(":::", 2))
                    // return unmodifiable map
                    .collect(Collectors.toUnmodifiableMap(splitArray -> splitArray[0], splitArray -> splitArray[1]));
            }
        }
        return dependencyModelFolders;
    }

    private Map<String, String> dependencyModelFolders;

    @Override
    public void setPresentable(Presentable presentable) {
        // Selecting the presentable already shown changes nothing. A switch resets the viewport
        // and pushes a new history point through navigateHome, and a refused switch leaves
        // everything as it was.
        if (presentable == this.presentable)
            return;

        if (applyPresentable(presentable))
            navigateHome();
    }


}
