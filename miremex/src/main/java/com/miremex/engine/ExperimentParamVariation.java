package com.miremex.engine;

import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.SnapshotMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for running experiments with parameter range variation and replications.
 *
 * @param <ROOT> the root Agent type for this experiment.
 */
public abstract class ExperimentParamVariation<ROOT extends Agent> extends ExperimentMultipleRuns<ROOT> {
	private static final long serialVersionUID = 3597701752984577672L;

	private int maxIterations = -1; // maximum iterations value

	private volatile int currentIteration;
	/**
	 * Atomic because evaluator threads increment it concurrently.
	 */
	private final AtomicInteger completedIterations = new AtomicInteger();
	private int currentReplication;
	private boolean useReplications;
	private boolean fixedReplications;
	private int minReplications;
	private int maxReplications;
	private double confidenceTolerance;
	private ConfidenceLevel confidenceLevel;
	private boolean lastReplication;
	private volatile boolean stopped;
	private boolean allIterationsScheduled;

	private transient volatile Throwable error;

	private List<ReplicationTask> tasks;
	private StatisticsDiscrete replicationStatistics = null;

	private int[] rangeValuesNumbers = null;

	public ExperimentParamVariation() {
		super(SnapshotMessages.getThreadCount() == 1);
		if (SnapshotMessages.getThreadCount() > 1) {
			parallelEvaluators = new WorkerThreadPool(this, false);
			tasks = Collections.synchronizedList(new ArrayList<>());
		}
		else {
			// The sequential mode never adds tasks, so an immutable empty list is enough. An add
			// here would throw.
			tasks = Collections.emptyList();
		}
	}

	public ExperimentParamVariation(boolean parallel) {
		super(!parallel || SnapshotMessages.getThreadCount() == 1);
		if (parallel && SnapshotMessages.getThreadCount() > 1) {
			parallelEvaluators = new WorkerThreadPool(this, false);
			tasks = Collections.synchronizedList(new ArrayList<>());
		}
		else {
			tasks = Collections.emptyList();
		}
	}

	@Override
	public final double getProgress() {
		// Reports completion only once nothing is left to schedule or resubmit and the evaluators
		// have finished.
		if ((stopped || allIterationsScheduled && tasks.isEmpty()) && (parallelEvaluators == null || parallelEvaluators.isDone())) {
			return 1.0;
		} else {
			return super.getProgress();
		}
	}

	/**
	 * Returns the index of a currently running iteration.
	 *
	 * @return integer value of the index of currently running iteration (starting from 1)
	 */
	@Override
	public int getCurrentIteration() {
		// Inside an evaluator thread the running task's own index is reported, because
		// currentIteration there is already ahead, scheduling later iterations.
		ReplicationTask task = initMutexes();
		return (task != null ? task.iterationIndex : currentIteration) + 1;
	}

	/**
	 * @return number of the iterations completed for the experiment
	 */
	@Override
	public int getNumberOfCompletedIterations() {
		return completedIterations.get();
	}

	/**
	 * Returns the index of a currently running replication.
	 *
	 * @return integer value of the index of currently running replication (starting from 1)
	 */
	@Override
	public int getCurrentReplication() {
		ReplicationTask task = initMutexes();
		return (task != null ? task.replicationIndex : currentReplication) + 1;
	}

	/**
	 * Checks whether the experiment uses replications to compare the results during a series of simulation with the same parameter value ranges.
	 *
	 * @return true, if experiment uses replications
	 */
	@Override
	public final boolean isUseReplications() {
		return useReplications;
	}

	/**
	 * Initialises settings for the set of replications that should be used during the iteration.
	 *
	 * @param   useReplications    boolean specifying whether replications will be used during the experiment
	 */
	@Override
	public void setUseReplications(boolean useReplications) {
		this.useReplications = useReplications;
		if (!useReplications) {
			// Dropping the sample stops confidence values from being collected in sequential runs.
			replicationStatistics = null;
		}
	}

	/**
	 * Initialises settings for the set of replications that should be used during the iteration.
	 *
	 * @param replications the number of replications to run
	 */
	@Override
	public void setFixedReplicationsNumber(int replications) {
		// No confidence sample is kept, so exactly this many replications run per iteration.
		this.fixedReplications = true;
		this.minReplications = replications;
		this.maxReplications = replications;
		this.replicationStatistics = null;
	}

	/**
	 * Initialises settings for the set of replications that should be used during the iteration.
	 *
	 * @param minReplications      the minimum number of replications that will be run
	 * @param maxReplications      the maximum number of replications that will be run
	 * @param confidenceLevel      the confidence level that will be used in replication stop check
	 * @param confidenceTolerance  the tolerance for confidence criteria
	 */
	@Override
	public void setVariableReplicationsNumber(int minReplications, int maxReplications, ConfidenceLevel confidenceLevel, double confidenceTolerance) {
		this.fixedReplications = false;
		// Requires 1 <= minReplications <= maxReplications.
		if (minReplications < 1 || maxReplications < minReplications) {
			throw new RuntimeException(ErrorMessages.invalidReplicationsNumber);
		}
		if (confidenceLevel != CONFIDENCE_LEVEL_80 && confidenceLevel != CONFIDENCE_LEVEL_90 &&
				confidenceLevel != CONFIDENCE_LEVEL_95 && confidenceLevel != CONFIDENCE_LEVEL_98 &&
				confidenceLevel != CONFIDENCE_LEVEL_99 && confidenceLevel != CONFIDENCE_LEVEL_99_9) {
			throw new RuntimeException(ErrorMessages.invalidConfidenceLevel);
		}
		this.minReplications = minReplications;
		this.maxReplications = maxReplications;
		// The tolerance must lie strictly between 0 and 1. It is checked after the replication
		// bounds are stored.
		if (confidenceTolerance <= 0.0 || confidenceTolerance >= 1.0) {
			throw new RuntimeException(ErrorMessages.invalidConfidenceTolerance);
		}

		this.confidenceTolerance = confidenceTolerance;
		this.confidenceLevel = confidenceLevel;
		// In parallel mode each ReplicationTask keeps its own sample, so no shared one is created.
		if (!isParallel() && this.replicationStatistics == null) {
			this.replicationStatistics = new StatisticsDiscrete();
		}
	}

	/**
	 * Returns the ReplicationTask of the calling evaluator thread, or null on any other thread or
	 * in sequential mode.
	 */
	private ReplicationTask initMutexes() {
		if (isParallel() && Thread.currentThread() instanceof WorkerThreadPool.WorkerThread) {
			EngineTask task = ((WorkerThreadPool.WorkerThread) Thread.currentThread()).getCurrentTask();
			if (ReplicationTask.class.isInstance(task)) {
				return (ReplicationTask) task;
			}
		}
		return null;
	}

	/**
	 * Checks whether execution of current replication is finished.
	 *
	 * @return true if execution of current replication is finished
	 */
	@Override
	public final boolean isLastReplication() {
		ReplicationTask task = initMutexes();

		return task != null ? task.replicationDone : lastReplication;
	}

	/**
	 * Checks the experiment stop conditions for the given root agent.
	 *
	 * @return true if the experiment should stop; false in default implementation
	 */
	@MireMexInternalCodegenAPI
	public boolean evaluateStopConditions(ROOT agent) {
		return false;
	}

	/**
	 * Returns the number of range parameters of the experiment to use during generation the code to set the values of experiment parameters.
	 *
	 * @return an integer value of the range parameters number
	 */
	public int getRangeParametersNumber() {
		return 0;
	}

	private int rangeValueNumber(int rangeParameterIndex) {
		// Computed on first use and cached for the life of the experiment.
		if (rangeValuesNumbers == null) {
			rangeValuesNumbers = calculateRangeParameterValuesNumbers();
		}
		return rangeValuesNumbers[rangeParameterIndex];
	}

	/**
	 * Sets the value of the range parameter with the given index according to the given value number.
	 *
	 * @param agent                  the root object of the experiment
	 * @param rangeParameterIndex    the range parameter index
	 * @param valueNumber            the ordinal number of the parameter value, from 0 to the number of values of this parameter
	 * @param isLoadFromSnapshot     true if the root is loaded from a snapshot
	 */
	@MireMexInternalCodegenAPI
	public void setupRangeVariedParameter(ROOT agent, int rangeParameterIndex, int valueNumber, boolean isLoadFromSnapshot) {}

	/**
	 * Returns the maximum number of experiment iterations.
	 *
	 * @return an integer value of the maximum number of iterations
	 */
	@Override
	public int getMaximumIterations() {
		// A negative value means not yet computed. The product of all range value counts is cached
		// after the first call, and 1 is used when there are no range parameters.
		if (maxIterations < 0) {
			maxIterations = 1;
			int rangeParametersCount = getRangeParametersNumber();
			for (int rangeParameterIndex = 0; rangeParameterIndex < rangeParametersCount; rangeParameterIndex++) {
				// The product is taken in long, so overflow can be detected before narrowing.
				// Counts {3, 4, 5} give 60 iterations. On overflow the exact product is computed
				// with BigInteger only for the message.
				long newMaxIterations = (long) maxIterations * rangeValueNumber(rangeParameterIndex);
				if (newMaxIterations > Integer.MAX_VALUE) {
					BigInteger maxIter = BigInteger.valueOf(1L);
					for (int i = 0; i < rangeParametersCount; i++) {
						maxIter = maxIter.multiply(BigInteger.valueOf(rangeValueNumber(i)));
					}
					error("Technical restriction error: Experiment has more than Integer.MAX_VALUE (%s) iterations: %s",
							Integer.MAX_VALUE, maxIter);
				}
				maxIterations = (int) newMaxIterations;
			}
		}
		return maxIterations;
	}

	/**
	 * A method generating the code that sets the new parameters values for each iteration.
	 * This method is used by the experiment to apply scenario parameters to the model to be executed during the iteration.
	 *
	 * @param agent              the root object
	 * @param iteration          the iteration to prepare code for
	 * @param isLoadFromSnapshot if true, then the experiment should be setup using snapshot values instead of default
	 */
	@MireMexInternalCodegenAPI
	public void setupRootParameters(ROOT agent, int iteration, boolean isLoadFromSnapshot) {
		int parameters = getRangeParametersNumber();
		int currentIteration = getCurrentIteration() - 1;
		for (int n = 0; n < parameters; n++) {
			int valuesNumber = rangeValueNumber(n);
			// Decodes the index as a mixed-radix number whose first parameter changes fastest.
			// With value counts {3, 4}, index 7 gives parameter 0 the value 7 % 3 = 1 and
			// parameter 1 the value (7 / 3) % 4 = 2. The index comes from getCurrentIteration(),
			// so on an evaluator thread it is the running task's iteration.
			int valueNumber = currentIteration / valuesNumber;
			setupRangeVariedParameter(agent, n, currentIteration - valueNumber * valuesNumber, isLoadFromSnapshot);
			currentIteration = valueNumber;
		}
	}

	@MireMexInternalCodegenAPI
	public double getValueForConfidenceComputation(ROOT agent) {
		return Double.NaN;
	}

	/**
	 * Calculates the `int` array of numbers of values for every experiment parameter that varies.
	 *
	 * @return `int` array of numbers of values for every experiment parameter
	 */
	@MireMexInternalCodegenAPI
	public int[] calculateRangeParameterValuesNumbers() {
		return null;
	}

	// Student's t-distribution values, one column per supported confidence level
	private static final double [][] studentTable = {
			{1.282,     1.645,      1.960,      2.326,      2.576,    3.291},// n >= 31
			{3.078,     6.314,      12.706,     31.821,     63.657,   636.619},// n = 1
			{1.886,     2.920,      4.303,      6.965,      9.925,    31.599},// n = 2
			{1.638,     2.353,      3.182,      4.541,      5.841,    12.924},// n = 3
			{1.533,     2.132,      2.776,      3.747,      4.604,    8.610},// n = 4
			{1.476,     2.015,      2.571,      3.365,      4.032,    6.869},// n = 5
			{1.440,     1.943,      2.447,      3.143,      3.707,    5.959},// n = 6
			{1.415,     1.895,      2.365,      2.998,      3.499,    5.408},// n = 7
			{1.397,     1.860,      2.306,      2.896,      3.355,    5.041},// n = 8
			{1.383,     1.833,      2.262,      2.821,      3.250,    4.781},// n = 9
			{1.372,     1.812,      2.228,      2.764,      3.169,    4.587},// n = 10
			{1.363,     1.796,      2.201,      2.718,      3.106,    4.437},// n = 11
			{1.356,     1.782,      2.179,      2.681,      3.055,    4.318},// n = 12
			{1.350,     1.771,      2.160,      2.650,      3.012,    4.221},// n = 13
			{1.345,     1.761,      2.145,      2.624,      2.977,    4.140},// n = 14
			{1.341,     1.753,      2.131,      2.602,      2.947,    4.073},// n = 15
			{1.337,     1.746,      2.120,      2.583,      2.921,    4.015},// n = 16
			{1.333,     1.740,      2.110,      2.567,      2.898,    3.965},// n = 17
			{1.330,     1.734,      2.101,      2.552,      2.878,    3.922},// n = 18
			{1.328,     1.729,      2.093,      2.539,      2.861,    3.883},// n = 19
			{1.325,     1.725,      2.086,      2.528,      2.845,    3.850},// n = 20
			{1.323,     1.721,      2.080,      2.518,      2.831,    3.819},// n = 21
			{1.321,     1.717,      2.074,      2.508,      2.819,    3.792},// n = 22
			{1.319,     1.714,      2.069,      2.500,      2.807,    3.768},// n = 23
			{1.318,     1.711,      2.064,      2.492,      2.797,    3.745},// n = 24
			{1.316,     1.708,      2.060,      2.485,      2.787,    3.725},// n = 25
			{1.315,     1.706,      2.056,      2.479,      2.779,    3.707},// n = 26
			{1.314,     1.703,      2.052,      2.473,      2.771,    3.690},// n = 27
			{1.313,     1.701,      2.048,      2.467,      2.763,    3.674},// n = 28
			{1.311,     1.699,      2.045,      2.462,      2.756,    3.659},// n = 29
			{1.310,     1.697,      2.043,      2.457,      2.750,    3.646}// n = 30
	};

	/**
	 * Returns the student's `t-distribution value`.
	 *
	 * @param n number of observations
	 * @return `t-distribution value`
	 */
	private double tValue(int n) {
		// Row n serves counts 1 to 30, and row 0 serves every count of 31 or more. The column
		// comes from the confidence level's table index.
		return n >= studentTable.length ? studentTable[0][confidenceLevel.getStudentTableIndex()] : studentTable[n][confidenceLevel.getStudentTableIndex()];
	}

	private double confidenceHalfWidth(StatisticsDiscrete statistics) {
		int n = statistics.count();
		// With no observations the half-width is 0. With t = 2.776, deviation 1.0 and n = 4 it is
		// 2.776 / 2 = 1.388.
		return n == 0 ? 0 : tValue(n) * statistics.deviation() / Math.sqrt(n);
	}

	@Override
	String threadName() {
		return ErrorMessages.paramVariationExperimentName;
	}

	@Override
	final Experiment.State executeStep(boolean initSnapshot) {
		if (initSnapshot) {
			resetState(isParallel());
		}
		prepareRun();
		Engine engine = getEngine();
		engine.verifyLicense();
		Experiment.State state;
		if (isParallel()) {
			// On a start or a resume, every task parked by a pause is resubmitted before new
			// iterations are scheduled. While a pause is still requested, runQueued submits at
			// most one parked task.
			if (initSnapshot || !isInterruptRequested()) {
				// Iterating a synchronized list needs the list's own lock, because evaluator
				// threads may add tasks from finish().
				synchronized (tasks) {
					for (ReplicationTask task : tasks) {
						parallelEvaluators.submitTask(task);
					}
					tasks.clear();
				}
				state = runSequential();
			}
			else {
				state = runQueued();
			}
		}
		else {
			state = runOnEngine(engine);
		}
		if (state == FINISHED) {
			onAfterExperiment();
		}
		return state;
	}

	private State runSequential() {
		int maxIterations = getMaximumIterations();
		while (!allIterationsScheduled) {
			parallelEvaluators.dispatch();
			if (stopped) {
				break;
			}
			// The task runs every replication of this iteration before it reports done.
			parallelEvaluators.submitTask(new ReplicationTask(currentIteration));
			if (currentIteration + 1 < maxIterations) {
				currentIteration++;
			} else {
				allIterationsScheduled = true;
			}
			if (isInterruptRequested()) {
				break;
			}
		}
		parallelEvaluators.awaitCompletion();
		// An error from any evaluator is rethrown only after all submitted tasks have completed.
		if (error != null) {
			stopped = true;
			throw SnapshotMessages.wrapException(error);
		}
		// Remains PAUSED while iterations are left to schedule or parked tasks wait, unless the
		// run was stopped.
		return !stopped && (!allIterationsScheduled || !tasks.isEmpty()) ? PAUSED : FINISHED;
	}

	private State runQueued() {
		synchronized (tasks) {
			if (!tasks.isEmpty()) {
				parallelEvaluators.submitTask(tasks.remove(tasks.size() - 1));
			}
		}
		parallelEvaluators.awaitCompletion();
		if (error != null) {
			stopped = true;
			throw SnapshotMessages.wrapException(error);
		}
		return !stopped && (!allIterationsScheduled || !tasks.isEmpty()) ? PAUSED : FINISHED;
	}

	/**
	 * Parallel runs keep replication state inside tasks, so only their pending task list is
	 * cleared. Sequential runs reset the shared replication counters and sample.
	 */
	private void resetState(boolean substantial) {
		currentIteration = 0;
		completedIterations.set(0);
		stopped = false;
		allIterationsScheduled = false;
		error = null;

		if (substantial) {
			tasks.clear();
		} else {
			currentReplication = 0;
			lastReplication = false;
			if (replicationStatistics != null) {
				replicationStatistics.reset();
			}
		}
	}

	private Experiment.State runOnEngine(Engine engine) {
		int maxIterations = getMaximumIterations();
		while (!stopped && !allIterationsScheduled) {
			boolean continueExperiment;
			do {
				// The step count is read before resetBeforeStart() is called for the new run.
				accumulatedSteps.addAndGet(engine.getStep());
				engine.resetBeforeStart();
				ROOT root = loadOrCreateRoot(engine);
				setupRootParameters(root, currentIteration, isLoadRootFromSnapshot());
				notifyBeforeRun(root);
				if (engine.getState() == Engine.IDLE) {
					engine.start(root);
				}

				try {
					engine.runFast();
					if (engine.getState() == Engine.ERROR) {
						throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.engineErrorAtIteration, getCurrentIteration()));
					}
					if (engine.getState() == Engine.PAUSED) {
						throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.enginePausedAtIteration, getCurrentIteration()));
					}
				} catch (Throwable e) {
					SnapshotMessages.logException(e);
					error = e;
					stopped = true;
				}

				stopped |= evaluateStopConditions(root);
				double value = 0.;
				if (replicationStatistics != null) {
					value = getValueForConfidenceComputation(root);
					replicationStatistics.add(value);
				}

				// currentReplication + 1 is the number of replications run so far, so this ends
				// the iteration after the maxReplications-th run. Stopping and running without
				// replications also end it.
				if (stopped || !useReplications || currentReplication + 1 == maxReplications) {
					lastReplication = true;
				} else if (!fixedReplications && currentReplication + 1 >= minReplications) {
					double halfWidth = confidenceHalfWidth(replicationStatistics);
					// Only reached once at least minReplications have run. The comparison uses the
					// latest replication's value, not the mean: with tolerance 0.1 and value 20,
					// the iteration ends when the half-width is at most 2.
					if (halfWidth <= confidenceTolerance * Math.abs(value)) {
						lastReplication = true;
					}
					
					if (!lastReplication) {
						// quite unusual way to determine if confidence interval is good
						if (Math.abs(replicationStatistics.mean() - value) > halfWidth) {
							lastReplication = true;
						}
					}
				}

				try {
					engine.stop();
					if (engine.getState() == Engine.ERROR) {
						throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.engineErrorAtIteration, getCurrentIteration()));
					}
				} catch (Throwable e) {
					SnapshotMessages.logException(e);
					error = e;
					stopped = true;
				}

				continueExperiment = !lastReplication;
				if (lastReplication) {
					onAfterIteration();
					completedIterations.incrementAndGet();
					if (!stopped) {
						if (currentIteration + 1 < maxIterations) {
							currentIteration++;
							currentReplication = 0;
							lastReplication = false;
							if (replicationStatistics != null) {
								replicationStatistics.reset();
							}
						}
						else {
							allIterationsScheduled = true;
						}
					}
				}
				else {
					currentReplication++;
				}

				// Thrown after the counters have advanced, so completedIterations already includes
				// the failed iteration.
				if (error != null) {
					stopped = true;
					throw SnapshotMessages.wrapException(error);
				}

				// All counters have already been advanced, so a resume starts with the next
				// replication or iteration.
				if (isInterruptRequested()) {
					return !stopped && !allIterationsScheduled ? PAUSED : FINISHED;
				}
			}
			while (continueExperiment);
		}

		return !stopped && !allIterationsScheduled ? PAUSED : FINISHED;
	}

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// The evaluator pool is rebuilt from the thread count at load time, not the count used
		// when saving. Its workers are started here.
		if (SnapshotMessages.getThreadCount() > 1) {
			parallelEvaluators = new WorkerThreadPool(this, false);
			parallelEvaluators.startWorkers();
		}
	}

	private class ReplicationTask extends EngineTask {
		private static final long serialVersionUID = 1041899025923861316L;

		private final int iterationIndex;
		private final StatisticsDiscrete statistics;

		private int replicationIndex = 0;
		private boolean replicationDone = false;

		private boolean continueRunning;

		/**
		 * Each task has its own sample, so iterations running in parallel never mix their
		 * replication values. It is kept only for a variable replication count.
		 */
		private ReplicationTask(int iterationIndex) {
			super(true, true);
			this.iterationIndex = iterationIndex;
			statistics = useReplications && !fixedReplications ? new StatisticsDiscrete() : null;
		}

		@Override
		void prepare() {
			engine.notifyExperimentOnFinish = false;
			accumulatedSteps.addAndGet(engine.getStep());

			try {
				engine.resetBeforeStart();
				ROOT root = loadOrCreateRoot(engine);
				setupRootParameters(root, iterationIndex, isLoadRootFromSnapshot());
				notifyBeforeRun(root);
				if (engine.getState() == Engine.IDLE) {
					engine.start(root);
				}
			} catch (Throwable e) {
				SnapshotMessages.logException(e);
				error = e;
				stopped = true;
			}
		}

		@Override
		void run() {
			try {
				engine.runFast();
				if (engine.getState() == Engine.ERROR) {
					throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.engineErrorAtIteration, getCurrentIteration()));
				}
				if (engine.getState() == Engine.PAUSED) {
					throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.enginePausedAtIteration, getCurrentIteration()));
				}
			} catch (Throwable e) {
				SnapshotMessages.logException(e);
				error = e;
				stopped = true;
			}
		}

		@Override
		void finish() {
			Agent root = engine.getRoot();
			try {
				notifyAfterRun(root);
			} catch (Throwable e) {
				SnapshotMessages.logException(e);
				error = e;
				stopped = true;
			}

			if (evaluateStopConditions((ROOT) root)) {
				stopped = true;
			}
			double value = 0.;
			if (statistics != null) {
				value = getValueForConfidenceComputation((ROOT) root);
				statistics.add(value);
			}

			if (stopped || !useReplications || replicationIndex + 1 == maxReplications) {
				replicationDone = true;
			} else if (!fixedReplications && replicationIndex + 1 >= minReplications) {
				double halfWidth = confidenceHalfWidth(statistics);
				if (halfWidth <= confidenceTolerance * Math.abs(value)) {
					replicationDone = true;
				}

				if (!replicationDone) {
					// quite unusual way to determine if confidence interval is good
					if (Math.abs(statistics.mean() - value) > halfWidth) {
						replicationDone = true;
					}
				}
			}

			engine.stop();
			continueRunning = !replicationDone;
			if (replicationDone) {
				onAfterIteration();
				completedIterations.incrementAndGet();
			}
			else {
				replicationIndex++;
			}

			// An unfinished task goes back into tasks when a pause is requested, and the next
			// runStep resubmits it to continue from replicationIndex. A finished one is simply
			// dropped.
			if (isInterruptRequested()) {
				continueRunning = false;
				if (!replicationDone) {
					// keep the unfinished iteration to resume it later
					tasks.add(this);
				}
			}
		}

		@Override
		boolean isDone() {
			return continueRunning;
		}
	}
}
