package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.TaskQueue;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.LaunchConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Base experiment class.
 *
 * <p>All experiments are extended from this class.
 *
 * @param <ROOT> Type of the root agent of your model
 */
public abstract class Experiment <ROOT extends Agent> extends Utilities {

    /**
     * Fixes the serialized form; changing it makes previously saved experiments unreadable.
     */
    private static final long serialVersionUID = -9056574800439789687L;

    /**
     * Indicates that the experiment has not been started or stopped / reset manually.
     */
    public static final State IDLE = State.IDLE;
    /**
     * The experiment is paused. No simulation in progress, but continuation is possible either by advancing the simulation by the single step or by running it.
     */
    public static final State PAUSED = State.PAUSED;
    /**
     * The simulation is currently running and can be paused or stopped.
     */
    public static final State RUNNING = State.RUNNING;
    /**
     * Indicates that the experiment has reached the finishing condition. It can be reset manually.
     */
    public static final State FINISHED = State.FINISHED;
    /**
     * Indicates that an error has occurred in the experiment. The experiment can be reset manually.
     */
    public static final State ERROR = State.ERROR;
    public static final State PLEASE_WAIT = State.PLEASE_WAIT;

    /**
     * Load simulation results from file
     */
    public static final Command OPEN_RESULTS = Command.OPEN_RESULTS;
    /**
     * Save simulation results to file
     */
    public static final Command SAVE_RESULTS = Command.SAVE_RESULTS;
    /**
     * Load simulation state from file. Available only before simulation run.
     */
    public static final Command OPEN_SNAPSHOT = Command.OPEN_SNAPSHOT;
    /**
     * Save simulation state to file.
     */
    public static final Command SAVE_SNAPSHOT = Command.SAVE_SNAPSHOT;

    /**
     * Run model simulation.
     */
    public static final Command RUN = Command.RUN;
    /**
     * Advance model by a single step. Available only when model is stopped.
     */
    public static final Command STEP = Command.STEP;
    /**
     * Pause model simulation.
     */
    public static final Command PAUSE = Command.PAUSE;
    /**
     * Stop model simulation.
     */
    public static final Command STOP = Command.STOP;

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without a
     * ConcurrentModificationException. Each notification walks the list as it was when it began.
     */
    private final List<ExperimentExecutionListener> executionListeners = new CopyOnWriteArrayList<>();
    private String name;
    private boolean destroyed = false;
    private String snapshotFileName = null;
    private String[] commandLineArguments = null;

    /**
     * Set once in the constructor from detectKind and never changed. ExperimentCustom copies it
     * from an owning experiment.
     */
    final int kind;

    /**
     * Not serialized, so it is null after deserialization until registerExperimentHost_xjal is
     * called again.
     */
    private transient IExperimentHost experimentHost;

    /**
     * Transient like the host. initQueues recreates both queues in the constructor and again in
     * readObject.
     */
    @MireMexInternalAPI
    public transient TaskQueue modelExecutionCommandQueue;
    @MireMexInternalAPI
    public transient TaskQueue mutexModelActionQueue;

    /**
     * Kind codes stored in kind and detectedKind. They are only compared with == and switch, so
     * what matters is that they stay distinct.
     */
    static final int MODE_NONE = 0;
    static final int MODE_STARTUP = 1;
    static final int MODE_SPECIAL = 2;
    static final int MODE_ENGINE_CLASS = 8;
    static final int MODE_REINFORCEMENT_LEARNING = 11;

    /**
     * Shared by every experiment in the class loader. The first kind other than MODE_NONE is
     * recorded here, and no code in this file resets it.
     */
    private static int detectedKind = MODE_NONE;

    /**
     * Queues are created first, then the kind is detected. detectKind may record the JVM-wide kind
     * even when the package check below then throws.
     */
    Experiment() {

        this.initQueues();
        this.kind = detectKind(this.getClass());

        final Class<? extends Experiment> cls = this.getClass();
        // A subclass declared in the same package as Engine is refused. The message is formatted
        // with the subclass's canonical name.
        if (cls.getPackage().getName().equals(Engine.class.getPackage().getName()))
            throw ExceptionFactory.wrap(new RuntimeException(SharedUtils.formatSafe(
                    new LongArrayStringDecoder(new long[]{6370314848326493843L,
                            6155585140794102918L, 7205626232876837705L, -377035900361378979L, 174790958935750592L,
                            6118339528422259929L, -8636750989196673430L, -8300495128059540276L}).toString(),
                    cls.getCanonicalName())));
    }

    /**
     * Installs the default generator before setupEngine, so an override of setupEngine can replace
     * that generator.
     */
    Engine createEngine() {
        final Engine engine = new Engine();
        engine.setExperiment(this);
        initDefaultRandomNumberGenerator(engine);
        setupEngine(engine);
        return engine;
    }

    @MireMexInternalAPI
    public void internalFillConfig(LaunchConfiguration config) {
        // MODE_NONE and MODE_REINFORCEMENT_LEARNING have no assignment here, so startOrigin keeps
        // whatever value it already had.
        switch (kind) {
            case MODE_NONE:
                break;
            case MODE_STARTUP:
                config.startOrigin = new LongArrayStringDecoder(new long[]{
                        2181212515298497983L,
                        4208686320439440275L})
                        .toString();
                break;
            case MODE_SPECIAL:
                config.startOrigin = new LongArrayStringDecoder(new long[]{
                        -5733091312438409908L,
                        -6690717220424937814L,
                        -5413144092306116002L})
                        .toString();
                break;
            case MODE_ENGINE_CLASS:
                config.startOrigin = new LongArrayStringDecoder(new long[]{
                        -8854059365420632708L,
                        -3571878859592567830L})
                        .toString();
                break;
        }
        // The engine fills its part before the Java, platform and architecture fields below are
        // written. Those three always end up with the values set here.
        getEngine().fillLaunchConfiguration(config);

        config.javaVersion = System.getProperty("java.version");
        // The two values are joined with no separator: "Linux" and "5.15" give "Linux5.15".
        config.platform = System.getProperty("os.name") + System.getProperty("os.version");
        // If getArch reports neither architecture, the architecture field is left unchanged.
        switch (SharedUtils.getArch()) {
            case ARCH_32:
                config.architecture = "32-bit";
                break;
            case ARCH_64:
                config.architecture = "64-bit";
                break;
        }
    }

    /**
     * Rules: the first kind detected becomes the JVM-wide kind. A later experiment of the same
     * kind keeps it. A reinforcement-learning experiment mixed with any other kind yields
     * MODE_SPECIAL. Otherwise the new kind is returned. Example: RL first (11), then a model class
     * (8), returns 2. Model class first (8), then startup (1), returns 1.
     */
    static int detectKind(Class<?> cls) {
        // resolveKind never returns MODE_NONE, so the first call always records a kind.
        int k = resolveKind(cls);
        int existingMode = detectedKind;
        if (k != MODE_NONE && existingMode == MODE_NONE) {
            detectedKind = k;
            existingMode = k;
        }
        if (k == existingMode || k == MODE_NONE || existingMode == MODE_NONE)
            return k;
        if (existingMode == MODE_REINFORCEMENT_LEARNING || k == MODE_REINFORCEMENT_LEARNING)
            return MODE_SPECIAL;
        return k;
    }

    /**
     * Checked in order: the model-class name match, then the reinforcement-learning ancestry, then
     * the thread's entry frame. Anything else is MODE_SPECIAL.
     */
    private static int resolveKind(Class<?> cls) {
        if (isModelClass(cls))
            return MODE_ENGINE_CLASS;
        if (isReinforcementLearning(cls))
            return MODE_REINFORCEMENT_LEARNING;
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The last element is the outermost frame, the method the current thread started in. On a
        // thread other than the launching one, this is that thread's run method.
        final StackTraceElement stackTraceElement = stackTrace[stackTrace.length - 1];
        // Startup mode needs all three: the entry class name, the entry method name and
        // ExceptionFactory.isStartupMode().
        if (new LongArrayStringDecoder(new long[]{7422474669711926443L, -1204302213745774641L, -7175638291376903272L, 2029133151914539496L}).toString().equals(stackTraceElement.getClassName()) &&
                new LongArrayStringDecoder(new long[]{1155955779445536596L, 3164541796541974641L}).toString().equals(stackTraceElement.getMethodName()) &&
                ExceptionFactory.isStartupMode())
            return MODE_STARTUP;
        return MODE_SPECIAL;
    }

    /**
     * True for ExperimentReinforcementLearning itself and for any subclass of it. Null, and any
     * Throwable raised while walking superclasses, give false.
     */
    static boolean isReinforcementLearning(Class<?> cls) {
        try {
            while (cls != null) {
                if (cls == ExperimentReinforcementLearning.class)
                    return true;
                cls = cls.getSuperclass();
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Same walk as isReinforcementLearning, but matching ExperimentTest.
     */
    public static boolean isTestExperiment(Class<?> cls) {
        try {
            while (cls != null) {
                if (cls == ExperimentTest.class)
                    return true;
                cls = cls.getSuperclass();
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * True when the name of the class, or of any of its superclasses, contains the decoded
     * substring. Errors while walking give false.
     */
    static boolean isModelClass(Class<?> cls) {
        try {
            while (cls != null) {
                if (cls.getName().contains(
                        new LongArrayStringDecoder(new long[]{
                                -1441515236612015455L,
                                4951889759333765524L,
                                988258487437019888L,
                                3929623683985202075L,
                                5187461732989205338L,
                                7068375084931159138L})
                                .toString()))
                    return true;
                cls = cls.getSuperclass();
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * @exclude internal
     */
    @MireMexInternalCodegenAPI
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the experiment name.
     */
    public String getName() {
        return this.name;
    }

    @Override
    public RuntimeException error(Throwable exception, String description) {
        // Prefixes the description with the experiment name. A name "Sim" gives "Sim:" + separator
        // + description, and a null name gives "null:".
        return getEngine().error(exception, getName() + ":" + ExceptionFactory.messageSeparator + description);
    }

    @Override
    public RuntimeException errorInModel(Throwable exception, String description) {
        return getEngine().errorInModel(exception, getName() + ":" + ExceptionFactory.messageSeparator + description);
    }

    @Override
    public void warning(String message) {
        // The experiment name is passed as the key for the warning.
        getEngine().logWarningOnce(getName(), message);
    }

    @Override
    public void warning(String format, Object... args) {
        getEngine().logFormattedWarningOnce(getName(), format, args);
    }

    /**
     * Returns the current run number.
     */
    public int getRunCount() {
        return getEngine().getRunCount();
    }

    /**
     * Returns the current step number.
     */
    public long getStep() {
        return getEngine().getStep();
    }

    /**
     * Returns the current state of the experiment. The result is a member of the enum {@link Experiment.State}.
     */
    public abstract State getState();

    /**
     * <p>Returns the progress indicator in the range [0, 1].
     * 0.0 means that little to none of the simulation has been completed.
     * 1.0 means that all the simulation runs are completed.</p>
     *
     * <p>Value of the progress indicator is 1.0 when experiment state is
     * {@link Experiment#FINISHED} or {@link Experiment#ERROR}, and 0.0 when experimental
     * state is {@link Experiment#IDLE}.</p>
     */
    public abstract double getProgress();


    /**
     * Returns time that was spent on model execution since the start of model's lifecycle. Time is returned in seconds.
     */
    public abstract double getRunTimeSeconds();

    /**
     * Default window size of 800 x 600. Subclasses override both methods.
     */
    public int getWindowWidth() {
        return 800;
    }

    public int getWindowHeight() {
        return 600;
    }


    /**
     * Returns {@link IExperimentHost} that is responsible for visualization of this experiment.
     *
     * @return {@link IExperimentHost} for this experiment or {@code null} if visualization layer is not
     * provided
     */
    @Override
    public IExperimentHost getExperimentHost() {
        return this.experimentHost;
    }

    /**
     * Initiates simulation.
     */
    public abstract void run();

    /**
     * Initiates the single step (to the next events or the next step) in the current iteration of simulation run.
     */
    public abstract void step();

    /**
     * Pauses simulation.
     */
    public abstract void pause();

    /**
     * Stops current simulation and returns to the initial state.
     */
    public abstract void stop();

    /**
     * Closes the experiment host, if any.
     */
    public void close() {
        final IExperimentHost experimentHost = getExperimentHost();
        if (experimentHost != null)
            experimentHost.close();
    }

    /**
     * Checks if a command for defining simulation run mode can be used.
     *
     * @param command the command
     * @return true if the relevant command can be used
     */
    public boolean isCommandEnabled(Command command) {
        final State state = getState();
        // Every Command constant has a case, so default is reached only if a constant is added
        // without one here. A null command throws NullPointerException from the switch itself.
        switch (command) {
            case STOP:
                // STOP is allowed in PAUSED, RUNNING, FINISHED and ERROR.
                return state != IDLE && state != PLEASE_WAIT;
            case PAUSE:
                return state == RUNNING;
            case STEP:
            case RUN:
                return state == IDLE || state == PAUSED;
            case SAVE_SNAPSHOT:
                return state == IDLE || state == PAUSED;
            case OPEN_SNAPSHOT:
                return state == IDLE;
            case OPEN_RESULTS:
            case SAVE_RESULTS:
                return state == IDLE;
            default:
                throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.unknownCommand, command));
        }
    }

    /**
     * Refused at license level 0. The exception keeps only the outermost frame of its stack trace.
     * Passing null turns snapshot loading off again.
     */
    public final void setLoadRootFromSnapshot(String file) {
        if (getEngine().getLicense().getLevel() == 0) {
            final RuntimeException e = new RuntimeException(ErrorMessages.modelSnapshotMustBeEnabled);
            final StackTraceElement[] stackTrace = e.getStackTrace();
            // An empty trace is kept as it is.
            e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
            throw e;
        }
        this.snapshotFileName = file;
    }

    public final boolean isLoadRootFromSnapshot() {
        return snapshotFileName != null;
    }

    public final String getSnapshotFileName() {
        return snapshotFileName;
    }

    /**
     * Never returns null: a missing array becomes an empty one. The stored array itself is
     * returned, so changes made by the caller are visible here.
     */
    public final String[] getCommandLineArguments() {
        if (this.commandLineArguments == null)
            this.commandLineArguments = new String[0];

        return commandLineArguments;
    }

    /*
     * INTERNAL METHODS
     */

    /**
     * Creates root object of simulation.
     *
     * @param eng {@link Engine} instance to use.
     * @return Root simulation object.
     */
    @MireMexInternalCodegenAPI
    public abstract ROOT createRoot(Engine eng);

    /**
     * This method is called each time before model execution begins.
     *
     * @param root_ Root agent.
     */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void onBeforeSimulationRun(ROOT root_) {
    }

    /**
     * This method is called each time after model execution has finished.
     */
    @MireMexInternalCodegenAPI
    @Deprecated
    public void onEngineFinished() {
    }

    /**
     * Resets internal data structures of the experiment to initial "discard" state.
     */
    @MireMexInternalCodegenAPI
    public void reset() {
    }

    /**
     * Allows to configure view of the experiment.
     *
     * @param experimentHost instance of experiment host application.
     */
    @MireMexInternalCodegenAPI
    public void setup(IExperimentHost experimentHost) {
    }

    /**
     * Allows to perform additional configuration of engine before it's started.
     *
     * @param engine reference to engine instance about to run
     */
    @MireMexInternalCodegenAPI
    public void setupEngine(Engine engine) {
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
    }

    @MireMexInternalCodegenAPI
    public void onDestroy_xjal() {
    }

    /**
     * Idempotent. The flag is set before the hooks run, so a hook that throws or calls back into
     * this method does not cause the hooks to run twice. The user hook onDestroy runs before
     * onDestroy_xjal.
     */
    @MireMexInternalAPI
    public final void destroy_xjal() {
        if (destroyed)
            return;
        destroyed = true;

        onDestroy();
        onDestroy_xjal();
    }

    /**
     * Initialize default random generator for Engine.
     *
     * @param engine model engine
     */
    @MireMexInternalCodegenAPI
    public void initDefaultRandomNumberGenerator(Engine engine) {
        // Unseeded, so runs differ unless an override installs a seeded generator.
        engine.setDefaultRandomGenerator(new Random());
    }

    /**
     * This method is called if an exception occurred during simulation
     * run (outside of model).
     */
    public void onError(Throwable screkt) {
    }

    /**
     * @see Experiment#onError(Throwable throwable)
     */
    public void onError(Throwable screkt, Agent agent) {
    }

    /**
     * Runs the destroy hooks if they have not run yet. Their failures are reported and printed so
     * that super.finalize is still reached.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            destroy_xjal();
        } catch (Throwable e) {
            ExceptionFactory.report(e);
            e.printStackTrace();
        }
        super.finalize();
    }

    @MireMexInternalAPI
    public final void addExecutionListener(ExperimentExecutionListener listener) {
        this.executionListeners.add(listener);
    }

    @MireMexInternalAPI
    public final void removeExecutionListener(ExperimentExecutionListener listener) {
        this.executionListeners.remove(listener);
    }

    /**
     * The experiment's own hook runs before the listeners. notifyAfterRun uses the reverse order,
     * so the experiment's hooks enclose the listeners' calls.
     */
    void notifyBeforeRun(Agent rootObject) {
        this.onBeforeSimulationRun((ROOT) rootObject);
        forEachListener(l -> l.onBeforeSimulationRun(rootObject));
    }

    void notifyAfterRun(Agent rootObject) {
        forEachListener(l -> l.onAfterSimulationRun(rootObject));
        this.onEngineFinished();
    }

    void forEachListener(Consumer<ExperimentExecutionListener> listenerConsumer) {
        this.executionListeners.forEach(listenerConsumer);
    }

    /**
     * Prepares a new run before its root is created; the experiments that keep run statistics
     * reset them here.
     */
    void prepareRun() {
    }

    /**
     * With a snapshot file set, the root comes from the snapshot, and neither the default
     * generator nor prepareRun is applied here.
     */
    protected ROOT loadOrCreateRoot(Engine engine) {
        if (this.snapshotFileName != null)
            return (ROOT) engine.loadRootObjectFromSnapshot(this.snapshotFileName);
        initDefaultRandomNumberGenerator(engine);
        prepareRun();
        return createRoot(engine);
    }

    /**
     * @exclude internal
     */
    @MireMexInternalCodegenAPI
    public void setCommandLineArguments_xjal(String[] commandLineArguments) {
        this.commandLineArguments = commandLineArguments;
    }

    /**
     * @exclude internal
     */
    @MireMexInternalAPI
    public Object getMutexRead_xjal() {
        // Read and write mutexes are two different engine locks: executionLock and runLock.
        return this.getEngine().executionLock;
    }

    /**
     * @exclude internal
     */
    @MireMexInternalAPI
    public Object getMutexWrite_xjal() {
        return this.getEngine().runLock;
    }

    /**
     * @exclude internal
     */
    @MireMexInternalAPI
    public void registerExperimentHost_xjal(IExperimentHost experimentHost) {
        this.experimentHost = experimentHost;
    }

    private void initQueues() {
        modelExecutionCommandQueue = new TaskQueue(ErrorMessages.modelExecutionCommand, 10, true);
        mutexModelActionQueue = new TaskQueue(ErrorMessages.mutexModelAction, 5, true);
    }

    /**
     * The queues are transient, so they are rebuilt after the default fields are read.
     * experimentHost stays null.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        initQueues();
    }

    public enum State {
        IDLE, PAUSED, RUNNING, FINISHED, ERROR, PLEASE_WAIT
    }

    /**
     * Command to alter the simulation run mode.
     */
    public enum Command {
        /**
         * Load simulation results from file
         */
        OPEN_RESULTS,
        /**
         * Save simulation results to file
         */
        SAVE_RESULTS,
        /**
         * Load simulation state from file. Available only before simulation run.
         */
        OPEN_SNAPSHOT,
        /**
         * Save simulation state to file.
         */
        SAVE_SNAPSHOT,
        /**
         * Run simulation.
         */
        RUN,
        /**
         * Advance simulation by a single step. Available only when simulation is stopped.
         */
        STEP,
        /**
         * Pause simulation.
         */
        PAUSE,
        /**
         * Stop simulation.
         */
        STOP
    }

}
