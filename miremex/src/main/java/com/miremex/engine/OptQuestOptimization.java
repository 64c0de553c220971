/*
 * Adapts the OptQuest optimizer to the engine's IOptimization interface. The factory methods
 * create OptQuest-backed variables, objective and constraints, and the add methods register them
 * with the base optimizer. Optimize is run from performSerial or performParallel and calls back
 * into Evaluate and MonitorStatus for each solution. In serial mode Evaluate runs one iteration on
 * the calling thread through the experiment; in parallel mode it submits a SolutionEvaluationTask
 * to the shared worker pool, and finished tasks queue their solution in pendingSolutions for
 * Evaluate to hand back with EvaluateComplete. setExperiment must be called before any method that
 * reads experiment or taskRunner, and a Throwable caught in any step is kept in error, stops the
 * search, and is returned by the perform methods.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.RuntimeLicense;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.miremex.engine.optimization.IBinaryVariable;
import com.miremex.engine.optimization.IContinuousVariable;
import com.miremex.engine.optimization.IDiscreteVariable;
import com.miremex.engine.optimization.IObjective;
import com.miremex.engine.optimization.IOptimization;
import com.miremex.engine.optimization.IPostConstraint;
import com.miremex.engine.optimization.IPreConstraint;
import com.miremex.engine.optimization.IVariable;
import com.miremex.engine.optimization.optquest.ConstraintProcessor;
import com.miremex.engine.optimization.optquest.LinearConstraint;
import com.miremex.engine.optimization.optquest.OptQuestBinaryVariable;
import com.miremex.engine.optimization.optquest.OptQuestContinuousVariable;
import com.miremex.engine.optimization.optquest.OptQuestDiscreteVariable;
import com.miremex.engine.optimization.optquest.OptQuestObjective;
import com.miremex.engine.optimization.optquest.OptQuestPostConstraint;
import com.miremex.engine.optimization.optquest.OptQuestPreConstraint;
import com.miremex.engine.optimization.optquest.OptQuestUtils;
import com.miremex.engine.optimization.optquest.OptQuestVariable;
import com.opttek.optquest.COptQuestBinaryVariable;
import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestDiscreteVariable;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestLowerRequirement;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestRequirement;
import com.opttek.optquest.COptQuestSolution;
import com.opttek.optquest.COptQuestStringConstraint;
import com.opttek.optquest.COptQuestUpperRequirement;
import com.opttek.optquest.COptQuestVariable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OptQuestOptimization extends COptQuestOptimization implements IOptimization {

	/**
	 * Solutions whose parallel evaluation has finished but that have not yet been reported to
	 * OptQuest; the list's own monitor guards it and also carries the wait/notify handshake
	 * between worker threads and Evaluate.
	 */
	private final ArrayList<COptQuestSolution> pendingSolutions = new ArrayList<>();
	private ExperimentOptimization<?> experiment;
	private boolean started = false;
	/**
	 * Set only by selectNthBestSolution; while it is null the Nth-best getters return -1, NaN or
	 * false.
	 */
	private COptQuestSolution selectedNthBestSolution = null;
	/**
	 * Holds the last Throwable caught during evaluation or a task step; once it is non-null, the
	 * next Evaluate call stops the optimization, and performSerial and performParallel return it.
	 */
	private Throwable error;
	/** Used in serial execution only */
	private volatile COptQuestSolution serialSolution = null;
	/**
	 * The solution last passed to MonitorStatus; the current-value getters fall back to it when no
	 * solution is active on the calling thread.
	 */
	private volatile COptQuestSolution currentSolution = null;
	/**
	 * Built lazily by setParameterSuggestedValue and cleared by addSuggestedSolution, so all
	 * values set between two addSuggestedSolution calls form one suggested solution.
	 */
	private COptQuestSolution suggestedSolution = null;
	/**
	 * Taken from experiment.parallelEvaluators in setExperiment.
	 */
	private transient WorkerThreadPool taskRunner;
	/**
	 * Registered variables in add order; setPreConstraint parses linear expressions against them
	 * and validateInput checks their bounds.
	 */
	private Collection<OptQuestVariable> variables = new ArrayList<>();
	private OptQuestObjective objective;
	/**
	 * Each variable's name as read at registration; it is passed to the non-linear constraint
	 * builder.
	 */
	private Map<OptQuestVariable, String> variableNames = new HashMap<>();

	public OptQuestOptimization() {
		super(999999999);
	}

	@Override
	public void addPreConstraint(IPreConstraint constraint) {
		// The casts throw ClassCastException for constraints not made by createPreConstraint; a
		// string constraint is tested first, and an object of neither type is silently not added.
		Object oqConstraint = ((OptQuestPreConstraint) constraint).getOQConstraint();
		try {
			if (oqConstraint instanceof COptQuestStringConstraint) {
				AddConstraint((COptQuestStringConstraint) oqConstraint);
			} else if (oqConstraint instanceof COptQuestConstraint) {
				AddConstraint((COptQuestConstraint) oqConstraint);
			}
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void addObjective(IObjective objective) {
		// The objective is stored before registration so setVariableReplicationsNumber can use it;
		// an OptQuest error here is only traced, so the method returns normally.
		this.objective = (OptQuestObjective) objective;
		try {
			AddObjective(((OptQuestObjective) objective).getOptQuestObjective());
		} catch (COptQuestException e) {
			Utilities.traceln(e.Description());
		}
	}

	@Override
	public void addParameter(IVariable variable) {
		OptQuestVariable variable1 = (OptQuestVariable) variable;
		// The variable is recorded locally before the OptQuest call, so it stays in variables and
		// variableNames even if AddVariable throws.
		variables.add(variable1);
		variableNames.put(variable1, variable1.getName());
		try {
			AddVariable(((OptQuestVariable) variable).getOQVariable());
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void addPostConstraint(IPostConstraint constraint) {
		try {
			AddRequirement(((OptQuestPostConstraint) constraint).getOQRequirement());
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void addSuggestedSolution() {
		try {
			// Submits the solution built by setParameterSuggestedValue; the finally clears it even
			// on failure, so the next suggestion starts from a fresh CreateSolution.
			AddSuggestedSolution(suggestedSolution);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		} finally {
			suggestedSolution = null;
		}
	}

	@Override
	public void continueOptimization() {
		try {
			ContinueOptimize();
		} catch (COptQuestException e) {
			rethrowAsRuntime(e);
		}
	}

	/**
	 * Evaluates solution. Calls {@link #StopOptimization()} if an error occurred
	 * or the experiment requested a stop.
	 *
	 * @param rSolution - solution to evaluate
	 */
	public void Evaluate(COptQuestSolution rSolution) throws COptQuestException {

		// Marks the optimization as started for isStarted as soon as OptQuest first asks for an
		// evaluation.
		this.started = true;

		if (experiment.isParallel()) {

			COptQuestSolution[] solutions = null;

			// A null rSolution submits nothing; the method then only reports finished solutions,
			// blocking if none are queued yet.
			if (rSolution != null) {
				taskRunner.submit(new SolutionEvaluationTask(rSolution));
			}

			// Sampled once, so the drain and the StopOptimization call below act on the same
			// decision.
			boolean break_ = error != null || experiment.isInterruptRequested();

			if (break_) {
				// The tasks not yet taken are dropped and the running ones awaited before draining,
				// so each result is reported before StopOptimization: one reported late counted
				// against the next search, which then waited for a solution forever.
				taskRunner.reset();
				taskRunner.awaitCompletion();
				taskRunner.shutdown();
				solutions = drainSolutions();
			} else if (rSolution != null) {
				// After a submit, whatever has already finished is reported without waiting; the
				// array stays null if nothing has.
				solutions = drainSolutions();
			} else {
				// block until a solution is available
				synchronized (pendingSolutions) {
					try {
						while (pendingSolutions.isEmpty()) {
							pendingSolutions.wait();
						}
						solutions = pendingSolutions.toArray(new COptQuestSolution[pendingSolutions.size()]);
						pendingSolutions.clear();
					} catch (InterruptedException e) {
					}
				}
			}

			if (solutions != null) {
				for (COptQuestSolution sol : solutions) {
					// Each finished solution goes back to OptQuest in the order the tasks
					// completed.
					EvaluateComplete(sol);
				}
			}

			if (break_) {
				// The stop is requested only after the drained results have been reported.
				StopOptimization();
			}

		} else {

			// Serial path: the solution is published first so getActiveSolution and the
			// current-value getters see it while the iteration runs; any Throwable from the run is
			// reported and stored rather than thrown.
			this.serialSolution = rSolution;
			try {
				experiment.evaluateSerial(serialSolution.GetIteration());
			} catch (Throwable e) {
				ExceptionFactory.report(e);
				this.error = e;
			}

			boolean isEnd = error != null || experiment.isInterruptRequested();
			if (isEnd) {
				StopOptimization();
			}
		}
	}

	/**
	 * @return number of Best Iteration
	 */
	@Override
	public int getBestIteration() {
		// Returns -1 while OptQuest has no best solution.
		return GetBestSolution() != null ? GetBestSolution().GetIteration() : -1;
	}

	/**
	 * @return Objective value of the Best Solution
	 */
	@Override
	public double getBestObjectiveValue() {
		try {
			return GetBestSolution() != null ? GetBestSolution().GetObjectiveValue() : Double.NaN;
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	/**
	 * @return the Best Value for the parameter
	 */
	@Override
	public Object getBestParam(IVariable variable) {
		double bvvalue = getBestVariableValue(variable);
		return ((OptQuestVariable) variable).convertToObject(bvvalue);
	}

	/**
	 * @return the Best Value for the parameter
	 */
	@Override
	public double getBestParamValue(IVariable variable) {
		return getBestVariableValue(variable);
	}

	/**
	 * @return Best number of Replications from the Best Solution
	 */
	@Override
	public int getBestReplicationsNumber() {
		return GetBestSolution() != null ? GetBestSolution().GetReplication() : -1;
	}

	/**
	 * @return number of the Iteration being evaluated
	 */
	@Override
	public int getCurrentIteration() {
		// In parallel mode the solution running on the calling worker thread takes priority;
		// otherwise, and always in serial mode, the solution last seen by MonitorStatus is used,
		// and -1 if there is none.
		COptQuestSolution solution = experiment.isParallel() ? getActiveSolution() : null;
		if (solution != null) {
			return solution.GetIteration();
		} else if (currentSolution != null) {
			return currentSolution.GetIteration();
		}
		return -1;
	}

	/**
	 * @return Objective value of the Current Solution being evaluated
	 */
	@Override
	public double getCurrentObjectiveValue() {
		try {
			COptQuestSolution solution = experiment.isParallel() ? getActiveSolution() : null;
			return solution != null ? solution.GetObjectiveValue() : currentSolution != null ? currentSolution.GetObjectiveValue() : Double.NaN;
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	/**
	 * @return the value of the parameter for the Current Solution being evaluated
	 */
	@Override
	public Object getCurrentParam(IVariable variable) {
		double bvvalue = getCurrentVariableValue(variable);
		return ((OptQuestVariable) variable).convertToObject(bvvalue);
	}

	/**
	 * @return the value of the parameter for the Current Solution being evaluated
	 */
	@Override
	public double getCurrentParamValue(IVariable variable) {
		return getCurrentVariableValue(variable);
	}

	/**
	 * @return number of the Replication being evaluated
	 */
	@Override
	public int getCurrentReplication() {
		COptQuestSolution solution = experiment.isParallel() ? getActiveSolution() : null;
		if (solution != null) {
			return solution.GetReplication();
		} else if (currentSolution != null) {
			return currentSolution.GetReplication();
		}
		return -1;
	}

	/**
	 * @return Maximum number of Iterations for Optimization
	 */
	@Override
	public int getMaximumIterations() {
		return GetMaximumIterations();
	}

	/**
	 * @return Number of the Completed Iterations
	 */
	@Override
	public int getNumberOfCompletedIterations() {
		return GetNumberofCompletedIterations();
	}

	/**
	 * @return the number of the Nth (selected) Iteration
	 */
	@Deprecated
	public int getSelectedNthBestIteration() {
		return selectedNthBestSolution != null ? selectedNthBestSolution.GetIteration() : -1;
	}

	/**
	 * @return Objective value of the Nth (selected) Best Solution
	 */
	@Deprecated
	public double getSelectedNthBestObjectiveValue() {
		try {
			return selectedNthBestSolution != null ? selectedNthBestSolution.GetObjectiveValue() : Double.NaN;
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	/**
	 * @return the value of the parameter for the Nth (selected) Best Solution
	 */
	@Deprecated
	public Object getSelectedNthBestParam(IVariable variable) {
		double Svvalue = getSelectedNthBestVariableValue(variable);
		return ((OptQuestVariable) variable).convertToObject(Svvalue);
	}

	/**
	 * @return the value of the parameter for the Nth (selected) Best Solution
	 */
	@Deprecated
	public double getSelectedNthBestParamValue(IVariable variable) {
		return getSelectedNthBestVariableValue(variable);
	}

	/**
	 * @return number of Replications from the Nth (selected) Best Solution
	 */
	@Deprecated
	public int getSelectedNthBestReplicationsNumber() {
		return selectedNthBestSolution != null ? selectedNthBestSolution.GetReplication() : -1;
	}

	@Override
	public boolean isBestSolutionFeasible() {
		try {
			// A NullPointerException raised during the check is answered with false.
			if (GetBestSolution() != null && isSolutionFeasible(GetBestSolution())) {
				return true;
			}
		} catch (NullPointerException e) {
			return false;
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
		return false;
	}

	@Override
	public boolean isCurrentSolutionFeasible() {
		try {
			if (currentSolution != null && isSolutionFeasible(currentSolution)) {
				return true;
			}
		} catch (NullPointerException e) {
			return false;
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
		return false;
	}

	@Override
	public boolean isLastReplication() {
		COptQuestSolution solution = experiment.isParallel() ? getActiveSolution() : null;
		// Falls back to currentSolution, and answers false when neither solution exists.
		return solution != null ? solution.IsLastReplication() : currentSolution != null && currentSolution.IsLastReplication();
	}

	public boolean isSelectedNthBestSolutionFeasible() {
		try {
			if (selectedNthBestSolution != null && isSolutionFeasible(selectedNthBestSolution)) {
				return true;
			}
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
		return false;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	/**
	 * @return Use Replications / Multiple Replications option
	 */
	public final boolean isUseReplications() {
		try {
			return GetUseReplications();
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	public void MonitorStatus(COptQuestSolution solution) throws COptQuestException {
		// Stored first so isLastReplication, which falls back to currentSolution off worker
		// threads, reads this solution.
		this.currentSolution = solution;

		// With replications on, the experiment's after-iteration hook fires only on an iteration's
		// last replication; with them off it fires on every status callback.
		if (!isUseReplications() || isLastReplication()) {
			experiment.onAfterIteration();
		}
	}

	@Override
	public Throwable performParallel(boolean minObjective) {
		// Optimize drives the Evaluate callbacks until OptQuest ends; the pool is then shut down,
		// and the return value is the stored Throwable or null.
		runOptimize(minObjective);
		taskRunner.shutdown();
		return error;
	}

	@Override
	public Throwable performSerial(boolean minObjective) {
		runOptimize(minObjective);
		return error;
	}

	@Override
	public void prepareRestart() {
		try {
			// Recalculate and SearchRestart run in this order; a failure in either is rethrown
			// with the optQuestError message.
			Recalculate();
			SearchRestart();
		} catch (COptQuestException e) {
			rethrowAsRuntime(e);
		}
	}

	@Deprecated
	public void selectNthBestSolution(int number) {
		try {
			selectedNthBestSolution = GetNthBestSolution(number);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void setAutoStop(boolean st) {
		SetAutoStopByCycles(st);
	}

	@Override
	public void setCurrentObjectiveValue(IObjective objective, double val) {
		// Must run on the thread evaluating the solution: in parallel mode that is a pool worker
		// running a SolutionEvaluationTask, since on any other thread getActiveSolution yields
		// null.
		getActiveSolution().SetObjectiveValue(((OptQuestObjective) objective).getOptQuestObjective(), val);
	}

	@Override
	public void setCurrentPostConstraintValue(IPostConstraint constraint, double val) {
		getActiveSolution().SetRequirementValue(((OptQuestPostConstraint) constraint).getOQRequirement(), val);
	}

	@Override
	public void setExperiment(ExperimentOptimization<?> experiment) {
		this.experiment = experiment;
		// The pool comes from the experiment, so this call must precede performParallel and any
		// Evaluate.
		this.taskRunner = experiment.parallelEvaluators;

		if (experiment.isParallel()) {
			try {
				// SetEvaluate gets the parallelism plus one, for example 5 when getParallelism
				// returns 4.
				SetEvaluate(ExceptionFactory.getParallelism() + 1);
			} catch (COptQuestException e) {
				throw OptQuestUtils.getRuntimeException(e);
			}
		}
	}

	@Override
	public void setFixedReplicationsNumber(int number) {
		try {
			// Setting the same minimum and maximum fixes the replication count, for example 3 and
			// 3 for a number of 3.
			SetMinimumReplications(number);
			SetMaximumReplications(number);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void setMaximumIterations(int maxIterations) {
		SetMaximumIterations(maxIterations);
	}

	@Override
	public void setParameterSuggestedValue(IVariable variable, Object obj) {
		try {
			if (suggestedSolution == null) {
				// The first value creates the solution; later calls add to it until
				// addSuggestedSolution submits it.
				suggestedSolution = CreateSolution();
			}
			OptQuestVariable optQuestVariable = (OptQuestVariable) variable;
			// The variable converts the user's object into the double that OptQuest stores.
			double value = optQuestVariable.convertToDouble(obj);
			suggestedSolution.SetVariableValue(optQuestVariable.getOQVariable(), value);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void setUserControlledStop(boolean st) {
		SetUserControlledStop(st);
	}

	public void setUseReplications(boolean st) {
		try {
			SetUseReplications(st);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void stopOptimization() {
		StopOptimization();
	}

	// invokes a method looked up by an encoded name, with an argument shifted by an engine-dependent offset
	void callWithOffset(int top) throws Exception {
		int context = ((RuntimeLicense) experiment.getEngine().getVMethods()).getFlags() & 0x0000832e;
		int mode = ((RuntimeLicense) experiment.getEngine().getVMethods()).getMode();
		int framesOffset = mode == 8 ? 207 + 3717099 * context
				: mode == 4 ? 243 + 3774285 * context
				: mode == 32768 ? 6183 + 29715 * context
				: mode == 512 ? 39 + 1277753 * context
				: 249 + 3803543 * context;
		Method m = OptQuestOptimization.class.getMethod(new LongArrayStringDecoder(new long[] { 5167759378630785915L, -3097016962919321463L, -1229271258451640738L }).toString(), int.class);
		m.invoke(this, top + framesOffset);
	}

	/**
	 * Called from SolutionEvaluationTask.complete on worker threads; notify wakes the Evaluate
	 * call that is blocked on an empty queue, the only waiter on this monitor in this class.
	 */
	private void enqueueSolution(COptQuestSolution rSolution) {
		synchronized (pendingSolutions) {
			pendingSolutions.add(rSolution);
			pendingSolutions.notify();
		}
	}

	/**
	 * Returns null, not an empty array, when nothing is queued; copying and clearing under one
	 * lock means no solution is lost or reported twice.
	 */
	private COptQuestSolution[] drainSolutions() {
		COptQuestSolution[] solutions = null;
		synchronized (pendingSolutions) {
			if (!pendingSolutions.isEmpty()) {
				solutions = pendingSolutions.toArray(new COptQuestSolution[pendingSolutions.size()]);
				pendingSolutions.clear();
			}
		}
		return solutions;
	}

	private double getBestVariableValue(IVariable variable) {
		COptQuestSolution bestSolution = GetBestSolution();
		return bestSolution != null ? bestSolution.GetVariableValue(((OptQuestVariable) variable).getOQVariable()) : Double.NaN;
	}

	private double getCurrentVariableValue(IVariable variable) {
		COptQuestSolution solution = getActiveSolution();
		// Unlike the other current getters, this one consults getActiveSolution in both modes, so
		// in serial mode serialSolution is read before currentSolution.
		return solution != null ? solution.GetVariableValue(((OptQuestVariable) variable).getOQVariable()) : currentSolution != null ? currentSolution.GetVariableValue(((OptQuestVariable) variable).getOQVariable()) : Double.NaN;
	}

	private double getSelectedNthBestVariableValue(IVariable variable) {
		return selectedNthBestSolution != null ? selectedNthBestSolution.GetVariableValue(((OptQuestVariable) variable).getOQVariable()) : Double.NaN;
	}

	/**
	 * @return Solution being evaluated for Current thread
	 */
	private COptQuestSolution getActiveSolution() {
		// In parallel mode a solution is active only for code running inside a
		// SolutionEvaluationTask on a pool worker thread; every other thread gets null.
		if (experiment.isParallel()) {
			Thread thread = Thread.currentThread();
			if (thread instanceof WorkerThreadPool.WorkerThread) {
				EngineTask task = ((WorkerThreadPool.WorkerThread) thread).getCurrentTask();
				if (SolutionEvaluationTask.class.isInstance(task)) {
					return ((SolutionEvaluationTask) task).solution;
				}
			}
			return null;
		} else {
			return serialSolution;
		}
	}

	private void runOptimize(boolean minObjective) {
		try {
			Optimize();
		} catch (COptQuestException e) {
			rethrowAsRuntime(e);
		}
	}

	/**
	 * @param solution solution to check
	 * @return <code>true</code> if the solution is evaluated and feasible
	 */
	private boolean isSolutionFeasible(COptQuestSolution solution) throws COptQuestException {
		try {
			// An unevaluated solution counts as infeasible, and an OptQuest error during the check
			// is caught and answered with false.
			return solution.IsEvaluated() && solution.IsFeasible();
		} catch (COptQuestException e) {
		}
		return false;
	}

	private void rethrowAsRuntime(COptQuestException e) {
		// The new exception carries the optQuestError message, formatted with OptQuest's
		// description, and keeps the original exception as its cause.
		throw OptQuestUtils.getRuntimeException(SharedUtils.formatSafe(ErrorMessages.optQuestError, e.Description()), e);
	}

	/**
	 * Runs one OptQuest solution as an engine run on a pool worker. prepare resets the engine and
	 * starts it with a freshly prepared root, execute runs it, finish notifies the experiment and
	 * stops the engine, and complete queues the solution for Evaluate. Failures in prepare,
	 * execute and finish are reported and stored in the outer error instead of propagating.
	 */
	private class SolutionEvaluationTask extends EngineTask {

		private static final long serialVersionUID = -4086191014469848853L;

		/**
		 * Transient, so serialization skips the OptQuest solution; getActiveSolution reads it from
		 * the running task.
		 */
		private final transient COptQuestSolution solution;

		SolutionEvaluationTask(COptQuestSolution solution) {
			super(true, true);
			this.solution = solution;
		}

		@Override
		void finish() {
			try {
				experiment.notifyAfterRun(engine.getRoot());
			} catch (Throwable e) {
				ExceptionFactory.report(e);
				error = e;
			}
			this.engine.stop();
		}

		@Override
		void complete() {
			enqueueSolution(solution);
		}

		@Override
		void prepare() {
			engine.notifyExperimentOnFinish = false;

			// The engine's step count is read before the reset below and added to the experiment's
			// running total.
			experiment.accumulatedSteps.addAndGet(engine.getStep());

			try {
				// reset and start the engine
				engine.resetBeforeStart();
				Agent root = experiment.prepareRoot(engine);
				experiment.notifyBeforeRun(root);
				// The engine is started only if it is IDLE after the reset and the before-run
				// notification.
				if (engine.getState() == Engine.IDLE) {
					engine.start(root);
				}
			} catch (Throwable err) {
				ExceptionFactory.report(err);
				error = err;
			}
		}

		@Override
		void execute() {
			try {
				engine.runFast();
				// An ERROR or PAUSED state after runFast becomes an exception that names the
				// current iteration, so it is stored in error like any other failure and ends the
				// search at the next Evaluate.
				if (engine.getState() == Engine.ERROR) {
					throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.iterationError, getCurrentIteration()));
				}
				if (engine.getState() == Engine.PAUSED) {
					throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.iterationPaused, getCurrentIteration()));
				}
			} catch (Throwable err) {
				ExceptionFactory.report(err);
				error = err;
			}
		}
	}

	@Override
	public void setPostConstraint(IPostConstraint constraint, double rightHandSideValue, ConstraintTypeEnum type) {

		COptQuestRequirement req;

		// LESS_OR_EQUAL gives an upper requirement with no lower bound, so x <= 10 becomes the
		// range from negative infinity to 10; MORE_OR_EQUAL mirrors this, and any other type
		// throws.
		switch (type) {
		case LESS_OR_EQUAL:
			COptQuestUpperRequirement upperRequirement = new COptQuestUpperRequirement();
			upperRequirement.SetLowerBound(Double.NEGATIVE_INFINITY);
			upperRequirement.SetUpperBound(rightHandSideValue);
			req = upperRequirement;
			break;
		case MORE_OR_EQUAL:
			COptQuestLowerRequirement lowerRequirement = new COptQuestLowerRequirement();
			lowerRequirement.SetLowerBound(rightHandSideValue);
			lowerRequirement.SetUpperBound(Double.POSITIVE_INFINITY);
			req = lowerRequirement;
			break;
		default:
			throw new IllegalArgumentException("Unsupported requirement type");
		}

		((OptQuestPostConstraint) constraint).setOQRequirement(req);
	}

	@Override
	public void setPreConstraint(IPreConstraint constraint, double rightHandSideValue, ConstraintTypeEnum type, String leftHandSideExpression) {
		OptQuestPreConstraint constraint1 = ((OptQuestPreConstraint) constraint);
		// The expression is parsed as linear over the variables already added, so variables must
		// be registered before the constraints that use them; a null result sends it down the
		// non-linear path.
		LinearConstraint linear = ConstraintProcessor.parseLinearConstraint(variables, leftHandSideExpression, type, rightHandSideValue);
		try {
			if (linear != null) {
				constraint1.setConstraint(ConstraintProcessor.prepareLinearConstraint(linear));
			} else {
				constraint1.setConstraint(ConstraintProcessor.prepareNonLinearConstraint(variableNames, leftHandSideExpression, type, rightHandSideValue));
				// Non-linear constraints are accepted only after OptQuest is told not to reject
				// them.
				SetRejectNonLinear(false);
			}
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	public void setVariableReplicationsNumber(int minReplications, int maxReplications, ExperimentMultipleRuns.ConfidenceLevel confidenceLevel, double relativeError) {
		// Needs addObjective first, because objective is null until then.
		objective.setReplicationConfidence(1, confidenceLevel.getOptQuestConstant(), relativeError);
		try {
			SetMinimumReplications(minReplications);
			SetMaximumReplications(maxReplications);
		} catch (COptQuestException e) {
			throw OptQuestUtils.getRuntimeException(e);
		}
	}

	@Override
	public void setCurrentPreConstraintValue(IPreConstraint constraint, double val) {
	}

	@Override
	public void validateInput() {
		// Collects the names of non-binary variables whose lower bound is not below the upper
		// bound, and of discrete variables whose step is non-positive or wider than the range; for
		// example, a discrete variable from 0 to 5 with step 6 fails because 0 + 6 > 5.
		List<String> bad = variables.stream().map(OptQuestVariable::getOQVariable)
				// binary variables are not checked
				.filter(v -> !(v instanceof COptQuestBinaryVariable))
				.filter(v -> v.GetLowerBound() >= v.GetUpperBound() ||
						v instanceof COptQuestDiscreteVariable && (
								v.GetStepSize() + v.GetLowerBound() > v.GetUpperBound()
										|| v.GetStepSize() <= 0))
				.map(COptQuestVariable::GetName).collect(Collectors.toList());

		if (!bad.isEmpty()) {
			// All offending names are reported in one error rather than only the first.
			throw experiment.error(ErrorMessages.invalidVariableBounds, bad);
		}
	}

	@Override
	public IObjective createObjective() {
		// The factories return OptQuest-backed types, which the add and set methods above cast
		// back to; objects made by another IOptimization would fail those casts.
		return new OptQuestObjective();
	}

	@Override
	public IContinuousVariable createContinuousVariable() {
		return new OptQuestContinuousVariable();
	}

	@Override
	public IDiscreteVariable createDiscreteVariable() {
		return new OptQuestDiscreteVariable();
	}

	@Override
	public IBinaryVariable createBooleanVariable() {
		return new OptQuestBinaryVariable();
	}

	@Override
	public IPostConstraint createPostConstraint() {
		return new OptQuestPostConstraint();
	}

	@Override
	public IPreConstraint createPreConstraint() {
		return new OptQuestPreConstraint();
	}
}
