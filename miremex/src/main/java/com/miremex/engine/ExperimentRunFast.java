package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.EngineSerialization;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Base class for fast-execution experiment implementations.
 *
 * @param <ROOT> the type of the root agent
 * @see ExperimentCustom
 */
public abstract class ExperimentRunFast<ROOT extends Agent> extends Experiment<ROOT> {
  
  private static final long serialVersionUID = -4736019522965827625L;
  
  /**
   * Not serialized. readObject restores it through EngineSerialization.
   */
  private transient Engine engine;
  
  private transient Thread runThread;
  
  private State state = IDLE;
  
  /**
   * Written by the command methods and read by the run thread through isInterruptRequested.
   */
  private volatile boolean interruptRequested = false;
  
  private long startMillis;
  
  /**
   * Execution time in ms, can accumulate upon multiple runs (e.g. run + pause + run)
   */
  private long elapsedMillis;
  
  /**
   * Creates new instance of the experiment.
   *
   * @param flag the flag is ignored
   */
  public ExperimentRunFast(boolean flag) {
    this.engine = createEngine();
  }
  
  @Override
  public Engine getEngine() {
    return engine;
  }
  
  @Override
  public final State getState() {
    return state;
  }
  
  @Override
  public double getProgress() {
    if (state == IDLE) {
      return 0;
    }
    if (state == FINISHED || state == ERROR) {
      return 1.0;
    }
    // Progress mid-run is not measured; a fixed 0.1 is reported.
    return 0.1;
  }
  
  @Override
  public final double getRunTimeSeconds() {
    double dt = elapsedMillis;
    // The current segment counts only while RUNNING. The run thread or step adds it to
    // elapsedMillis as its execution ends.
    if (state == RUNNING) {
      dt += (System.currentTimeMillis() - startMillis);
    }
    return dt / 1000.0;
  }
  
  @Override
  public final void run() {
    if (!isCommandEnabled(RUN)) {
      return;
    }
    boolean resume = false;
    // Only from IDLE is the model reset and elapsed time zeroed; from other states the run
    // resumes.
    if (state == IDLE) {
      state = PLEASE_WAIT;
      prepareRun();
      resetState();
    } else {
      resume = true;
    }
    prepareExecution();
    interruptRequested = false;
    startMillis = System.currentTimeMillis();
    state = RUNNING;
    RunThread thread = new RunThread(resume, threadName());
    thread.start();
    // This blocks until the new thread has published runThread, so a pause or stop right after
    // run() can join it.
    thread.awaitStart();
  }
  
  final boolean isInterruptRequested() {
    return interruptRequested;
  }
  
  /**
   * @return the name of the thread for fast experiment execution.
   */
  abstract String threadName();
  
  @Override
  public final void step() {
    if (!isCommandEnabled(STEP)) {
      return;
    }
    boolean first = state == IDLE;
    state = PLEASE_WAIT;
    if (first) {
      prepareRun();
      resetState();
    }
    // Set before executeStep, so the execution sees an interrupt request. The step runs on the
    // calling thread.
    interruptRequested = true;
    startMillis = System.currentTimeMillis();
    Throwable error = null;
    try {
      state = executeStep(first);
    } catch (Throwable t) {
      ExceptionFactory.logError(t);
      state = ERROR;
      error = t;
    }
    elapsedMillis += (System.currentTimeMillis() - startMillis);
    if (error != null) {
      getExperiment().getExperimentHost().showErrorDialog(ExceptionFactory.stackTraceOf(error), ErrorMessages.STEP_ERROR);
    }
  }
  
  @Override
  public final void pause() {
    if (!isCommandEnabled(PAUSE)) {
      return;
    }
    // The caller holds a model mutex, so joining the run thread here could wait forever on that
    // lock. The command is deferred to the queue instead.
    if (Thread.holdsLock(getMutexRead_xjal()) || Thread.holdsLock(getMutexWrite_xjal())) {
      modelExecutionCommandQueue.enqueue(new Runnable() {
        @Override
        public void run() {
          pause();
        }
      });
    } else {
      state = PLEASE_WAIT;
      interruptRequested = true;
      awaitThread();
      state = PAUSED;
    }
  }
  
  @Override
  public final void stop() {
    // Stop still proceeds while RUNNING even when STOP is not enabled.
    if (!isCommandEnabled(STOP) && getState() != RUNNING) {
      return;
    }
    if (Thread.holdsLock(getMutexRead_xjal()) || Thread.holdsLock(getMutexWrite_xjal())) {
      modelExecutionCommandQueue.enqueue(new Runnable() {
        @Override
        public void run() {
          stop();
        }
      });
    } else {
      state = PLEASE_WAIT;
      interruptRequested = true;
      awaitThread();
      state = IDLE;
      System.gc();
    }
  }
  
  /**
   * Executes the model.
   *
   * @param first if {@code true}, this is the first execution after the experiment was reset
   * @return the state of the experiment after the execution
   * @throws Throwable if an exception occurs during the run.
   */
  abstract State executeStep(boolean first) throws Throwable;
  
  private void awaitThread() {
    Thread t = runThread;
    // Skipped when called on the run thread itself, which could never join itself.
    if (t != null && Thread.currentThread() != t) {
      try {
        t.join();
      } catch (InterruptedException e) {
        // The interrupt status is not restored.
        throw new RuntimeException(e);
      }
    }
  }
  
  /**
   * Clears what the experiment counted in its previous run; a new run from IDLE starts with it.
   */
  void resetState() {
  }

  void prepareRun() {
    reset();
    elapsedMillis = 0;
  }

  /**
   * Checks the model's runtime licence before the experiment executes.
   */
  void prepareExecution() {
    getEngine().verifyLicense();
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    engine = EngineSerialization.readEngine(in);
  }
  
  @Override
  @MireMexInternalAPI
  public void registerExperimentHost_xjal(IExperimentHost host) {
    super.registerExperimentHost_xjal(host);
    engine.setExperimentHost(host);
  }
  
  private class RunThread extends Thread {
    
    private boolean started = false;
    
    private final Object startLock = new Object();
    
    private final boolean resume;
    
    public RunThread(boolean resume, String name) {
      this.resume = resume;
      setName(name);
      // A daemon thread, so an unfinished run does not keep the JVM alive.
      setDaemon(true);
      setPriority(Thread.MIN_PRIORITY);
    }
    
    @Override
    public void run() {
      // Set before signalling start, so once awaitStart returns, awaitThread can see it.
      runThread = currentThread();
      
      //signal start of execution
      synchronized (startLock) {
        started = true;
        startLock.notify();
      }
      
      prepareExecution();
      
      Throwable error = null;
      try {
        state = executeStep(!resume);
      } catch (Throwable t) {
        ExceptionFactory.logError(t);
        error = t;
        state = ERROR;
      }
      elapsedMillis += (System.currentTimeMillis() - startMillis);
      // Cleared so later awaitThread calls do not join a finished thread.
      runThread = null;
      
      if (error != null && getEngine() != null) {
        getEngine().reportError(error, null);
      }
    }
    
    /**
     * Waits until the thread has started execution
     */
    public synchronized void awaitStart() {
      synchronized (startLock) {
        // The loop also covers spurious wakeups. An interrupt is printed and the wait continues.
        while (!started) {
          try {
            startLock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
