package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.RuntimeLicense;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.miremex.engine.optimization.DiscreteParameterDataType;
import com.miremex.engine.optimization.IBinaryVariable;
import com.miremex.engine.optimization.IContinuousVariable;
import com.miremex.engine.optimization.IDiscreteVariable;
import com.miremex.engine.optimization.IObjective;
import com.miremex.engine.optimization.IOptimization;
import com.miremex.engine.optimization.IPostConstraint;
import com.miremex.engine.optimization.IPreConstraint;
import com.miremex.engine.optimization.IVariable;
import com.opttek.optquest.COptQuestOptimization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Root of an experiment tree that performs optimization.
 *
 * @param <ROOT> the type of Root object used in this type of experiment
 */
public abstract class ExperimentOptimization<ROOT extends Agent>
	extends ExperimentMultipleRuns<ROOT>
{
	private static final int optimizationMode = 2;
	private static final long serialVersionUID = 1742924454996294018L;

	private boolean parallel;

	/**
	 * These transient fields are rebuilt by initOptimization, never by serialization.
	 */
	private transient IOptimization optimization;

	/**
	 * This is volatile because it is written by the run path and may be read from another thread.
	 */
	transient volatile Throwable runError;

	private transient IObjective objective;

	private boolean useReplications;

	@Override
	public boolean isParallel() {
		return parallel;
	}

	/**
	 * Default parallel constructor: runs iterations in parallel. For serial iterations use {@link #ExperimentOptimization(boolean)}
	 */
	public ExperimentOptimization() {
		this(true);
	}

	/**
	 * Initializes an instance of experiment, parallel flag can be switched off in the constructor.
	 * Even if not switched off, parallel option is disabled when only one worker is available.
	 * 
	 * @param parallel Should iterations be performed in parallel.
	 */
	public ExperimentOptimization(final boolean parallel) {
		// The superclass gets the inverse flag. It is true when iterations run serially, which
		// happens when parallel is not requested or only one worker is available.
		super(!parallel || ExceptionFactory.getWorkerCount() == 1);
		ensureNotCloud(getEngine());
		// Parallel mode needs both the request and more than one worker. The same worker count
		// check as the superclass argument keeps the two settings consistent.
		this.parallel = parallel && ExceptionFactory.getWorkerCount() > 1;
		// This reads the field assigned just above, so it must stay after it. A worker pool exists
		// only in parallel mode, otherwise the field is null.
		this.parallelEvaluators = isParallel() ? new WorkerThreadPool(this, false) : null;
		// This runs inside the constructor and calls the abstract getOptimizationEngineType, so
		// overrides must not depend on subclass instance fields, which are not yet assigned at
		// this point.
		initOptimization();
	}

	/**
	 * Creates OptQuest optimization instance.
	 */
	public static COptQuestOptimization createOptimization(final Engine engine) {
		return createOptimization(engine, null);
	}

	/**
	 * Creates OptQuest optimization instance with callbacks.
	 */
	public static COptQuestOptimization createOptimization(final Engine engine, final OptimizationCallback callbacks) {
		ensureNotCloud(engine);
		// Every break out of this labeled block, and any exception caught below, falls through to
		// the plain construction after the block.
		defaultOptimization: {
			try {
				final int m = engine.getExperimentMode();
				final int v = ((RuntimeLicense) engine.getVMethods()).getFlags();
				final int w = ((RuntimeLicense) engine.getVMethods()).getEdition();
				switch (m) {
					case 1:
						break;
					case 2:
						// In mode 2, both flag tests must pass to reach the coded construction.
						// Otherwise the plain instance is built.
						if ((v & 0xC) == 0 || (v & 0x40000L) != 0x40000L) break defaultOptimization;
						break;
					case 8:
						throw new RuntimeException(new LongArrayStringDecoder(new long[] {-8991165593758242720L,
								4925358398327448676L, 8307202250658793808L, -5862947771067728277L,
								-1101691308897864189L, 6470525880332403208L, 6506779803884192928L}).toString());
					case 11:
						throw new RuntimeException(new LongArrayStringDecoder(new long[] {-2205245381354206675L,
								-3902347300609453798L, 5786421711044154534L, -3945492948714229816L,
								7395885667276223931L, -6657651012206264515L, -316627746734987780L,
								-8173888918021842412L, -9159802455734586310L}).toString());
					default:
						break defaultOptimization;
				}
				// The coded construction happens only when bit 0x20 of the flags is clear. With
				// the bit set, control falls through to the plain instance.
				if ((v & 0x20) != 0x20) {
					// constructor argument derived from the product type and flags
					final int code = w == 8 ? 65742 + 3717099 * (v & 0x832e)
							: w == 4 ? 65778 + 3774285 * (v & 0x832e)
							: w == 32768 ? 71718 + 29715 * (v & 0x832e) : 65574 + 1277753 * (v & 0x832e);
					if (callbacks == null) {
						// The class is loaded reflectively through its int constructor. A missing
						// class, a missing constructor or a failed cast is caught below and ends
						// in the plain instance.
						return (COptQuestOptimization) Class.forName(new LongArrayStringDecoder(new long[] {7353344537016962247L,
								4018978458984594559L, 1264804161592306261L, -564353385903799469L, -6385404564513974589L,
								7895185153675571499L, 6379758701488073479L}).toString()).getConstructor(int.class)
								.newInstance(code);
					}
					// With callbacks, the same derived code goes to the callback wrapper instead.
					return new OptimizationWithCallback(engine, callbacks, code);
				}
			} catch (final Exception e) {
				// ignore
			}
		}

		// This is the fallback for unsupported modes, failed flag checks and any caught exception.
		if (callbacks == null) return new COptQuestOptimization();

		return new OptimizationWithCallback(engine, callbacks);
	}

	@Override
	public boolean isCommandEnabled(final Command command) {
		switch (command) {
			case SAVE_SNAPSHOT:
			case OPEN_SNAPSHOT:
				return false;
			default:
				return super.isCommandEnabled(command);
		}
	}

	@Override
	public final double getProgress() {
		// The superclass progress can exceed 1, so it is capped here.
		return Math.min(super.getProgress(), 1.0D);
	}

	/**
	 * Returns the maximum number of iterations.
	 */
	@Override
	public int getMaximumIterations() {
		return optimization.getMaximumIterations();
	}

	@Override
	public int getCurrentIteration() {
		return optimization.getCurrentIteration();
	}

	@Override
	public int getNumberOfCompletedIterations() {
		return optimization.getNumberOfCompletedIterations();
	}

	public boolean isCurrentSolutionBest() {
		final int current = getCurrentIteration();
		// A negative current iteration is never reported as the best one.
		return current >= 0 && current == getBestIteration();
	}

	@Override
	public int getCurrentReplication() {
		return optimization.getCurrentReplication();
	}

	public double getCurrentObjectiveValue() {
		return optimization.getCurrentObjectiveValue();
	}

	/**
	 * Returns true if the current result is feasible.
	 */
	public boolean isCurrentSolutionFeasible() {
		return optimization.isCurrentSolutionFeasible();
	}

	public int getBestIteration() {
		return optimization.getBestIteration();
	}

	public int getBestReplicationsNumber() {
		return optimization.getBestReplicationsNumber();
	}

	public double getBestObjectiveValue() {
		return optimization.getBestObjectiveValue();
	}

	/**
	 * Returns true if the best result is feasible.
	 */
	public boolean isBestSolutionFeasible() {
		return optimization.isBestSolutionFeasible();
	}

	/**
	 * Selects nth best solution for further queries.
	 */
	public void selectNthBestSolution(final int n) {
		// The nth-best selection exists only on OptQuest. With the GENETIC engine this throws
		// OPTQUEST_REQUIRED, and so do the other nth-best getters below.
		if (optimization instanceof OptQuestOptimization) {
			((OptQuestOptimization) optimization).selectNthBestSolution(n);
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/**
	 * Iteration number of the selected nth best solution.
	 */
	public int getSelectedNthBestIteration() {
		if (optimization instanceof OptQuestOptimization) {
			return ((OptQuestOptimization) optimization).getSelectedNthBestIteration();
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/**
	 * Replications number of the selected nth best solution.
	 */
	public int getSelectedNthBestReplicationsNumber() {
		if (optimization instanceof OptQuestOptimization) {
			return ((OptQuestOptimization) optimization).getSelectedNthBestReplicationsNumber();
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/**
	 * Objective value of the selected nth best solution.
	 */
	public double getSelectedNthBestObjectiveValue() {
		if (optimization instanceof OptQuestOptimization) {
			return ((OptQuestOptimization) optimization).getSelectedNthBestObjectiveValue();
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/**
	 * Returns true if the nth best result is feasible.
	 */
	public boolean isSelectedNthBestSolutionFeasible() {
		if (optimization instanceof OptQuestOptimization) {
			return ((OptQuestOptimization) optimization).isSelectedNthBestSolutionFeasible();
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/**
	 * Deprecated method. Reserved for internal use only.
	 */
	@Deprecated
	public COptQuestOptimization getOptimization() {
		if (!(optimization instanceof OptQuestOptimization)) {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
		return (OptQuestOptimization) optimization;
	}

	/**
	 * The method may be used to set main objective function to minimize.
	 * <b>Note:</b> This method is in the API for internal needs, <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setObjectiveMinimize() {
		objective.setMinimize();
	}

	/**
	 * The method may be used to set main objective function to maximize. <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setObjectiveMaximize() {
		objective.setMaximize();
	}

	/**
	 * The method stops the optimization process. <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void stopOptimization() {
		optimization.stopOptimization();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setUseReplications(final boolean value) {
		// The flag is stored even when the engine is not OptQuest, so isUseReplications always
		// returns the last requested value.
		useReplications = value;
		if (optimization instanceof OptQuestOptimization) {
			((OptQuestOptimization)optimization).setUseReplications(value);
		}
	}

	@Override
	public final boolean isUseReplications() {
		return useReplications;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setFixedReplicationsNumber(final int fixedReplications) {
		optimization.setFixedReplicationsNumber(fixedReplications);
	}

	/**
	 * Adds the start values of experiment parameters to the table of user-specified solutions as
	 * the initial solution to consider in the optimization process.
	 */
	@MireMexInternalCodegenAPI
	public void addSuggestedSolution() {
		optimization.addSuggestedSolution();
	}

	/**
	 * Sets the stopping condition that specifies the maximum number of iterations before the
	 * optimization process is terminated. Range has to be greater or equal 2.
	 */
	@MireMexInternalCodegenAPI
	public void setMaximumIterations(final int maxIterations) {
		// Values below 2 are rejected before reaching the optimizer.
		if (maxIterations < 2) throw error("Number of iterations should be greater than 1");
		optimization.setMaximumIterations(maxIterations);
	}

	/**
	 * Sets whether the optimization stops automatically.
	 */
	@MireMexInternalCodegenAPI
	public void setAutoStop(final boolean v) {
		optimization.setAutoStop(v);
	}

	/**
	 * Sets whether the decision to continue optimization is controlled by the user.
	 */
	@MireMexInternalCodegenAPI
	public void setUserControlledStop(final boolean v) {
		optimization.setUserControlledStop(v);
	}

	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public boolean isLastReplication() {
		return optimization.isLastReplication();
	}

	/**
	 * For the current solution, returns the current value of a given parameter.
	 */
	@MireMexInternalCodegenAPI
	public Object getCurrentParam(final IVariable v) {
		return optimization.getCurrentParam(v);
	}

	/**
	 * For the best solution found during the optimization process, returns the best value of a
	 * given numeric parameter.
	 */
	public double getBestParamValue(final IVariable v) {
		return optimization.getBestParamValue(v);
	}

	/**
	 * Returns current value of specific parameter.
	 */
	public double getCurrentParamValue(final IVariable v) {
		return optimization.getCurrentParamValue(v);
	}

	/**
	 * Returns value of specific parameter in selected nth best solution.
	 * Nth best solution is set with {@link #selectNthBestSolution(int)} method.
	 */
	public double getSelectedNthBestParamValue(final IVariable v) {
		if (optimization instanceof OptQuestOptimization) {
			return ((OptQuestOptimization) optimization).getSelectedNthBestParamValue(v);
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/**
	 * Sets the suggested start value for a given variable.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setParameterSuggestedValue(final IVariable v, final Object value) {
		optimization.setParameterSuggestedValue(v, value);
	}

	/**
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void addParameterVariable(final IVariable v) {
		optimization.addParameter(v);
	}

	/**
	 * Creates (sets) a given existing discrete variable.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setParameterVariable(final IDiscreteVariable v, final String name, final DiscreteParameterDataType type,
			final String lowerBound, final String upperBound, final String step) {

		v.set(name, type, lowerBound, upperBound, step);
	}

	/**
	 * Creates a given existing continuous variable.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setParameterVariable(final IContinuousVariable v, final String name, final String lowerBound, final String upperBound) {
		v.set(name, lowerBound, upperBound);
	}

	/**
	 * Creates a given existing binary variable.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setParameterVariable(final IBinaryVariable v, final String name) {
		v.set(name);
	}

	/**
	 * Sets a given existing post-constraint.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setRequirement(final IPostConstraint v, final double lowerBound, final ConstraintTypeEnum type) {
		optimization.setPostConstraint(v, lowerBound, type);
	}

	/**
	 * Add a given existing post-constraint.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void addRequirement(final IPostConstraint v) {
		optimization.addPostConstraint(v);
	}

	/**
	 * Sets the current value of specific post-constraint.
	 */
	@MireMexInternalCodegenAPI
	public void setCurrentRequirementValue_xjal(final IPostConstraint c, final double val) {
		optimization.setCurrentPostConstraintValue(c, val);
	}

	/**
	 * Sets the current value of specific pre-constraint.
	 */
	@MireMexInternalCodegenAPI
	public void setCurrentPreConstraintValue_xjal(final IPreConstraint c, final double v) {
		optimization.setCurrentPreConstraintValue(c, v);
	}

	/**
	 * Sets a given existing pre-constraint.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setConstraint(final IPreConstraint v, final double lowerBound, final ConstraintTypeEnum type, final String expression) {
		optimization.setPreConstraint(v, lowerBound, type, expression);
	}

	/**
	 * Add a given existing pre-constraint.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void addConstraint(final IPreConstraint v) {
		optimization.addPreConstraint(v);
	}

	/**
	 * Sets the value associated with the objective function.
	 * <b>Note:</b> This method is in the API for internal needs,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setCurrentObjectiveValue(final double value) {
		optimization.setCurrentObjectiveValue(objective, value);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setVariableReplicationsNumber(final int minReplications, final int maxReplications,
			final ConfidenceLevel confidenceLevel, final double halfWidth) {
		if (optimization instanceof OptQuestOptimization) {
			((OptQuestOptimization) optimization).setVariableReplicationsNumber(minReplications, maxReplications, confidenceLevel, halfWidth);
		} else {
			throw error(ErrorMessages.OPTQUEST_REQUIRED);
		}
	}

	/** Internal */
	@MireMexInternalCodegenAPI
	public abstract void setupRootParameters(ROOT root, boolean restore);

	/**
	 * Execute single iteration of experiment
	 */
	public void evaluateSerial(final int iterationNumber) {
		final Engine engine = getEngine();
		// The step count is added before the engine is reset, so the finished run's steps are
		// included in the total.
		accumulatedSteps.addAndGet(engine.getStep());
		engine.resetBeforeStart();
		final Agent root = prepareRoot(engine);
		notifyBeforeRun(root);
		// The engine is started only from IDLE. In any other state, runFast continues from the
		// state the engine is already in.
		if (engine.getState() == Engine.IDLE) {
			engine.start(root);
		}
		engine.runFast();
		// ERROR and PAUSED both become exceptions carrying the iteration number. In those cases
		// engine.stop below is not reached.
		if (engine.getState() == Engine.ERROR) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.ITERATION_ERROR, iterationNumber));
		}
		if (engine.getState() == Engine.PAUSED) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.ITERATION_PAUSED, iterationNumber));
		}
		engine.stop();
	}

	private void initOptimization() {
		ensureNotCloud(getEngine());
		final OptimizationEngine engineType = this.getOptimizationEngineType();
		// GENETIC selects MetalOptimization. Every other engine type selects OptQuestOptimization,
		// which is the only one that supports the nth-best and variable-replication methods.
		this.optimization = engineType == OptimizationEngine.GENETIC ? new MetalOptimization() : new OptQuestOptimization();
		this.optimization.setExperiment(this);
		// The objective is created by and registered with the new optimizer. setObjectiveMinimize,
		// setObjectiveMaximize and setCurrentObjectiveValue all use this instance.
		this.objective = this.createObjective_xjal();
		this.optimization.addObjective(this.objective);
	}

	@Override
	final String threadName() {
		return ErrorMessages.OPTIMIZATION_EXPERIMENT;
	}

	@Override
	final Experiment.State executeStep(final boolean validateModel) throws Throwable {
		// The error is cleared first so a failure from an earlier run is never rethrown.
		runError = null;
		if (validateModel) {
			ensureNotCloud(getEngine());
			optimization.validateInput();
		}
		prepareExecution();
		// An optimizer that has already started is resumed only when no validation is requested,
		// which is the continue-after-pause case. Otherwise it is restarted from scratch.
		if (!validateModel && optimization.isStarted()) {
			optimization.continueOptimization();
		} else {
			if (optimization.isStarted()) {
				optimization.prepareRestart();
			}
			if (isParallel()) {
				runError = optimization.performParallel(validateModel);
			} else {
				runError = optimization.performSerial(validateModel);
			}
		}
		// A failure reported by either the serial or the parallel path is rethrown here, wrapped,
		// before any state is returned.
		if (runError != null) {
			throw ExceptionFactory.wrap(runError);
		}
		final Experiment.State result = isInterruptRequested() ? Experiment.State.PAUSED : Experiment.State.FINISHED;
		// onAfterExperiment runs only on a full finish, never on a pause.
		if (result == Experiment.State.FINISHED) onAfterExperiment();
		return result;
	}

	/**
	 * Sets number of entries to keep in the log.
	 * @param size The max number of entries.
	 * @apiNote <b>Note:</b> This method is in the API for internal needs, also only relevant for OptQuest optimizers,
	 * <u>it is strongly recommended not to call them in any way</u>.
	 */
	@MireMexInternalCodegenAPI
	public void setLogBufferLength(final int size) {
		// The log size applies only to OptQuest. Other engines ignore the call.
		if (!(optimization instanceof OptQuestOptimization)) {
			return;
		}
		final OptQuestOptimization oo = ((OptQuestOptimization) optimization);
		try {
			final int v = ((RuntimeLicense) this.getEngine().getVMethods()).getFlags();
			// These mode branches mirror the ones in createOptimization. The default case, and
			// mode 2 with failing flag tests, return without setting the size.
			switch (kind) {
				case 1:
					break;
				case 2:
					if ((v & 0xC) == 0 || (v & 0x40000L) != 0x40000L) {
						return;
					}
					break;
				case 8:
					throw new RuntimeException(new LongArrayStringDecoder(new long[]{-8991165593758242720L,
							4925358398327448676L, 8307202250658793808L, -5862947771067728277L, -1101691308897864189L,
							6470525880332403208L, 6506779803884192928L}).toString());
				case 11:
					throw new RuntimeException(new LongArrayStringDecoder(new long[]{8734077437709545289L,
							3538194938744868316L, -7968056787112457820L, -1951782907998967447L, 6007969449452743595L,
							2406975833107763768L, -8768899494848126142L, 6234947755442199582L, 8069048566308198650L})
							.toString());
				default:
					return;
			}
			// As in createOptimization, the size is applied only when bit 0x20 of the flags is
			// clear. Exceptions are swallowed and the size is left unset.
			if ((v & 0x20) != 0x20) {
				oo.callWithOffset(size);
			}
		} catch (final Exception e) {
			// ignore
		}
	}

	static void ensureNotCloud(final Engine en) {
		// This check runs from the constructor, from createOptimization, from initOptimization and
		// from validation, so no optimizer can be built when the condition holds.
		if (en.isCloudProbablyPresent()) throw ExceptionFactory.sanitize(new RuntimeException(new LongArrayStringDecoder(new long[] {6468411787899776476L,
				-6198676884879559066L, 1505170394296130240L, 5491029331158080633L, -6941012803775237140L,
				2126665345124502026L, -8806664624815611197L}).toString()));
	}

	private void writeObject(final ObjectOutputStream out) throws IOException {
		// Serialization always fails. The default fields are written first, and then the exception
		// aborts the stream.
		out.defaultWriteObject();
		throw new RuntimeException(ErrorMessages.NOT_SERIALIZABLE);
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Deserialization always fails as well. Transient fields such as the optimizer would not
		// be rebuilt by reading anyway.
		in.defaultReadObject();
		throw new RuntimeException(ErrorMessages.NOT_SERIALIZABLE);
	}

	@MireMexInternalCodegenAPI
	public abstract OptimizationEngine getOptimizationEngineType();

	@MireMexInternalAPI
	public ROOT prepareRoot(final Engine engine) {
		final Agent al = loadOrCreateRoot(engine);
		@SuppressWarnings("unchecked")
		final ROOT root = (ROOT) al;
		// The restore flag tells setupRootParameters whether the root came from a snapshot.
		setupRootParameters(root, this.isLoadRootFromSnapshot());
		return root;
	}

	/**
	 * Evaluates internal constraints
	 * @param constraints internal constraints
	 * @param parameters parameters
	 */
	@MireMexInternalCodegenAPI
	public void evaluateConstraints(final List<? extends IPreConstraint> constraints, final List<? extends IVariable> parameters) {
		// GENETIC experiments must override this method. For OptQuest, it does nothing.
		if (this.getOptimizationEngineType() == OptimizationEngine.GENETIC) {
			throw new RuntimeException("Internal error: the method must be overriden");
		}
	}

	/**
	 * Creates instance of objective.
	 */
	@MireMexInternalCodegenAPI
	public IObjective createObjective_xjal() {
		// The created object belongs to the experiment's optimizer, which keeps it from run to run
		// (a new run restarts the search), and the factory methods below work the same way.
		return optimization.createObjective();
	}

	/**
	 * Creates instance of continuous variable.
	 */
	@MireMexInternalCodegenAPI
	public IContinuousVariable createContinuousVariable_xjal() {
		return optimization.createContinuousVariable();
	}

	/**
	 * Creates instance of discrete variable.
	 */
	@MireMexInternalCodegenAPI
	public IDiscreteVariable createDicsreteVariable_xjal() {
		return optimization.createDiscreteVariable();
	}

	/**
	 * Creates instance of binary variable.
	 */
	@MireMexInternalCodegenAPI
	public IBinaryVariable createBinaryVariable_xjal() {
		return optimization.createBooleanVariable();
	}

	/**
	 * Creates instance of post constraint.
	 */
	@MireMexInternalCodegenAPI
	public IPostConstraint createPostConstraint_xjal() {
		return optimization.createPostConstraint();
	}

	/**
	 * Creates instance of pre constraint.
	 */
	@MireMexInternalCodegenAPI
	public IPreConstraint createPreConstraint_xjal() {
		return optimization.createPreConstraint();
	}
}
