/*
 * Adapts an Engine to the experiment interface: it maps engine states to experiment states and
 * turns run, step, pause and stop into engine calls made while holding the engine's monitor. A
 * command issued from the engine's run thread is not executed inline; it is queued on
 * modelExecutionCommandQueue and re-invoked from there. The first run or step from IDLE goes
 * through initQueues, which builds or loads the root agent, applies parameters and starts the
 * engine. Release of the engine handle is queued on mutexModelActionQueue and takes the write
 * mutex before the read mutex. A UsdContext owned by the experiment supplies Omniverse frames and
 * sync parameters.
 */
package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.InternalHelper;
import com.miremex.engine.internal.ObfuscatedString;
import com.miremex.engine.omniverse_connector.OmniFrame;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.engine.omniverse_connector.OmniverseSyncParameters;
import com.miremex.engine.omniverse_connector.UsdContext;

import java.util.Objects;

/**
 * Usual base class for experiments with simulation models.
 * Introduces functionality specific to Simulation experiments: engine control & access to Root Agent.
 * @see Experiment
 * @see ExperimentCustom
 */
public abstract class ExperimentSimulation<ROOT extends Agent> extends Experiment<ROOT> {
  private static final long serialVersionUID = 734693718657533833L;

  /**
   * Not serialized; the constructor assigns it from createEngine, setNewEngine_xjal can replace
   * it, and every command method reads it, so it must never be null.
   */
  private transient Engine currentEngine;

  /**
   * Created once with the experiment; initQueues resets it unless
   * OmniverseHelper.isRenderModelRun() is true.
   */
  private final UsdContext usdContext = new UsdContext();

  public ExperimentSimulation() {
    currentEngine = createEngine();
  }

  /**
   * Returns execution engine associated with this experiment.
   * {@code getEngine().getState() == Engine.FINISHED} should be read as {@code getState() == ExperimentSimulation.FINISHED}
   */
  @Override
  public Engine getEngine() {
    return currentEngine;
  }


  @Override
  public State getState() {
    // Each engine state maps to the experiment state of the same name; any other value raises an
    // error with UNEXPECTED_ENGINE_STATE.
    switch (currentEngine.getState()) {
      case IDLE: return IDLE;
      case PAUSED: return PAUSED;
      case RUNNING: return RUNNING;
      case FINISHED: return FINISHED;
      case ERROR: return ERROR;
      case PLEASE_WAIT: return PLEASE_WAIT;
      default: throw error(ErrorMessages.UNEXPECTED_ENGINE_STATE);
    }
  }

  @Override
  public double getProgress() {
    return currentEngine.getProgress();
  }

  @Override
  public double getRunTimeSeconds() {
    // The engine reports milliseconds, so 2500 ms becomes 2.5 seconds.
    return currentEngine.getRunTimeMillis() / 1000.0;
  }

  /**
   * Runs simulation and shows Root to user
   */
  @MireMexInternalAPI @Deprecated
  public void runAndShowRoot_xjal(){
    // Queued as one command so that the root is handed to the host only after run() returns.
    modelExecutionCommandQueue.enqueue(()->{ run(); getExperimentHost().setPresentable(getEngine().getRoot()); });
  }

  @Override
  public void run() {
    // On the run thread the call is re-queued and re-entered later from the command queue, which
    // then passes this check and continues below.
    if (currentEngine.isRunThreadCurrent())
    {
      modelExecutionCommandQueue.enqueue(new Runnable() {
        @Override public void run() {
          ExperimentSimulation.this.run();
        }
      });
      return;
    }

    if (!isCommandEnabled (RUN ))
      return;

    releaseEngineHandle();

    synchronized (currentEngine) {
      // Only an IDLE engine is rebuilt through initQueues; a PAUSED engine just resumes with run.
      if (currentEngine.getState() == Engine.IDLE)
        initQueues();
      currentEngine.verifyLicense();
      currentEngine.run();
    }
  }

  @Deprecated
  @MireMexInternalAPI
  public void customRunPause_xjal(boolean forward, double time) {
    // Whether RUN is currently enabled decides the mode: if it is, this schedules a run, otherwise
    // a pause.
    customRunPause_xjal(isCommandEnabled (RUN ), forward, time);
  }

  @MireMexInternalAPI
  public void customRunPause_xjal(boolean run, boolean forward, double time) {
    if (run && currentEngine.isRunThreadCurrent())
      return;

    if (run)
    {
      synchronized (currentEngine) {
        if (currentEngine.getState() == Engine.IDLE)
          initQueues();
        currentEngine.verifyLicense();
      }
    }
    // The queued task checks the command again under both mutexes, because the state can change
    // between enqueueing and execution.
    mutexModelActionQueue.enqueue(new Runnable() {
      @Override
      public void run() {
        synchronized (getMutexWrite_xjal()) {
          synchronized (getMutexRead_xjal()) {
            if (run ? !isCommandEnabled(Experiment.RUN ) : !isCommandEnabled(Experiment.PAUSE))
              return;

            // A new component on the engine is scheduled with the given time: forward selects
            // scheduleAfter, otherwise scheduleAt.
            ModelComponent modelComponent = new ModelComponent(getEngine());
            if (forward)
              modelComponent.scheduleAfter(time);
            else
              modelComponent.scheduleAt(time);
          }
        }
        // The run is queued only after scheduling has finished, so the component already exists
        // when the engine runs.
        if (run)
          modelExecutionCommandQueue.enqueue(new Runnable() {
            @Override
            public void run() {
              synchronized (currentEngine) {
                currentEngine.run();
              }
            }
          });
      }
    });
  }

  private void releaseEngineHandle() {
    // With no handle nothing is queued; because release happens later, the null check is repeated
    // inside the task.
    if (currentEngine.handle == null)
      return;

    mutexModelActionQueue.enqueue(new Runnable() {
      @Override
      public void run() {
        synchronized (getMutexWrite_xjal()) { // do not change an order!
          synchronized (getMutexRead_xjal()) {  // do not change an order!
            // Rechecked because another queued release may already have cleared the handle.
            if (currentEngine.handle != null) {
              currentEngine.handle.release();
              currentEngine.handle = null;
            }
          }
        }
      }
    });
  }

  @Override
  public void step() {
    if (currentEngine.isRunThreadCurrent()) {
      modelExecutionCommandQueue.enqueue(new Runnable() {
        @Override public void run() {
          ExperimentSimulation.this.step();
        }
      });
      return;
    }

    synchronized (currentEngine) {
      if (!isCommandEnabled (STEP ))
        return;

      // From IDLE a step calls initQueues instead of engine.step.
      if (currentEngine.getState() == Engine.IDLE)
        initQueues();
      else
        currentEngine.step();
    }

    releaseEngineHandle();
  }

  @Override
  public void pause() {
    if (currentEngine.isRunThreadCurrent()){
      modelExecutionCommandQueue.enqueue(new Runnable() {
        @Override public void run() {
          ExperimentSimulation.this.pause();
        }
      });
      return;
    }

    synchronized (currentEngine) {
      if (!isCommandEnabled (PAUSE ))
        return;

      currentEngine.pause();
    }

    releaseEngineHandle();
  }

  public void finish() {
    // Unlike the other commands, this has no run-thread redirection, no enabled check and no lock.
    currentEngine.finish();
  }

  @Override
  public void stop() {
    if (currentEngine.isRunThreadCurrent()){
      modelExecutionCommandQueue.enqueue(new Runnable() {
        @Override public void run() {
          ExperimentSimulation.this.stop();
        }
      });
      return;
    }

    synchronized (currentEngine) {
      if (!isCommandEnabled (STOP ))
        return;

      currentEngine.stop();
    }
    // Garbage collection is requested after the engine monitor is released.
    System.gc();
  }

  /**
   * Sets up parameters of the root agent.
   *
   * @param root the root agent
   */
  @MireMexInternalCodegenAPI
  public abstract void setupRootParameters(ROOT root, boolean isFromSnapshot);

  /**
   * Method intended to setup parameters related to Omniverse.
   *
   * @param root the root agent.
   */
  @MireMexInternalCodegenAPI
  public void setupOmniverseParameters(ROOT root) {

  }

  /**
   * Performs basic initialization of engine.<br>
   * Creates root, sets it up and starts the engine.
   */
  void initQueues() {
    // Order matters: reset and prepareRun, then engine reset, root load or creation, parameter
    // setup, optional Omniverse setup and notifyBeforeRun, and finally a start only if the engine
    // is still IDLE.
    reset();
    prepareRun();
    Agent root = null;
    try {
      currentEngine.resetBeforeStart();
      root = loadOrCreateRoot(currentEngine);
      setupRootParameters((ROOT) root, isLoadRootFromSnapshot());
      if (!OmniverseHelper.isRenderModelRun()) {
        usdContext.reset();
        setupOmniverseParameters((ROOT)root);
      }

      notifyBeforeRun(root);
      if (currentEngine.getState() == Engine.IDLE)
        currentEngine.start(root);
    } catch (Throwable e) {
      ExceptionFactory.handleThrowable(e);
      onError(e);
      onError(e, root);
      currentEngine.reportError(e, ErrorMessages.MODEL_START_ERROR);
    }
  }

  @Override
  public void onDestroy_xjal() {
    getEngine().closeResources();
    super.onDestroy_xjal();
  }

  @MireMexInternalAPI
  public final InternalHelper newInternalHelper_xjal() {
    try {
      // Loads a class by name through reflection and constructs it with this experiment; any
      // failure is handled and null is returned.
      return (InternalHelper) Class.forName (
          new ObfuscatedString (new long[] { 3472330998374004816L, -8741286739026165425L, -8190904031089389168L, -7687538405826856543L }).toString()).getDeclaredConstructor(
              ExperimentSimulation.class).newInstance(this);
    } catch (Throwable e) {
      ExceptionFactory.handleThrowable(e);
      return null;
    }
  }

  @MireMexInternalAPI
  @Override
  public void registerExperimentHost_xjal(IExperimentHost host) {
    super.registerExperimentHost_xjal(host);
    // The engine gets the same host so that both refer to it.
    currentEngine.setExperimentHost(host);
  }

  @MireMexInternalAPI
  public void setNewEngine_xjal(Engine engine) {
    // A null engine throws NullPointerException before the field changes; the new engine is then
    // bound to this experiment and the current host.
    currentEngine = Objects.requireNonNull(engine);
    engine.setExperiment(this);
    engine.setExperimentHost(getExperimentHost());
  }

  public UsdContext getUsdContext() {
    return usdContext;
  }

  @MireMexInternalAPI
  public OmniFrame generateOmniFrame(boolean isImmediate) {
    return getUsdContext().generateOmniFrame(isImmediate);
  }

  @MireMexInternalAPI
  public OmniverseSyncParameters getOmniverseSyncParams() {
    return usdContext.getParameters();
  }

  /**
   * Method provides macro to check if Omniverse functionality has been enabled.
   */
  @MireMexInternalAPI
  public boolean isOmniverseEnabled() {
    // Returns false here; subclasses may override it.
    return false;
  }

  /**
   * Method provides macro to check if Omniverse functionality could be used for this model.
   */
  @MireMexInternalAPI
  public boolean isOmniverseAvailable() {
    return kind != 8;
  }

  @MireMexInternalAPI
  public void prepareForOmniverse() {

  }

  @MireMexInternalAPI
  public void startOmniverseConnector() {

  }
}
