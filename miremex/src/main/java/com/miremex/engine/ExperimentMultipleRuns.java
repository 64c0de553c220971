package com.miremex.engine;

import com.miremex.engine.WorkerThreadPool.WorkerThread;
import com.miremex.engine.gui.IExperimentHost;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class for MireMex experiments that provide capability to run same simulation multiple times (for example,
 * Monte-Carlo experiment)
 */

public abstract class ExperimentMultipleRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {

	/** The total number of steps that all runs have already performed */
	final AtomicLong accumulatedSteps  = new AtomicLong();
	
  private static final long serialVersionUID = 2450952192867261035L;
    private transient Object mutexRead;
    private transient Object mutexWrite;
	private transient int restoredRunCount = 0;

	transient WorkerThreadPool parallelEvaluators;

	/** 
	 * Creates a new experiment object associated with given main agent type
	 * 
	 * @param addStaticDataset
	 * 			  true if experiment needs to provide static data sets
	 *          
	 */
	public ExperimentMultipleRuns(boolean addStaticDataset) {
		super(addStaticDataset);
		initMutexes();
	}
	
	/**
	 * Returns engine running this run.
	 */
	@Override
	public final Engine getEngine(
	) {
		// On a parallel evaluator thread, the engine is that worker's own engine. Any other
		// thread, including the main thread of a parallel experiment, gets the experiment's
		// engine.
		if (isParallel()){
			Thread t = Thread.currentThread();
			if (t instanceof WorkerThread)
				return ((WorkerThread)t).getEngine();
		}
		return super.getEngine();
	}

	@Override
	public long getStep() {
		// The total is the steps of finished runs plus the steps of runs still in progress. In
		// parallel mode that means one in-progress count per worker.
		long r = accumulatedSteps.get();
		if (isParallel())
			for (WorkerThread evaluatorThread : parallelEvaluators.getWorkers())
				r += evaluatorThread.getEngine().getStep();
		else
			r += super.getStep();
		return r;
	}

    @Override
    void resetState() {
        super.resetState();
        // The accumulator must be cleared together with the engine state, or getStep() would carry
        // steps over from the previous experiment.
        accumulatedSteps.set(0L);
        if (isParallel())
            parallelEvaluators.reset();
    }

	/**
	 * Returns a number between 0 and 1 indicating the progress of the simulation.
	 * The value 0 means the simulation has not started yet.
	 * The value 1 means the simulation is complete.
	 * Intermediate values indicate the progress.
	 * A negative value indicates that the progress is unknown.
	 * 
	 * @return the progress of the simulation
	 */
	@Override
	public double getProgress() {
		if (getState() == IDLE)
			return 0d;
		
		if (getState() == FINISHED || getState() == ERROR) 
			return 1d;
		
		// A maximum of 0 or less means the number of runs is unknown, so the progress is unknown
		// too.
		int max = getMaximumIterations();
		if (max <= 0)
			return -1d;
		
		int current = getNumberOfCompletedIterations();
		// This is negative when getCurrentIteration() is 0 or less.
		if (current < 0)
			return -1d;
		
		// For example, a maximum of 10 with current iteration 4 gives 3 completed runs and a
		// progress of 0.3.
		return ((double)current) / max;
	}
	
	/**
	 * Returns progress of simulation runs currently being run.
	 * The values correspond to progress of each parallel evaluator
	 * or just a single value for sequential experiment. 
	 * The value 0 means the corresponding run has not started yet.
	 * The value 1 means the corresponding run is complete.
	 * Intermediate values indicate the progress.
	 * A negative value indicates that the progress is unknown.
	 *          
	 * @return array of values with progress of each individual run
	 */
	@MireMexInternalAPI
	public double[] getSimulationProgress_xjal(double[] r) {
		if (isParallel()){
			// The caller's array is reused when its length matches the worker count. Otherwise a
			// new one is allocated, so callers must use the returned array.
			if (r == null || r.length != parallelEvaluators.getWorkers().length)
				r = new double[parallelEvaluators.getWorkers().length];
			int i = 0;
			for (WorkerThread evaluatorThread : parallelEvaluators.getWorkers())
				r[i++] = evaluatorThread.getEngine().getProgress();
		}
		else {
			if (r == null || r.length != 1)
				r = new double[1];
			r[0] = getEngine().getProgress();
		}
		return r;
	}

	/**
	 * Returns the number of iterations completed by the engine, not including the one that is currently running
	 * @return The number of iterations completed.
	 */
	public int getNumberOfCompletedIterations() {
		// For example, while iteration 4 is running, 3 iterations are complete.
		return getCurrentIteration() - 1;
	}

    @Override
    public final int getRunCount() {
	    if (isParallel()) {
		    // restoredRunCount stays 0 unless the experiment was deserialized. It is counted only
		    // here, so sequential experiments ignore it.
		    int r = restoredRunCount;
		    for (WorkerThread evaluatorThread : parallelEvaluators.getWorkers())
			    r += evaluatorThread.getEngine().getRunCount();
		    return r;
	    } else {
		    return super.getRunCount();
	    }
    }

    /**
	 * Returns the current iteration
	 * @return The current iteration.
	 */
	public abstract int getCurrentIteration();

    /**
     * Returns maximum number of runs that this experiment can perform.
     * A value of 0 or less means the maximum is unknown.
     * @return Maximum number of runs that this experiment can perform.
     */
	public abstract int getMaximumIterations();
	
	
	public enum ConfidenceLevel {
		CONFIDENCE_LEVEL_80     (1, 0),
		CONFIDENCE_LEVEL_90     (2, 1),
		CONFIDENCE_LEVEL_95     (3, 2),
		CONFIDENCE_LEVEL_98     (4, 3),
		CONFIDENCE_LEVEL_99     (5, 4),
		CONFIDENCE_LEVEL_99_9   (6, 5);
		
		private final int optQuestConstant;
        /**
         * studentTableIndex is always optQuestConstant minus one. Both follow the declaration
         * order from 80% to 99.9%.
         */
        private final int studentTableIndex;
		
		private ConfidenceLevel(int optQuestConstant, int studentTableIndex){
			this.optQuestConstant = optQuestConstant;
            this.studentTableIndex = studentTableIndex;
		}

		/**
		 * Returns numeric constant signifying this value in OptQuest API
		 * (numbers from 1 to 6).
		 */
        @MireMexInternalAPI
		public int getOptQuestConstant(){
			return optQuestConstant;
		}
		
		/**
		 * Returns the index of this confidence level in the table of
		 * Student's distribution values used to calculate the replications number.
		 */
        @MireMexInternalAPI
		public int getStudentTableIndex(){
			return studentTableIndex;
		}
	}
	
	public static final ConfidenceLevel CONFIDENCE_LEVEL_80 =  ConfidenceLevel.CONFIDENCE_LEVEL_80;

	public static final ConfidenceLevel CONFIDENCE_LEVEL_90 =  ConfidenceLevel.CONFIDENCE_LEVEL_90;

	public static final ConfidenceLevel CONFIDENCE_LEVEL_95 =  ConfidenceLevel.CONFIDENCE_LEVEL_95;
	
	public static final ConfidenceLevel CONFIDENCE_LEVEL_98 =  ConfidenceLevel.CONFIDENCE_LEVEL_98;

	public static final ConfidenceLevel CONFIDENCE_LEVEL_99 =  ConfidenceLevel.CONFIDENCE_LEVEL_99;

	public static final ConfidenceLevel CONFIDENCE_LEVEL_99_9 = ConfidenceLevel.CONFIDENCE_LEVEL_99_9;

	/**
	 * Enables replications mode in the experiment, the number of replications is fixed and will be equal to {@code replicationsNumber}.
     * Experiment will perform this number of runs and finish after that.
	 * @param replicationsNumber The number of replications to be performed. 
	 */
	public abstract void setFixedReplicationsNumber(int replicationsNumber);
	
	/**
	 * Turns on the mode number of replications of experiment is variable and the model will continue to run until the results reach
	 * certain accuracy.
	 * @param skipReplicationsNumber Number of replications that must be run before the system starts checking
	 * for accuracy
	 * @param requiredReplicationsMaxNumber Maximum number of replications that run even if the required accuracy
	 * has not been reached.
	 * @param confidenceInterval Confidence level used when checking the accuracy of the results.
	 * 
	 */
	public abstract void setVariableReplicationsNumber(int skipReplicationsNumber, int requiredReplicationsMaxNumber, ConfidenceLevel confidenceInterval, double successRate);

	/**
	 * Returns {@code true} if replications is on, and {@code false} otherwise
     * <br><b>Integration:</b> Used for getting information, whether experiment is configured to perform multiple runs.
	 */
	public abstract boolean isUseReplications();

	/**
	 * Turns on/off the replication mode.
	 * If replications are on, experiment will perform multiple runs; if not - only one run is performed.
     * <br><b>Integration:</b> Used for configuring experiment to make single or multiple runs.
	 * @param useReplications true if replication mode is on
	 */
	public abstract void setUseReplications(boolean useReplications);


	/**
	 * Returns number of completed replication
	 */
	public abstract int getCurrentReplication();

	/**
	 * Return {@code true} for the last iteration of the model -
	 * it is the last iteration in customized mode or the last replication in replications mode.
	 *
	 * In pair with {@code #onAfterIteration} it may be used to calculate some statistic on
	 * iteration scope data and then aggregate it on experiment scope data in the end of experiment
	 *
	 */
	public abstract boolean isLastReplication();

	/**
	 * Called by engine after each iteration.
	 */
	@MireMexInternalCodegenAPI
	public void onAfterIteration(){
	}

	/**
	 * Called by engine after all experiment runs/replications are done.
	 */
	@MireMexInternalCodegenAPI
	public void onAfterExperiment() {
	}

	@Override
	@MireMexInternalAPI
	public Object getMutexRead_xjal() {
		return mutexRead;
	}

	@Override
	@MireMexInternalAPI
	public Object getMutexWrite_xjal() {
		return mutexWrite;
	}

	@Override
	@MireMexInternalAPI
	public void registerExperimentHost_xjal(IExperimentHost xHost) {
    	super.registerExperimentHost_xjal(xHost);
		// Every worker engine needs the same host as the experiment. A sequential experiment
		// relies only on the superclass registration.
		if (isParallel()) {
			for (WorkerThread evaluatorThread : parallelEvaluators.getWorkers())
				evaluatorThread.getEngine().setExperimentHost(xHost);
		}
    }

	boolean isParallel(){
		// parallelEvaluators is transient, so a deserialized experiment reports sequential until
		// the pool is assigned again.
		return parallelEvaluators != null;
	}

	/**
	 * Basically a cheap method that is intended to provide details around parallelized nature of this experiment
	 * (or lack thereof).
	 * @return For parallel experiments, returns the maximum number of evaluators that will work at the same time.
	 *         For sequential experiments, this always returns {@code 1}.
	 */
	public int getParallelEvaluatorsCount() {
	    return isParallel() ? parallelEvaluators.getWorkers().length : 1;
    }

	@Override
	public void onDestroy_xjal() {
		// All engines, main and worker, close their resources before the superclass teardown runs.
		super.getEngine().closeResources();
		if (isParallel())
			for (WorkerThread evaluatorThread : parallelEvaluators.getWorkers())
				evaluatorThread.getEngine().closeResources();
		super.onDestroy_xjal();
	}

	/**
	 * Reads must mirror writeObject: default fields first, then the one int holding the run count.
	 * The mutexes are transient, so they are rebuilt here and are never restored from the stream.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		restoredRunCount = in.readInt();

		initMutexes();
	}

	/**
	 * The run count is written after the default fields. For parallel runs it already includes
	 * restoredRunCount, so repeated save and restore cycles keep adding up correctly.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(getRunCount());
	}

	private void initMutexes() {
		// This calls super.getEngine() rather than getEngine(), so a worker thread's engine is
		// never picked. When no engine exists yet, both locks fall back to fresh private objects.
		Engine engine = super.getEngine();
		mutexRead = engine != null ? engine.executionLock : new Object();
		mutexWrite = engine != null ? engine.runLock : new Object();
	}
}
